package com.evvaro.meteogram;

import java.util.regex.Pattern;

import lifecycle.LifecycleGate;

public final class FlagCheck implements Condition {
    public final int mode;

    public FlagCheck(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean test() {
        // Mode 0 defers to LifecycleGate. Every other mode always returns false.
        switch(mode) {
            case 0:
                return LifecycleGate.test();
            default: {
                Pattern pattern = MeteogramUtils.numberPattern;
                return false;
            }
        }
    }
}
