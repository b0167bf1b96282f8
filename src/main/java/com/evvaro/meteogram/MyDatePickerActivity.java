/*
 * Lets the user confirm a "time machine" revert interval for one widget, and holds static helpers
 * for the date side of that feature. The stored date is kept as year-month-day text:
 * buildDatePicker parses it into UTC milliseconds for a MaterialDatePicker, and formatDate turns a
 * picked UTC value back into the same text form. applyTimeMachine schedules the worker jobs: an
 * immediate "date_picker" run on confirmation and, unless the interval means never, a delayed
 * "date_revert" job. onCreate checks entitlement, reads the widget id from the launching intent,
 * then shows a dialog with an interval spinner whose buttons and cancel go to separate listener
 * objects.
 */
package com.evvaro.meteogram;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.DateValidatorPointForward;
import com.google.android.material.datepicker.MaterialDatePicker;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class MyDatePickerActivity extends AppCompatActivity {

    /**
     * Scopes every preference read here; stays 0 when the intent carries no extras.
     */
    public int widgetId = 0;
    /**
     * Bound in onCreate to the revert-interval spinner of the inflated dialog view; null until
     * then.
     */
    public Spinner spinner;

    public static final int DEFAULT_VALUE = 0;

    /**
     * Builds a date picker opened at and preselecting the stored "timeMachineDate", which is split
     * on "-" into year, month and day; any other part count leaves the calendar at the current
     * instant.
     */
    public static MaterialDatePicker<Long> buildDatePicker(Context context, int id) {
        String dateStr = SettingsHelper.getStringPreference(context, id,
                "timeMachineDate",
                R.string.default_timeMachineDate
        );

        String[] parts = dateStr.split("-");
        // UTC matches the zone formatDate reads in, so a stored day converts to millis and back to
        // the same text; fields not set below, such as the time of day, keep their current values.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        if (parts.length == 3) {
            int year = Integer.parseInt(parts[0]);
            // Calendar months are zero-based, so a stored month part of 7 becomes index 6;
            // Integer.parseInt throws NumberFormatException if any part is not a whole number.
            int month = Integer.parseInt(parts[1]) - 1;
            int day = Integer.parseInt(parts[2]);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
        }
        long selection = calendar.getTimeInMillis();

        // Every date may be chosen; the calendar opens at the selected month.
        CalendarConstraints constraints = new CalendarConstraints.Builder()
                .setValidator(DateValidatorPointForward.from(Long.MIN_VALUE))
                .setOpenAt(selection)
                .build();
        MaterialDatePicker<Long> picker = MaterialDatePicker.Builder.datePicker()
                .setSelection(selection)
                .setCalendarConstraints(constraints)
                .setTitleText(R.string.app_select_date)
                .build();
        return picker;
    }

    /**
     * Reads millis in UTC and zero-pads each field; for a value on day 5 of month index 0, the
     * result ends "-01-05", and the year is padded to at least four digits.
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
     * When isConfirm is true, first queues an immediate "date_picker" job through the application
     * context. Whatever isConfirm is, it then reads the widget's revert interval. toIntervalMillis
     * returns Long.MAX_VALUE for an interval that never reverts, and then nothing else happens.
     * Otherwise a one-time "date_revert" job is queued with that delay and "dateChangeActive" is
     * stored as "true".
     */
    public static void applyTimeMachine(Context context, int id, boolean isConfirm) {
        if (isConfirm) {
            PendingResultHolder request = new PendingResultHolder(id, "date_picker", null, null);
            MeteogramWorker.enqueueWithPolicy(context.getApplicationContext(), request, true, true, false);
        }

        String interval = SettingsHelper.getStringPreference(context, id,
                "timeMachineRevertInterval",
                R.string.default_timeMachineRevertInterval
        );
        long millis = SettingsHelper.toIntervalMillis(interval);
        if (millis != Long.MAX_VALUE) {
            MeteogramWorker.enqueueOneTime(
                    context,
                    new PendingResultHolder(id, "date_revert", millis, null)
            );
            SettingsHelper.putPreferenceString(id, context, "dateChangeActive", "true");
        }
    }

    @Override
    public final void onCreate(Bundle savedState) {

        // Runs before super.onCreate and setContentView, so the colours are already in place when
        // the layout inflates.
        if (MeteogramUtils.useSystemColors(this)) {ConfigureActivity.applyDynamicColors(this);}
        super.onCreate(savedState);
        setContentView(R.layout.activity_theme);

        // Without entitlement the activity shows a short toast and finishes; the return keeps the
        // dialog from being built on a finishing activity.
        if (!MeteogramUtils.isEntitled(this, true, true)) {
            Toast.makeText(this, getString(R.string.app_restore_entitlements), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null)
            widgetId = extras.getInt("appWidgetId", 0);

        String message = getString(R.string.app_timeMachine);

        // The OK button goes to this listener, while the negative button and back/outside cancel
        // go to the two listeners built next.
        DialogClickListener3 listener = new DialogClickListener3(
                3,
                this,
                this);

        SettingsDialogClickListener dismListener = new SettingsDialogClickListener(
                this,
                1
        );

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(getString(R.string.tuples_ok), listener);
        builder.setNegativeButton(getString(R.string.tuples_cancel), dismListener);
        DialogDismissListener dismistener = new DialogDismissListener(
                this,
                1);
        builder.setOnCancelListener(dismistener);
        builder.setMessage(message);
        // The coordinator is passed only so the layout gets parent layout params; false keeps it
        // detached, because the dialog becomes its parent through setView.
        View v = getLayoutInflater().inflate(R.layout.settings_revert, (ViewGroup) findViewById(R.id.coordinator), false);
        spinner = (Spinner) v.findViewById(R.id.revert_interval);
        // The adapter lists the options registered for "timeMachineRevertInterval", and the value
        // selected below must index into that list.
        OptionSpinnerAdapter adapter = OptionSpinnerAdapter.create(
                this,
                SettingsHelper.findOption("timeMachineRevertInterval")
        );
        spinner.setAdapter(adapter);
        String rojo = SettingsHelper.getStringPreference(this, widgetId, "timeMachineRevertInterval", R.string.default_timeMachineRevertInterval);
        // The index comes from Settings2.refreshIntervals, so it only matches the adapter
        // while both list the same values in the same order. A stored value that is not in that
        // list gives -1.
        int sel = Arrays.asList(Settings2.refreshIntervals).indexOf(rojo);
        spinner.setSelection(sel);
        builder.setView(v);
        // The dialog's result is handled only by the listeners above; onCreate does nothing after
        // showing it.
        builder.create().show();

    }

}
