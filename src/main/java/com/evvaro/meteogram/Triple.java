package com.evvaro.meteogram;

/**
 * Plain holder of three final values. tag is not read here, and first and second are stored as
 * given.
 */
public final class Triple {
    public final int tag;
    public final Object first;
    public final Object second;

    public Triple(int tag, Object first, Object second) {
        this.tag = tag;
        this.first = first;
        this.second = second;
    }
}
