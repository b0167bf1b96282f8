package com.evvaro.meteogram;

import android.content.Context;

/**
 * A paid feature switched on by a user who is not entitled to it: the row is highlighted and its
 * upgrade row shown. Kind 3 is the header's alerts (headerAlerts), kind 4 the second forecast
 * series (providerMulti), kind 5 the weather bar's (weatherBarProviderMulti). The owner is the
 * section provider that made it.
 */
public final class SettingCondition implements Condition {
    public final Object owner;
    public final int kind;

    public SettingCondition(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public boolean test() {
        Context context = MyApplication.getInstance();
        String key = kind == 3 ? "headerAlerts" : kind == 4 ? "providerMulti" : "weatherBarProviderMulti";
        return SettingsHelper.matchesSetting(context, key, "true") && !MeteogramUtils.isEntitled(context, true, true);
    }
}
