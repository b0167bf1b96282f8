package com.evvaro.meteogram;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.material.datepicker.a_2;
import com.google.android.material.datepicker.b_2;
import com.google.android.material.datepicker.d_2;
import com.google.android.material.datepicker.n_2;
import com.google.android.material.datepicker.p_2;
import com.google.android.material.datepicker.w_2;
import com.google.android.material.datepicker.z_2;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import dialog.AlertDialogBuilder;
import ui.ActivityHost;
import ui.AlertDialogParams;

/**
 * Activity that shows the time-machine dialog with a revert-interval spinner. The static helpers
 * build the date picker and apply a chosen date.
 */
public class MyDatePickerActivity extends ActivityHost {

    public int widgetId = 0;
    public Spinner spinner;

    public static final int DEFAULT_VALUE = 0;

    /**
     * Builds a date picker preset to the widget's stored timeMachineDate, which is read as
     * year-month-day in UTC.
     */
    public static n_2 buildDatePicker(Context context, int id) {
        String dateStr = PrefsHelper.getStringPreference(context, id,
                "timeMachineDate",
                R.string.pref_default_timeMachineDate
        );

        // A value without exactly three dash-separated parts leaves the calendar at the current
        // UTC instant. Non-numeric parts make parseInt throw NumberFormatException.
        String[] parts = dateStr.split("-");
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        if (parts.length == 3) {
            int year = Integer.parseInt(parts[0]);
            // Calendar months count from zero, so a stored month of 05 becomes 4.
            int month = Integer.parseInt(parts[1]) - 1;
            int day = Integer.parseInt(parts[2]);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
        }
        // Only the date fields are set, so the selection keeps the current UTC time of day.
        long selection = calendar.getTimeInMillis();

        w_2 dateSelector = new w_2();
        a_2 constraintsBuilder = new a_2();
        constraintsBuilder.a = a_2.f;
        constraintsBuilder.b = a_2.g;
        constraintsBuilder.e = new d_2(Long.MIN_VALUE);
        constraintsBuilder.c = selection;
        b_2 constraints = constraintsBuilder.a();
        dateSelector.m = z_2.a(selection);
        if (constraints.p == null) {
            boolean empty = dateSelector.b().isEmpty();
            p_2 end = constraints.n;
            p_2 start = constraints.m;
            p_2 month;
            // Open at the selected month if it lies within the bounds, else the current month, else the start
            if (empty || (month = p_2.d((Long) dateSelector.b().iterator().next())).b(start) < 0
                    || month.b(end) > 0) {
                p_2 current = new p_2(z_2.d());
                month = current.b(start) >= 0 && current.b(end) <= 0 ? current : start;
            }
            constraints.p = month;
        }
        n_2 picker = new n_2<>();
        Bundle bundle = new Bundle();
        bundle.putInt("OVERRIDE_THEME_RES_ID", 0);
        bundle.putParcelable("DATE_SELECTOR_KEY", dateSelector);
        bundle.putParcelable("CALENDAR_CONSTRAINTS_KEY", constraints);
        bundle.putParcelable("DAY_VIEW_DECORATOR_KEY", null);
        bundle.putInt("TITLE_TEXT_RES_ID_KEY", R.string.app_select_date);
        bundle.putCharSequence("TITLE_TEXT_KEY", null);
        bundle.putInt("INPUT_MODE_KEY", 0);
        bundle.putInt("POSITIVE_BUTTON_TEXT_RES_ID_KEY", 0);
        bundle.putCharSequence("POSITIVE_BUTTON_TEXT_KEY", null);
        bundle.putInt("POSITIVE_BUTTON_CONTENT_DESCRIPTION_RES_ID_KEY", 0);
        bundle.putCharSequence("POSITIVE_BUTTON_CONTENT_DESCRIPTION_KEY", null);
        bundle.putInt("NEGATIVE_BUTTON_TEXT_RES_ID_KEY", 0);
        bundle.putCharSequence("NEGATIVE_BUTTON_TEXT_KEY", null);
        bundle.putInt("NEGATIVE_BUTTON_CONTENT_DESCRIPTION_RES_ID_KEY", 0);
        bundle.putCharSequence("NEGATIVE_BUTTON_CONTENT_DESCRIPTION_KEY", null);
        picker.setArguments(bundle);
        return picker;
    }

