/*
 * Tests which weather providers the settings name, for the section held in holder.versionTag,
 * which must be a SettingsSection. Modes 0 and 1 each ask whether the provider or providerB slot
 * holds one fixed provider value. Mode 2 asks whether either slot holds either of those two
 * values. Any other mode asks whether multi-provider is off and the provider function is custom.
 */
package com.evvaro.meteogram;

import android.content.Context;

import app.chart.ChartSettingsProvider;

public final class ProviderCheck implements Condition {
    public final int mode;
    public final ChartSettingsProvider holder;

    public ProviderCheck(ChartSettingsProvider holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final boolean test() {
        // Every case reads the settings afresh, so the answer follows any saved change without
        // rebuilding the check.
        switch (mode) {
            case 0: {
                SettingsSection section = (SettingsSection) holder.versionTag;
                return SettingsHelper.matchesSetting(section.context, "provider", "knmi.nl")
                        || SettingsHelper.matchesSetting(section.context, "providerB", "knmi.nl");
            }
            case 1: {
                SettingsSection section = (SettingsSection) holder.versionTag;
                if ((SettingsHelper.matchesSetting(section.context, "provider", "pirateweather.net"))
                        || (SettingsHelper.matchesSetting(section.context, "providerB", "pirateweather.net"))) {
                    return true;
                }
                return false;
            }
            case 2: {
                SettingsSection section = (SettingsSection) holder.versionTag;
                // Mode 2 is mode 0 or mode 1: provider set to the first value returns true at
                // once; otherwise the result is false only when providerB is not that value and
                // neither slot holds the second.
                if (!SettingsHelper.matchesSetting(section.context, "provider", "knmi.nl")) {
                    Context context = section.context;
                    if (!SettingsHelper.matchesSetting(context, "providerB", "knmi.nl")
                            && !SettingsHelper.matchesSetting(context, "provider", "pirateweather.net")
                            && !SettingsHelper.matchesSetting(context, "providerB", "pirateweather.net")) {
                        return false;
                    }
                }
                return true;
            }
            // Covers mode 3 and every other value, negative ones included.
            default: {
                SettingsSection section = (SettingsSection) holder.versionTag;
                return SettingsHelper.matchesSetting(section.context, "providerMulti", "false")
                        && SettingsHelper.matchesSetting(section.context, "providerFunction", "custom");
            }
        }
    }
}
