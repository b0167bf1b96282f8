/*
 * Builds, on each getValues call, the map from a settings section's row keys to the objects that
 * bind, build or gate those rows. The kind given at construction picks which set of keys is added.
 * Entries are put on top of the map the section itself creates, so a key added here replaces any
 * entry of the same name.
 */
package com.evvaro.meteogram;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;

/**
 * The row providers of the "generalSettings" (kind 0) and "timeSettings" (kind 1) sections.
 */
public final class TimeRangeHolder implements HashMapProvider {
    /**
     * Only 0 selects the general rows; any other value, not just 1, selects the time rows.
     */
    public final int kind;
    /**
     * Held as Object, but the constructor only accepts a SettingsSection, so the cast in getValues
     * holds.
     */
    public final Object section;
    /** The auto-scale row's condition: the time range is set in hours and no time machine runs. */
    public final Object timeRangeCheck;

    public TimeRangeHolder(SettingsSection section, int kind) {
        this.kind = kind;
        this.section = section;
        this.timeRangeCheck = new TimeRangeCheck(this, 7);
    }

    @Override
    public HashMap getValues() {
        SettingsSection section = (SettingsSection) this.section;
        Context context = section.context;
        HashMap map = section.createSectionMap();
        if (kind == 0) {
            map.put("sectionFilter", new SettingsItemBinder(this, 0));
            map.put("sectionOrderReset", new SettingsItemBinder(this, 1));
            map.put("accountName", new SettingsItemBinder(this, 2));
            map.put("appTheme", new SettingsItemBinder(this, 3));
            map.put("appLocale", new SettingsItemBinder(this, 4));
            map.put("livePreview", new SettingsItemBinder(this, 5));
            map.put("previewButton", new SettingsItemBinder(this, 6));
            map.put("useSystemColors", new SettingsItemFactory(this, 0));
            map.put("notifications", new SettingsListItem(section, new NotificationsCondition(section),
                    Collections.singletonList("dummy_affects")));
            map.put("notificationsAlerts", new SettingsItemFactory(this, 2));
            map.put("notificationsRain", new SettingsItemFactory(this, 3));
            // updateInterval and widgetSleep share the section's default listener instead of
            // getting a handler of their own.
            map.put("updateInterval", section.defaultListener);
            map.put("widgetSleep", section.defaultListener);
            map.put("widgetSleepInfo", new SettingsItemFactory(this, 5));
        } else {
            map.put("timeMachine", new SettingsListItem(section, new TimeRangeCondition(this, 0),
                    Collections.singletonList("dummy_affects")));
            map.put("timeMachineDate", new ItemListBinder(this, 0));
            map.put("daysFull", new SettingsListItem(section, new TimeRangeCondition(this, 1),
                    Collections.singletonList("dummy_affects")));
            map.put("timeRangeDays", new ItemListProvider(new TimeRangeCheck(this, 3)));
            // The hours row is shown only under a condition list with a single TimeRangeCheck
            // built with 7, the same check as the auto-scale condition field.
            map.put("timeRangeHours", new ConfigRowSpec(Collections.singletonList((Condition) new TimeRangeCheck(this, 7))));
            map.put("timeRangeAutoScale", new ItemListBinder(this, 1));
            map.put("timeRangeExtended", new ItemListProvider(new TimeRangeCheck(this, 6)));
            map.put("timeRangeUpgrade", new ConfigRowSpec(section, new TimeRangeCondition(this, 2), 4));
            // The matcher compares the stored timeAxisLabelsTop preference with the string "true",
            // so this row depends on another row's saved value.
            map.put("timeAxisLabelsTopUseFormat", new ConfigRowSpec(this,
                    new PreferenceMatcher(context, "timeAxisLabelsTop", "true"), 2));
        }
        return map;
    }
}
