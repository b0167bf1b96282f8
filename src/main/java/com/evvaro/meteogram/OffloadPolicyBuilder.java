package com.evvaro.meteogram;

/**
 * A purchase's state as the verification server reports it: primaryFormatSupported = to be
 * consumed, secondaryOffloadSupported = to be acknowledged, tertiaryOffloadSupported = active.
 */
public final class OffloadPolicyBuilder {
    public boolean primaryFormatSupported;
    public boolean secondaryOffloadSupported;
    public boolean tertiaryOffloadSupported;

    public OffloadPolicyBuilder() {
        this.primaryFormatSupported = false;
        this.secondaryOffloadSupported = false;
        this.tertiaryOffloadSupported = false;
    }

    /**
     * Leaves all flags at their default of false. The int argument is not read.
     */
    public OffloadPolicyBuilder(int i) {
    }
}
