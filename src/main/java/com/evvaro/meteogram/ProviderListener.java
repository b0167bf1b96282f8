package com.evvaro.meteogram;

/**
 * A section's own conditions. Kind 0 holds while the screen edits a widget rather than the app's
 * own settings, kind 1 while it was opened from a widget, kind 2 while the section's second
 * forecast series (sectionKey + "ProviderMulti") is on for a user who is not entitled to it.
 */
public final class ProviderListener implements Condition {
    public final SettingsSection section;
    public final int kind;

    public ProviderListener(SettingsSection section, int kind) {
        this.section = section;
        this.kind = kind;
    }

    @Override
    public boolean test() {
        switch (kind) {
            case 0:
                return !MeteogramUtils.isDefaultWidgetId(section.mode);
            case 1:
                return section.enabled;
            default:
                return SettingsHelper.matchesSetting(section.context, section.sectionKey + "ProviderMulti", "true")
                        && !MeteogramUtils.isEntitled(section.context, true, true);
        }
    }
}
