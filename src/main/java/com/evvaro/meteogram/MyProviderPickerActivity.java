/*
 * Shows a dialog of forecast providers for one widget, leaving out those named in the
 * providerFilter and disableProviders settings. If the app is not entitled, an error snackbar is
 * shown instead and no dialog is built. Item clicks go to DialogClickListener2 with the provider
 * values, and the cancel button and dialog cancel go to their own listeners. When opened from the
 * app menu, the activity first sets a cancelled result that carries the widget ID.
 */
package com.evvaro.meteogram;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

// Offers a dialog for picking the forecast provider
public class MyProviderPickerActivity extends AppCompatActivity {
    /**
     * Widget ID used when the starting intent has no EXTRA_APPWIDGET_ID.
     */
    public static final int DEFAULT_ID = 0;

    public Intent resultIntent;
    public int widgetId = DEFAULT_ID;
    public boolean fromAppMenu = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Dynamic colours are applied before super.onCreate and before the layout is set.
        if (MeteogramUtils.useSystemColors(this)) {
            ConfigureActivity.applyDynamicColors(this);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_providerpicker);

        boolean hide = true;

        // When not entitled, the method returns with the snackbar shown and the activity left open
        // without a dialog.
        if (!MeteogramUtils.isEntitled(this, hide, hide)) {
            MeteogramUtils.showErrorSnackbar(this, R.id.coordinator_layout,
                    R.string.unpaid_app_new_installs, hide);
            return;
        }

        // Retrieve widget ID from intent that started this activity
        Intent intent = getIntent();

        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A missing ID extra gives 0, and a missing fromAppMenu gives false.
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            fromAppMenu = extras.getBoolean("fromAppMenu", false);
        }
        if(fromAppMenu) {
            resultIntent = new Intent();
            resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // RESULT_CANCELED with the widget ID is the result reported unless another result is
            // set before the activity ends.
            setResult(RESULT_CANCELED, resultIntent);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.menu_provider));
        builder.setIcon(MeteogramUtils.getTintedDrawable(this, R.drawable.ic_download_check));

        final String[] pickerValues = Settings2.forecastProviders;
        String[] pickerKeys = this.getResources().getStringArray(R.array.array_forecast_provider);
        ArrayList<String> disableProviders =
                MeteogramUtils.parseStringList(SettingsHelper.getStringPreference(this,
                        Integer.MAX_VALUE,
                        "providerFilter",
                        SettingsHelper.getDefaultStringResId(this,
                                "providerFilter")));
        String disableProviderString = SettingsHelper.getStringPreference(this,
                Integer.MAX_VALUE, "disableProviders",
                SettingsHelper.getDefaultStringResId(this,
                        "disableProviders"));
        // The two lists are merged, so a provider named in either setting is left out of the
        // dialog.
        disableProviders.addAll(MeteogramUtils.parseStringList(disableProviderString));

        // Providers left after filtering out the disabled ones: [0] their values, [1] their
        // names. The list shows the names, so a click's position indexes the values.
        String[][] filtered = OptionSpinnerAdapter.filterOptions(pickerValues,
                pickerKeys, disableProviders, null);
        String[] displayArray = filtered[0];

        DialogClickListener2 btnListener = new DialogClickListener2(this,
                displayArray, this, 2);
        builder.setItems(filtered[1], btnListener);

        // The cancel button and cancelling the dialog are handled by separate listeners.
        builder.setNegativeButton(getString(R.string.cancel), new DialogCancelListener(5));

        builder.setOnCancelListener(new DialogDismissListener(this, 2));

        builder.create().show();
    }
}
