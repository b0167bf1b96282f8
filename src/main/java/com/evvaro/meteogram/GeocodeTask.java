/*
 * Resolves a location as a Callable, mapping coordinates to an address (reverse) or an address
 * string to places (forward) with Android's Geocoder, taking up to ten matches. For reverse
 * lookups, call() may first reuse a result cached in preferences under a key built from the
 * coordinates at three decimals; the useGeocoderCache setting gives the chance of doing so.
 * Otherwise, when the network is connected and useMyGeocoder is not true, it geocodes and turns
 * the matches into a LocationInfo through MyPlacePickerActivity.placeFromAddresses. A reverse
 * result is then written back to the cache, and any failure yields null.
 */
package com.evvaro.meteogram;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.json.JSONArray;

public final class GeocodeTask implements Callable<LocationInfo> {
    
    public final Context context;
    public final String mode;             // "latlng" or "address"
    // address mode
    public String address;
    // latlng mode:
    public double latitude;
    public double longitude;
    public final int requestCode;
    /**
     * True only when built by the coordinate constructor; it selects 5 decimals instead of 6 for
     * coordinates and is passed to placeFromAddresses.
     */
    public boolean useLatLng;
    public Place place;
    /**
     * Passed to placeFromAddresses; only the coordinate constructor sets it, so it is 0 otherwise.
     */
    public float chance;

    // constructor for "address" geocoding: gets lat-long from address
    public GeocodeTask (Context context, String address, int requestCode) {
        this.context = context;
        mode = "address";
        this.address = address;
        this.requestCode = requestCode;
    }

    // constructor for "latlng" reverse geocoding: gets address from lat-long
    public GeocodeTask (MyApplication context, double latitude, double longitude, int requestCode, float chance) {
        this.context = context;
        mode = "latlng";
        this.latitude = latitude;
        this.longitude = longitude;
        this.requestCode = requestCode;
        this.useLatLng = true;
        this.chance = chance;
    }

    // constructor for "latlng" reverse geocoding using Place object: gets address from Place lat-long
    public GeocodeTask (Context context, Place place, int requestCode) {
        this.context = context;
        mode = "latlng";
        LatLng location = place.getLocation();
        // A Place with no location makes construction throw NullPointerException with this
        // message.
        Objects.requireNonNull(location, "location cannot be null");
        this.latitude = location.latitude;
        LatLng location1 = place.getLocation();
        Objects.requireNonNull(location1, "location cannot be null");
        this.longitude = location1.longitude;
        this.requestCode = requestCode;
        // The coordinates came from a Place, so results keep 6 decimals and placeFromAddresses
        // also receives the Place.
        this.useLatLng = false;
        this.place = place;
    }

    /**
     * Returns up to ten Geocoder matches for the mode, or null when no Geocoder is present, the
     * mode is unknown, or the lookup throws IOException (network or service trouble) or
     * IllegalArgumentException (out-of-range coordinates or a null address). These calls block, so
     * run this off the main thread.
     */
    public List<Address> geocode(Context context) {
        List<Address>addressList;

        // check whether Geocoder is supported
        if (! Geocoder.isPresent())
            return null;

        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            switch (mode) {
                case "latlng":  // reverse geocode
                    addressList = geocoder.getFromLocation(latitude, longitude, 10);
                    break;
                case "address":  // forward geocode
                    addressList = geocoder.getFromLocationName(address,10);
                    break;
                default:
                    return null;
            }

            return addressList;
        }
        catch (IOException | IllegalArgumentException e) {
            // catch network or other i/o problems
            return null;
        }
    }

    @Override
    public LocationInfo call() {
        boolean useLatLng = this.useLatLng;
        final double longitude = this.longitude;
        final double latitude = this.latitude;
        final Context context = this.context;
        try {
            // Both coordinates are formatted to three decimals, so points that format alike share
            // one cache entry.
            String cacheLabel = "geocode"+"_"+MeteogramUtils.formatDecimal(3, latitude)+"_"+MeteogramUtils.formatDecimal(3, longitude);
            // A missing or non-numeric setting makes parseFloat throw, and the catch below returns
            // null.
            float chance = Float.parseFloat(SettingsHelper.getWidgetString(context, "useGeocoderCache"));

            // only reverse geocoding may use the cached result
            if (this.mode.equals("latlng")) {
                // use cached geocode info? chance = "probability" of use (0->1)
                boolean useCache = Math.random() < chance;
                // Math.random() lies in [0,1), so chance 0.25 uses the cache about one call in
                // four, 0 never, and 1 or more always.
                if (useCache) {
                    // read the cached result from preferences
                    String address = SettingsHelper.getStringPreference(context, Integer.MAX_VALUE, cacheLabel, SettingsHelper.getDefaultStringResId(context, cacheLabel));
                    // Entries are read by position in the order the write below stores them; a
                    // list shorter than five throws and call() returns null.
                    if (address != null) {
                        String[] sa = MeteogramUtils.parseStringList(address).toArray(new String[0]);
                        LocationInfo locInfo = new LocationInfo(sa[0], sa[1], sa[2], sa[3], sa[4]);
                        // The cached coordinates are replaced by this task's own: 5 decimals for
                        // plain coordinates, 6 for a Place.
                        int accuracy = (useLatLng) ? 5 : 6;
                        locInfo.latitude = MeteogramUtils.formatDecimal(accuracy, latitude);
                        accuracy = (useLatLng) ? 5 : 6;
                        locInfo.longitude = MeteogramUtils.formatDecimal(accuracy, longitude);
                        locInfo.toString();
                        return locInfo;
                    }
                }
            }

            // do not use cached geocode info: use network geocoding service
            if (SettingsHelper.isNetworkConnected(context) && ! SettingsHelper.isSettingTrue(Integer.MAX_VALUE, context, "useMyGeocoder")) {
                List<Address> addressList = geocode(context);
                LocationInfo locInfo = MyPlacePickerActivity.placeFromAddresses(addressList, place, this.chance, useLatLng);
                // Only a reverse lookup has coordinates of its own to keep; a forward one keeps
                // the geocoder's.
                if (locInfo != null && this.mode.equals("latlng")) {
                    int accuracy = (useLatLng) ? 5 : 6;
                    locInfo.latitude = MeteogramUtils.formatDecimal(accuracy, latitude);
                    accuracy = (useLatLng) ? 5 : 6;
                    locInfo.longitude = MeteogramUtils.formatDecimal(accuracy, longitude);
                }

                // update geocode Preference cache
                if (locInfo != null && this.mode.equals("latlng")) {
                    String[] sa = new String[]{locInfo.longPlaceName, locInfo.placeName, locInfo.latitude, locInfo.longitude, locInfo.countryCode};
                    SettingsHelper.putPreferenceString(Integer.MAX_VALUE, context, cacheLabel, new JSONArray(sa).toString());
                }
                return locInfo;
            }
        }
        catch (Exception e) {
            // Any exception, from settings parsing through geocoding, becomes null instead of
            // propagating to the caller.
            return null;
        }
        return null;
    }
}
