/*
 * List item for a primary or B provider choice. getOptions offers one matcher on the key built
 * from baseName, and bindTo labels the row with the localized name of the chosen provider.
 */
package com.evvaro.meteogram;

import android.content.Context;

import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public final class ProviderItem implements ListProvider {
    public final SettingsSection config;
    public final String baseName;
    public final boolean isPrimary;

    public ProviderItem(SettingsSection settingsSection, String str, boolean z) {
        this.config = settingsSection;
        this.baseName = str;
        this.isPrimary = z;
    }

    @Override // com.evvaro.meteogram.ListProvider
    public final List getOptions() {
        // For example, baseName wind with isPrimary true matches windProvider against global, and
        // with isPrimary false matches windProviderB against globalB.
        return Collections.singletonList(new PreferenceMatcher(this.config.context, this.baseName + (this.isPrimary ? "Provider" : "ProviderB"), this.isPrimary ? "global" : "globalB"));
    }

    @Override // com.evvaro.meteogram.ListProvider
    public final void bindTo(ItemViewHolder itemViewHolder) {
        SettingsSection settingsSection = this.config;
        Context context = settingsSection.context;
        Pattern pattern = MeteogramUtils.numberPattern;
        boolean z = this.isPrimary;
        // The label shows the localized name of the provider or providerB value stored under id
        // 2147483644, with its default.
        ConfigureActivity.asTextView(itemViewHolder.itemView).setText(MeteogramUtils.getLocalizedName(context, SettingsHelper.getDefaultString(context, z ? "provider" : "providerB")));
    }
}
