/*
 * Handles a choice in the place picker dialog, whose list shows the saved places first and then
 * the fixed options. Choosing a saved place copies its JSON into a LocationInfo, saves it and
 * finishes the picker. Option 0 switches the widget to location detection and queues an update.
 * Options 1 and 2 open address or coordinate entry and leave the picker open.
 */
package com.evvaro.meteogram;

import android.content.Context;
import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

import model.RowSettings;

public final class PlacePickerDialogListener implements DialogInterface.OnClickListener {
    public final MyPlacePickerActivity activity;
    public final RowSettings placeList;
    public final MyPlacePickerActivity context;
    public final String[] options;

    public PlacePickerDialogListener(MyPlacePickerActivity myPlacePickerActivity, RowSettings rowSettings, MyPlacePickerActivity myPlacePickerActivity2, String[] strArr) {
        this.activity = myPlacePickerActivity;
        this.placeList = rowSettings;
        this.context = myPlacePickerActivity2;
        this.options = strArr;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        RowSettings rowSettings = this.placeList;
        int pickerDefault = MyPlacePickerActivity.DEFAULT_VALUE;
        MyPlacePickerActivity myPlacePickerActivity = this.activity;
        myPlacePickerActivity.getClass();
        int placeCount = rowSettings.count;
        MyPlacePickerActivity myPlacePickerActivity2 = this.context;
        // Entries below placeCount are saved places; the rest are the fixed options
        if (i < placeCount) {
            JSONObject jSONObject = rowSettings.values[i];
            LocationInfo locationInfo = new LocationInfo();
            try {
                locationInfo.longPlaceName = jSONObject.getString("longPlaceName");
                locationInfo.placeName = jSONObject.getString("placeName");
                // Commas become dots so that a coordinate stored with a decimal comma, such as
                // 48,85, is read as 48.85.
                locationInfo.latitude = jSONObject.getString("latitude").replaceAll(",", ".");
                locationInfo.longitude = jSONObject.getString("longitude").replaceAll(",", ".");
                try {
                    // A stored place without countryCode falls back to a lookup from its latitude
                    // and longitude.
                    locationInfo.countryCode = jSONObject.getString("countryCode");
                } catch (JSONException unused) {
                    locationInfo.countryCode = MeteogramUtils.getCountryCode2(myPlacePickerActivity2, locationInfo.latitude, locationInfo.longitude);
                }
                myPlacePickerActivity.saveLocation(myPlacePickerActivity2, locationInfo);
            } catch (JSONException unused2) {
            }
            // A place missing any of the four required keys is not saved, but the picker still
            // closes.
            myPlacePickerActivity.finish();
            return;
        }
        // For example, with 3 saved places a click at index 4 gives optionIndex 1, which opens
        // address entry.
        int optionIndex = i - placeCount;
        String option = this.options[optionIndex];
        if (optionIndex == 0) {
            SettingsHelper.putPreferenceString(myPlacePickerActivity.widgetId, myPlacePickerActivity2, "locationMethod", "detect");
            if (myPlacePickerActivity.fromAppMenu) {
                // When the picker was opened from the app menu, the stored result intent is
                // returned with result code -1.
                myPlacePickerActivity.setResult(-1, myPlacePickerActivity.resultIntent);
            }
            int widgetId = myPlacePickerActivity.widgetId;
            // When widgetId is Integer.MAX_VALUE, no worker update is queued.
            if (widgetId != Integer.MAX_VALUE) {
                int widgetDefault = MeteogramWidget.DEFAULT_ID;
                MeteogramWorker.enqueueWithPolicy(myPlacePickerActivity2.getApplicationContext(), new PendingResultHolder(widgetId, "place_picker", null, null), true, true, false);
            }
            myPlacePickerActivity.finish();
            return;
        }
        if (optionIndex == 1) {
            myPlacePickerActivity.enterAddress();
        } else if (optionIndex == 2) {
            myPlacePickerActivity.enterCoordinates();
        }
    }
}
