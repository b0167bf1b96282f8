package com.evvaro.meteogram;

/**
 * Static constants holding the {@code <declare-styleable>} attribute arrays for the custom GUI widgets.
 */
public abstract class CompoundStyleables {

    /**
     * Each array is kept in ascending id order, and code reading TypedArray values indexes by
     * position, so reordering or inserting shifts every index after it.
     */
    public static final int[] CompoundSliderAttrs = {16842960, 16842961, 2130968901};

    public static final int[] CompoundSwitchAttrs = {16842960, 16842961, 2130968902, 2130968903, 2130968904,
            2130968905, 2130968906};

    public static final int[] CompoundTextViewAttrs = {16842960, 16842961, 16843296, 2130969034, 2130969035,
            2130969036, 2130969037};

    public static final int[] CompoundSpinnerAttrs = {16842960, 16842961, 16842994, 2130969102, 2130969573};

    public static final int[] CompoundColorScaleAttrs = {16842960, 16842961, 2130969668, 2130969669, 2130969670,
            2130969671};

    public static final int[] CompoundEditTextAttrs = {16842960, 16842961, 2130969679, 2130969680, 2130969681};

    public static final int[] CompoundRowAttrs = {16842960, 16842961, 2130969733, 2130969734, 2130969735};

    public static final int[] CompoundColorSwatchAttrs = {16842960, 16842961, 2130969845, 2130969846, 2130969847,
            2130969848, 2130969849, 2130969850};
}
