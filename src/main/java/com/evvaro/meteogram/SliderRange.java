package com.evvaro.meteogram;

import java.text.NumberFormat;

/**
 * A slider option's range and value format (also called its ValueFormat): from, to, step (null for
 * a continuous slider), the number of decimals shown, whether 0 stands for "off" and whether the
 * tick marks show; optionally labels for named positions.
 */
public final class SliderRange {
    public final float valueFrom;
    public final float valueTo;
    public final Float stepSize;
    public final int decimals;
    public final boolean zeroOff;
    public final boolean ticksVisible;
    public final LabelOptions.LabelOption[] labels;
    /** The option this format belongs to; set when a slider binds to it. */
    public OptionItem option;

    public SliderRange() {
        this(0f, 1f, null, 1);
    }

    public SliderRange(float valueFrom, float valueTo, Float stepSize, int decimals) {
        this(valueFrom, valueTo, stepSize, decimals, false, false);
    }

    public SliderRange(float valueFrom, float valueTo, Float stepSize, int decimals, boolean zeroOff, boolean ticksVisible) {
        this.valueFrom = valueFrom;
        this.valueTo = valueTo;
        this.stepSize = stepSize;
        this.decimals = decimals;
        this.zeroOff = zeroOff;
        this.ticksVisible = ticksVisible;
        this.labels = null;
    }

    /** A stepped range of whole numbers from valueFrom up to valueTo. */
    public SliderRange(float valueTo, float valueFrom, float stepSize) {
        this(valueFrom, valueTo, stepSize, 0, false, true);
    }

    /** A stepped range 0..n over the labelled positions. */
    public SliderRange(LabelOptions.LabelOption[] labels) {
        float to = 0f;
        for (LabelOptions.LabelOption label : labels) {
            to = Math.max(to, label.value);
        }
        this.valueFrom = 0f;
        this.valueTo = to;
        this.stepSize = 1f;
        this.decimals = 0;
        this.zeroOff = false;
        this.ticksVisible = true;
        this.labels = labels;
    }

    /** The text for one slider value: a position's label, else the number with its decimals. */
    public String format(float value) {
        if (labels != null) {
            for (LabelOptions.LabelOption label : labels) {
                if (label.value == value) {
                    return label.label;
                }
            }
        }
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(decimals);
        numberFormat.setMinimumFractionDigits(0);
        return numberFormat.format(value);
    }
}
