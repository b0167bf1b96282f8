/*
 * Condition on the weatherSymbolsSet setting, tested against the string array held by the Message2
 * host. Type 0 is true when the current set is not in that array. Any other type also requires
 * weatherSymbolsOverride to match true.
 */
package com.evvaro.meteogram;

import java.util.Arrays;

import appset.Message2;

public final class WeatherSymbolsCondition implements Condition {
    public final int type;
    public final Message2 host;

    public WeatherSymbolsCondition(Message2 message2, int i) {
        this.type = i;
        this.host = message2;
    }

    @Override // com.evvaro.meteogram.Condition
    public final boolean test() {
        switch (this.type) {
            case 0:
                Message2 message2 = this.host;
                String defaultString = SettingsHelper.getDefaultString(((SettingsSection) message2.section).context, "weatherSymbolsSet");
                // For example, if the array holds only a and b, a current set named c makes this
                // true, and a set named a makes it false.
                return !Arrays.asList((String[]) message2.values).contains(defaultString);
            default:
                Message2 message22 = this.host;
                String defaultString2 = SettingsHelper.getDefaultString(((SettingsSection) message22.section).context, "weatherSymbolsSet");
                return !Arrays.asList((String[]) message22.values).contains(defaultString2) && SettingsHelper.matchesSetting(((SettingsSection) message22.section).context, "weatherSymbolsOverride", "true");
        }
    }
}
