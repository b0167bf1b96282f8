package model;

/**
 * What a meteogram page reports through doneLoading: temperature, header, location, alerts (a
 * JSON array text) and the message (payload). Fields are Objects, as callers cast them.
 */
public final class WeatherData {
    public Object temperature;
    public Object header;
    public Object location;
    public Object alerts;
    public Object payload;
}
