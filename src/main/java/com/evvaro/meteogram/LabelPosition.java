/*
 * Immutable holder that pairs a text string with the x and y coordinates it is placed at.
 */
package com.evvaro.meteogram;

public final class LabelPosition {

    public final String text;
    public final float x;
    public final float y;

    public LabelPosition(String text, float x, float y) {
        this.text = text;
        this.x = x;
        this.y = y;
    }
}
