package com.evvaro.meteogram;

/**
 * A forecast provider's name and logo as the provider row shows them; a zero id means none.
 */
public final class ProviderInfo {
    public final int nameResId;
    public final int logoHeightDp;
    public final int darkLogoResId;
    public final int lightLogoResId;

    public ProviderInfo(int nameResId, int logoHeightDp, int darkLogoResId, int lightLogoResId) {
        this.nameResId = nameResId;
        this.logoHeightDp = logoHeightDp;
        this.darkLogoResId = darkLogoResId;
        this.lightLogoResId = lightLogoResId;
    }
}
