/*
 * Immutable pair of strings, with key and value fixed by the constructor.
 */
package com.evvaro.meteogram;

public final class StringPair {
    public final String key;
    public final String value;

    public StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
