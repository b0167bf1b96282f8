package com.sucho.placepicker;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the map place picker library (not served by any registry). It shows no map: it
 * answers at once with the place at the position it is given (INITIAL_LATITUDE_INTENT,
 * INITIAL_LONGITUDE_INTENT) and the platform Geocoder's addresses for it, as an AddressData under
 * "ADDRESS_INTENT".
 */
public class PlacePickerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        double latitude = getIntent().getDoubleExtra("INITIAL_LATITUDE_INTENT", 0.0);
        double longitude = getIntent().getDoubleExtra("INITIAL_LONGITUDE_INTENT", 0.0);
        List<Address> addresses = new ArrayList<>();
        try {
            List<Address> found = new Geocoder(this, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (found != null) addresses.addAll(found);
        } catch (Exception ignored) {
            // No address: the place is returned with its coordinates only.
        }
        Intent result = new Intent();
        result.putExtra("ADDRESS_INTENT", new AddressData(latitude, longitude, addresses));
        setResult(RESULT_OK, result);
        finish();
    }
}
