/*
 * Condition that is true when the provider chosen for a setting key has credits of either kind. A
 * stored value of global or globalB is first replaced by the provider or providerB setting.
 * hasCredits is then asked twice, once with true and once with false.
 */
package com.evvaro.meteogram;

public final class ProviderEnabledCondition implements Condition {
    public final SettingsSection config;
    public final String key;

    public ProviderEnabledCondition(SettingsSection settingsSection, String str) {
        this.config = settingsSection;
        this.key = str;
    }

    @Override // com.evvaro.meteogram.Condition
    public final boolean test() {
        SettingsSection settingsSection = this.config;
        String defaultString = SettingsHelper.getDefaultString(settingsSection.context, this.key);
        if (defaultString.equals("global")) {
            defaultString = SettingsHelper.getDefaultString(settingsSection.context, "provider");
        } else if (defaultString.equals("globalB")) {
            defaultString = SettingsHelper.getDefaultString(settingsSection.context, "providerB");
        }
        String str = defaultString;
        boolean hasCredits = MeteogramUtils.hasCredits(settingsSection.activity, str, true);
        boolean hasCredits2 = MeteogramUtils.hasCredits(settingsSection.activity, str, false);
        return hasCredits || hasCredits2;
    }
}
