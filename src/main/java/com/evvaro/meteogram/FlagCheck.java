package com.evvaro.meteogram;

import java.util.regex.Pattern;

import com.google.android.material.color.DynamicColors;

public final class FlagCheck implements Condition {
    public final int mode;

    public FlagCheck(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean test() {
        // Mode 0 holds where the system offers dynamic colours. Every other mode always returns false.
        switch(mode) {
            case 0:
                return DynamicColors.isDynamicColorAvailable();
            default: {
                Pattern pattern = MeteogramUtils.numberPattern;
                return false;
            }
        }
    }
}