    /**
     * This is the inverse of the parsing in buildDatePicker. It uses UTC fields, zero padding and
     * Locale.ROOT so the digits stay ASCII in every locale. Calendar month 4, day 7 and year 812
     * print as 0812-05-07.
     */
    public static String formatDate(long millis) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(millis);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        return String.format(Locale.ROOT, "%04d", year)
                + "-" + String.format(Locale.ROOT, "%02d", month + 1)
                + "-" + String.format(Locale.ROOT, "%02d", day);
    }

    /**
     * Schedules the delayed revert for the widget id. When isConfirm is set, it first enqueues an
     * immediate date_picker update.
     */
    public static void applyTimeMachine(Context context, int id, boolean isConfirm) {
        if (isConfirm) {
            UpdateRequest request = new UpdateRequest(id, "date_picker", null, null);
            MeteogramWorker.buildAndEnqueue(context.getApplicationContext(), request, true, true, false);
        }

        String interval = PrefsHelper.getStringPreference(context, id,
                "timeMachineRevertInterval",
                R.string.pref_default_timeMachineRevertInterval
        );
        long millis = PrefsHelper.toIntervalMillis(interval);
        // Long.MAX_VALUE from toIntervalMillis means no revert, so nothing is scheduled and
        // dateChangeActive is left as it was.
        if (millis != Long.MAX_VALUE) {
            MeteogramWorker.scheduleWork(
                    context,
                    new UpdateRequest(id, "date_revert", millis, null)
            );
            PrefsHelper.putPreferenceString(id, context, "dateChangeActive", "true");
        }
    }

    @Override
    public final void onCreate(Bundle savedState) {

        // Applied before super.onCreate and setContentView so the inflated views pick up the
        // colors.
        if (MeteogramUtils.useSystemColors(this)) {ConfigureActivity.applyDynamicColors(this);}
        super.onCreate(savedState);
        setContentView(R.layout.activity_theme);

        // Without entitlement the activity closes before any dialog is built.
        if (!MeteogramUtils.isEntitled(this, true, true)) {
            Toast.makeText(this, getString(R.string.app_restore_entitlements), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        Bundle extras = getIntent().getExtras();
        // Missing extras leave widgetId at 0.
        if (extras != null)
            widgetId = extras.getInt("appWidgetId", 0);

        String message = getString(R.string.app_timeMachine);

        DialogClickListener3 listener = new DialogClickListener3(
                3,
                this,
                this);

        SettingsDialogClickListener dismListener = new SettingsDialogClickListener(
                this,
                1
        );

        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setPositiveButton(getString(R.string.tuples_ok), listener);
        builder.setNegativeButton(getString(R.string.tuples_cancel), dismListener);
        DialogDismissListener dismistener = new DialogDismissListener(
                this,
                1);
        AlertDialogParams p = (AlertDialogParams) builder.P;
        p.onDismissListener = dismistener;
        p.message = message;
        View v = getLayoutInflater().inflate(R.layout.settings_revert, (ViewGroup) findViewById(R.id.coordinator), false);
        spinner = (Spinner) v.findViewById(R.id.revert_interval);
        OptionAdapter adapter = OptionAdapter.create(
                this,
                PrefsHelper.findOption("timeMachineRevertInterval")
        );
        spinner.setAdapter(adapter);
        String rojo = PrefsHelper.getStringPreference(this, widgetId, "timeMachineRevertInterval", R.string.pref_default_timeMachineRevertInterval);
        // The index comes from OptionDefaults.refreshIntervals, so it only matches the adapter
        // while both list the same values in the same order. A stored value that is not in that
        // list gives -1.
        int sel = Arrays.asList(OptionDefaults.refreshIntervals).indexOf(rojo);
        spinner.setSelection(sel);
        p.view = v;
        builder.create().show();

    }

}
