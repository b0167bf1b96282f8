package com.evvaro.meteogram;

/**
 * A place as the app stores it: the long (geocoded) name, the short place name, the coordinates
 * as decimal strings and the country code. Settings keep the same five values under the keys
 * longPlaceName, placeName, latitude, longitude and countryCode.
 */
public class LocationInfo {
    public String longPlaceName;
    public String placeName;
    public String latitude;
    public String longitude;
    public String countryCode;

    public LocationInfo() {
    }

    public LocationInfo(String longPlaceName, String placeName, String latitude, String longitude, String countryCode) {
        this.longPlaceName = longPlaceName;
        this.placeName = placeName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.countryCode = countryCode;
    }
}
