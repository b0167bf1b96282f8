package com.evvaro.meteogram;

/**
 * Static constants holding the {@code <declare-styleable>} attribute arrays for the custom GUI widgets.
 */
public abstract class CompoundStyleables {

    /**
     * Each array is kept in ascending id order, and code reading TypedArray values indexes by
     * position, so reordering or inserting shifts every index after it. aapt numbers the app's
     * attrs in the alphabetical order of their names, so each array's names sort in its order.
     */
    public static final int[] CompoundColorScaleAttrs = {16842960, 16842961, R.attr.scale_unit};

    public static final int[] CompoundColorSwatchAttrs = {16842960, 16842961, R.attr.swatch_alt_key, R.attr.swatch_indent,
            R.attr.swatch_label_tag, R.attr.swatch_label_text, R.attr.swatch_second_text};

    public static final int[] CompoundEditTextAttrs = {16842960, 16842961, 16843296, R.attr.edit_indent, R.attr.edit_label_tag,
            R.attr.edit_label_text, R.attr.edit_second_text};

    public static final int[] CompoundRowAttrs = {16842960, 16842961, 16842994, R.attr.row_caption, R.attr.row_enabled};

    public static final int[] CompoundSliderAttrs = {16842960, 16842961, R.attr.slider_indent, R.attr.slider_label_tag,
            R.attr.slider_label_text, R.attr.slider_range};

    public static final int[] CompoundSpinnerAttrs = {16842960, 16842961, R.attr.spinner_indent, R.attr.spinner_label_tag,
            R.attr.spinner_label_text};

    public static final int[] CompoundSwitchAttrs = {16842960, 16842961, R.attr.switch_indent, R.attr.switch_label_tag,
            R.attr.switch_label_text};

    public static final int[] CompoundTextViewAttrs = {16842960, 16842961, R.attr.text_expanded, R.attr.text_field_tag,
            R.attr.text_field_value, R.attr.text_indent, R.attr.text_title_label_tag, R.attr.text_title_label_text};
}
