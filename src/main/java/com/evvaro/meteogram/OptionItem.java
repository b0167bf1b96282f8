package com.evvaro.meteogram;

import android.content.Context;

/**
 * One setting's definition: the section that lists it, its key, the control that edits it
 * ("CheckBox", "Spinner", "Slider", "RangeSlider", "Color", "ColorScale", "EditText", "Text"), its
 * role in the section ("Primary" for the switch that turns the section on, "Color" for a colour,
 * "" otherwise), the values a spinner offers or the range a slider covers, and its default, the
 * string resource default_&lt;key&gt;. The row that shows it has the view id named like the key.
 */
public final class OptionItem {
    public final String section;
    public final String key;
    public final String control;
    public final String role;
    public final int defaultResId;
    public final int viewId;
    /** The control, handed on with the value when settings are exported. */
    public final String valueType;
    /** "excludeFromSaveToServer" keeps the setting out of exports. */
    public String saveMode = "";
    public String[] values;
    /** A string-array of labels for values, 0 when the values are their own labels. */
    public int iconResId;
    public SliderRange valueFormat;

    public OptionItem(String section, String key, String control, String role) {
        Context context = MyApplication.getInstance();
        this.section = section;
        this.key = key;
        this.control = control;
        this.role = role;
        this.valueType = control;
        this.defaultResId = SettingsHelper.getDefaultStringResId(context, key);
        this.viewId = MeteogramUtils.getViewId(context, key);
    }

    /** A spinner over values. */
    public OptionItem(String section, String key, String[] values) {
        this(section, key, "Spinner", "");
        this.values = values;
    }

    /** A slider, or a range slider, over range. */
    public OptionItem(String section, String key, SliderRange range, boolean isRange) {
        this(section, key, isRange ? "RangeSlider" : "Slider", "");
        this.valueFormat = range;
    }
}
