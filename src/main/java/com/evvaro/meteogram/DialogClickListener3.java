/*
 * Handles clicks for several unrelated dialogs, and mode decides what target and extra are cast
 * to. Mode 0 clears the manager's showSnackbar flag and recreates the activity. Mode 1 saves the
 * location picked from a list of JSON rows. Mode 2 records consent and uploads to the server. Mode
 * 3 stores a revert interval and opens a date picker. Mode 4 requests permissions. Every other
 * mode resets the section list and posts a follow-up action 500 ms later. A caller that passes the
 * wrong types for a mode gets a ClassCastException on the click, not when the listener is built.
 */
package com.evvaro.meteogram;

import android.content.Context;
import android.content.DialogInterface;

import com.google.android.material.datepicker.MaterialDatePicker;

import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import model.RowSettings;

public final class DialogClickListener3 implements DialogInterface.OnClickListener {
    /**
     * Fixed at construction and read on every click.
     */
    public final int mode;
    public final Object target;
    public final Object extra;

    public DialogClickListener3(int mode, Object target, Object extra) {
        this.mode = mode;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(DialogInterface dialog, int index) {
        Object extra = this.extra;
        Object target = this.target;
        switch (this.mode) {
            // Mode 0: target is the BillingManager and extra is the ConfigureActivity to recreate.
            case 0:
                BillingManager callback = (BillingManager) target;
                callback.showSnackbar = false;
                ((ConfigureActivity) extra).recreate();
                break;

            case 1:
                List placeNames = ConfigureActivity.sectionNames;
                ConfigureActivity activity1 = (ConfigureActivity) target;
                Objects.requireNonNull(activity1);
                JSONObject[] jsonObjects = ((RowSettings) extra).values;
                // index is the position tapped in the dialog's list, so it picks the JSON row at
                // the same position in RowSettings.values. A position past the array throws
                // ArrayIndexOutOfBoundsException.
                JSONObject selectedObj = jsonObjects[index];
                String longPlaceName = "";
                String placeName = longPlaceName;
                String latitude = placeName;
                String longitude = latitude;
                boolean locationValid = false;
                // The four fields are read in order. If one is missing, the fields after it keep
                // the values set so far and locationValid stays false, so nothing is saved.
                try {
                    longPlaceName = selectedObj.getString("longPlaceName");
                    placeName = selectedObj.getString("placeName");
                    // Decimal commas become points, so "59,91" is stored as "59.91", and the
                    // coordinates reach the country lookup in the same form.
                    latitude = selectedObj.getString("latitude").replaceAll(",", ".");
                    longitude = selectedObj.getString("longitude").replaceAll(",", ".");
                    locationValid = true;
                } catch (JSONException ignored) {
                }
                String countryCode;
                try {
                    countryCode = selectedObj.getString("countryCode");
                } catch (JSONException e) {
                    // With no stored countryCode, the code is derived from the coordinates. This
                    // lookup also runs when a location field was missing, and its result is then
                    // not used.
                    countryCode = MeteogramUtils.getCountryCode2(activity1.activity, latitude, longitude);
                }
                if (locationValid) {
                    activity1.saveLocation(new LocationInfo(longPlaceName, placeName, latitude, longitude, countryCode));
                }
                break;

            case 2:
                ConfigureCallbacks configureCallbacks = (ConfigureCallbacks) target;
                ConfigureActivity configureActivity = configureCallbacks.activity;
                ConfigureActivity activity3 = configureActivity.activity;
                // Consent is stored per widget id as the string "true" before the upload starts.
                SettingsHelper.putPreferenceString(configureActivity.appWidgetId, activity3, "saveToServerConsent", "true");
                ConfigureActivity.saveToServer(configureCallbacks.activity, (HighlightViewHolder) extra);
                break;

            case 3:
                MyDatePickerActivity activity2 = (MyDatePickerActivity) target;
                // The spinner position indexes Settings2.refreshIntervals, so the spinner entries
                // and that array must be in the same order.
                String val = Settings2.refreshIntervals[activity2.spinner.getSelectedItemPosition()];
                SettingsHelper.putPreferenceString(activity2.widgetId, (MyDatePickerActivity) extra, "timeMachineRevertInterval", val);
                MaterialDatePicker builder = MyDatePickerActivity.buildDatePicker(activity2, activity2.widgetId);
                Triple triple = new Triple(0, activity2, activity2);
                // Both listeners are registered before the picker is shown; cancelling closes the
                // activity.
                builder.addOnPositiveButtonClickListener(triple);
                builder.addOnNegativeButtonClickListener(v -> activity2.finish());
                builder.show(activity2.getSupportFragmentManager(), "datePicker");
                break;

            case 4:
                ConfigureCallbacks configureCallbacks2 = (ConfigureCallbacks) target;
                // The clicked ChoiceEntry's items are the permissions requested, passed together
                // with the callbacks object.
                configureCallbacks2.activity.requestPermissions(configureCallbacks2, ((ChoiceEntry) extra).items);
                break;

            default:
                TimeRangeHolder listener = ((SettingsItemBinder) target).adapter;
                SettingsSection section = (SettingsSection) listener.section;
                // The default section list is written to the widget's settings here and to the
                // global settings below, so both fall back to the same value.
                SettingsHelper.setWidgetString(section.context, "sectionList", section.activity.getString(R.string.default_sectionList));
                TimeRangeHolder timeRangeListener = ((SettingsItemBinder) target).adapter;
                SettingsSection section1 = (SettingsSection) timeRangeListener.section;
                Context context = section1.context;
                ConfigureActivity activity = section1.activity;
                // Only after both writes does the item view post ConfigureActionRunnable in mode
                // 2, 500 ms later.
                SettingsHelper.putGlobalString(context, "sectionList", activity.getString(R.string.default_sectionList));
                ((ItemViewHolder) extra).itemView.postDelayed(new ConfigureActionRunnable(activity, 2), 500L);
                break;
        }
    }
}
