package com.evvaro.meteogram;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.BasicPlaceAutocomplete;
import com.sucho.placepicker.AddressData;

import app.core.ServiceHolder;
import app.core.TaskHandler;

/**
 * One callback serves two launchers. Type 0 handles the Places autocomplete result, and any other
 * type handles the map picker's result. In every case the activity is finished at the end, for a
 * chosen place once its details have come and it is saved.
 */
public final class PlacePickerResultCallback implements ActivityResultCallback {
    public final int type;
    public final MyPlacePickerActivity activity;

    public PlacePickerResultCallback(MyPlacePickerActivity myPlacePickerActivity, int i) {
        this.type = i;
        this.activity = myPlacePickerActivity;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object obj) {
        MyPlacePickerActivity activity = this.activity;
        int type = this.type;
        ActivityResult activityResult = (ActivityResult) obj;
        switch (type) {
            case 0:
                int pickerDefault = MyPlacePickerActivity.DEFAULT_VALUE;
                activity.getClass();
                int resultCode = activityResult.getResultCode();
                Intent intent = activityResult.getData();
                // -1 is Activity.RESULT_OK. Only a successful result that carries an intent can
                // lead to a saved location.
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    Context applicationContext = activity.getApplicationContext();
                    // The screen hands back the place's id alone: the picker stays open until its
                    // details come, and closes without them.
                    MyPlacePickerActivity.fetchPlaceDetails(applicationContext, BasicPlaceAutocomplete.getPlaceFromIntent(intent), value -> {
                        Place placeFromIntent = (Place) value;
                        if (placeFromIntent == null) {
                            activity.finish();
                            return;
                        }
                        placeFromIntent.getDisplayName();
                        LocationInfo fromPlace = MyPlacePickerActivity.buildPlaceInfo(placeFromIntent);
                        // A place that already has a country code is saved at once, with no geocoding
                        // step.
                        if (fromPlace.countryCode != null) {
                            activity.saveLocation(applicationContext, fromPlace);
                            activity.finish();
                        } else {
                            // Without a country code the place is geocoded before it is saved; the
                            // picker stays open until deliverLocation saves it and finishes.
                            GeocodeTask geocodeTask = new GeocodeTask(applicationContext, placeFromIntent, activity.widgetId);
                            TaskHandler taskHandler = new TaskHandler(activity, placeFromIntent, geocodeTask);
                            ServiceHolder.getInstance().executeTask(geocodeTask, taskHandler);
                        }
                    });
                    return;
                } else if (resultCode == 2 && intent != null) {
                    Status statusFromIntent = BasicPlaceAutocomplete.getResultStatusFromIntent(intent);
                    String statusMessage = statusFromIntent.getStatusMessage();
                    break;
                }
                break;
            default:
                int addressDefault = MyPlacePickerActivity.DEFAULT_VALUE;
                activity.getClass();
                Intent intent2 = activityResult.getData();
                if (activityResult.getResultCode() == Activity.RESULT_OK && intent2 != null) {
                    Context applicationContext2 = activity.getApplicationContext();
                    // If the "ADDRESS_INTENT" extra is missing, the stored location stays as it
                    // was. The activity still finishes.
                    AddressData addressResult = (AddressData) intent2.getParcelableExtra("ADDRESS_INTENT");
                    if (addressResult != null) {
                        // Only the full address string is passed on. The other fromAddress
                        // arguments are fixed at null, 0.0f and false.
                        activity.saveLocation(applicationContext2, MyPlacePickerActivity.placeFromAddresses(addressResult.addressList, null, 0.0f, false));
                        addressResult.toString();
                        break;
                    }
                }
                break;
        }
        // Every branch but the place's fetch reaches this line, including cancel and error, so
        // the picker never stays open after a result.
        activity.finish();
    }
}
