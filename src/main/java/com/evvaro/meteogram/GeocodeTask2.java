/*
 * A Callable that asks the server to geocode either an address or a coordinate pair and returns a
 * LocationInfo. It returns null when there is no network, when the request throws or returns null,
 * when any of the five JSON fields is missing, or when the returned latitude or longitude is
 * empty. The constructor chosen fixes queryType, which picks both the URL path segment and which
 * query fields are filled.
 */
package com.evvaro.meteogram;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import http.HttpClient;

public final class GeocodeTask2 implements Callable {
    public final MyApplication app;
    public String query;
    public final String queryType;
    public double latitude;
    public double longitude;
    public final int searchType;
    public boolean imperial;

    /**
     * Address search: latitude and longitude stay 0 and imperial stays false.
     */
    public GeocodeTask2(MyApplication app, String query, int searchType) {
        this.app = app;
        this.query = query;
        this.searchType = searchType;
        this.queryType = "address";
    }

    /**
     * Coordinate search: query stays null, which is harmless because call only reads it for
     * address searches.
     */
    public GeocodeTask2(MyApplication app, double latitude, double longitude, int searchType, boolean imperial) {
        this.app = app;
        this.latitude = latitude;
        this.longitude = longitude;
        this.searchType = searchType;
        this.imperial = imperial;
        this.queryType = "latlng";
    }

    @Override
    public final Object call() {
        JSONObject response;
        LocationInfo location = null;
        double lng = this.longitude;
        double lat = this.latitude;
        if(SettingsHelper.isNetworkConnected(this.app)) {
            boolean byCoordinates = this.queryType.equals("latlng");
            // Only the fields for the chosen search type carry values. The others are passed as
            // empty strings to buildQueryString.
            String address = byCoordinates ? "" : this.query;
            String latitudeText = byCoordinates ? String.valueOf(lat) : "";
            String longitudeText = byCoordinates ? String.valueOf(lng) : "";
            try {
                String params = MeteogramUtils.buildQueryString(this.app, this.searchType, latitudeText, longitudeText, address);
                // The URL is the server base, then "/geocode/", then "address" or "latlng", then
                // the built parameters.
                String url = MeteogramUtils.getServerUrl(this.app) + "/geocode/" + this.queryType + "/" + params;
                response = new HttpClient(5000, 10000).getJson(url, false, null, null);
                if (response == null) {
                    return location;
                }
            } catch(Exception e) {
                return location;
            }
            String longPlaceName;
            String placeName;
            String latitude;
            String longitude;
            String countryCode;
            try {
                // getString throws when a key is absent, so one missing field makes the whole
                // result null.
                longPlaceName = response.getString("longPlaceName");
                placeName = response.getString("placeName");
                latitude = response.getString("latitude");
                longitude = response.getString("longitude");
                countryCode = response.getString("countryCode");
            } catch(JSONException e) {
                return location;
            }
            // Both coordinates must be non-empty for a result. Otherwise location stays null.
            if(!(latitude.isEmpty()) && !(longitude.isEmpty())) {
                location = new LocationInfo(longPlaceName, placeName, latitude, longitude, countryCode);
                boolean imperial = this.imperial;
                // For a coordinate search, the returned coordinates are replaced with this task's own
                // latitude and longitude, formatted by formatDecimal with 5 when imperial is set, else 6.
                if (byCoordinates) {
                    location.latitude = MeteogramUtils.formatDecimal((imperial ? 5 : 6), lat);
                    location.longitude = MeteogramUtils.formatDecimal((imperial ? 5 : 6), lng);
                }
            }
        }
        return location;
    }
}
