/*
 * Mutable holder for a setting's view id, preference key and unit prefix.
 */
package com.evvaro.meteogram;

public final class ColorValues {
    public Boolean visible;
    public Integer count;
    public String label;
    public String unit;
    public String format;
}
