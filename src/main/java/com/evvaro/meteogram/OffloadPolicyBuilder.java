package com.evvaro.meteogram;

import com.google.android.gms.internal.ads.TE;

import media.OffloadPolicy;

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
     * Secondary or tertiary flags require primaryFormatSupported. With all three flags false,
     * build still succeeds.
     */
    public TE build() {
        if (this.primaryFormatSupported || (!this.secondaryOffloadSupported && !this.tertiaryOffloadSupported)) {
            return new TE(this);
        }
        throw new IllegalStateException("Secondary offload attribute fields are true but primary isFormatSupported is false");
    }

    public OffloadPolicyBuilder(OffloadPolicy offloadPolicy) {
        this.primaryFormatSupported = offloadPolicy.primaryFormatSupported;
        this.secondaryOffloadSupported = offloadPolicy.secondaryOffloadSupported;
        this.tertiaryOffloadSupported = offloadPolicy.tertiaryOffloadSupported;
    }

    /**
     * Leaves all flags at their default of false. The int argument is not read.
     */
    public OffloadPolicyBuilder(int i) {
    }
}
