package com.evvaro.meteogram;

/**
 * The button that shows a store product of one billing period, and the label it takes.
 */
public final class ButtonBinding {
    public final int buttonId;
    public final int labelResId;

    public ButtonBinding(int buttonId, int labelResId) {
        this.buttonId = buttonId;
        this.labelResId = labelResId;
    }
}
