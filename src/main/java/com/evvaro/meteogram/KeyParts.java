package com.evvaro.meteogram;

/**
 * Holds the parts of the public key that purchase signatures are checked with. The key is the
 * app maker's and is not in this source: there are no parts, so the key is empty and every
 * signature check fails (purchases stay unverified).
 */
public final class KeyParts {
    public static final String[] keyEntries = new String[0];

    public static String joinKeys(String[] entries) {
        return String.join("", entries);
    }
}
