package com.evvaro.meteogram;

/**
 * Notifications switched on by a user who is not entitled to them: the notifications row is
 * highlighted.
 */
public final class NotificationsCondition implements Condition {
    public final SettingsSection section;

    public NotificationsCondition(SettingsSection section) {
        this.section = section;
    }

    @Override
    public boolean test() {
        return SettingsHelper.matchesSetting(section.context, "notifications", "true")
                && !MeteogramUtils.isEntitled(section.context, true, true);
    }
}
