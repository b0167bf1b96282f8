package com.evvaro.meteogram;

/**
 * Holds the app's Google Places keys in hidden form. The keys are the app maker's and are not in
 * this source: both are empty and decode hands back no key, so Places refuses to start and the
 * code's own error path runs.
 */
public final class ApiKeys {
    public static final String encodedKeyA = "";
    public static final String encodedKeyB = "";

    public static String decode(String encoded) {
        return "";
    }
}
