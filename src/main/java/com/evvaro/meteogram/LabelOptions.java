package com.evvaro.meteogram;

/**
 * Named slider positions: a LabelOption shows its label instead of the number at its value.
 */
public final class LabelOptions {

    public static final class LabelOption {
        public final String label;
        public final int value;

        public LabelOption(String label, int value) {
            this.label = label;
            this.value = value;
        }
    }
}
