/*
 * Answers one yes-or-no question about the widget's time range, chosen by mode. Every call reads
 * the hours and days lists and the days-mode, time machine and extended-range flags afresh, so the
 * answer follows any saved change. Only the first value of each list is used, and a list that
 * fails to parse counts as 0.
 */
package com.evvaro.meteogram;

import android.content.Context;

public final class TimeRangeCheck implements Condition {
    /**
     * Cases 0 to 7 each have their own rule; any other value, negative ones included, falls to the
     * default case.
     */
    public final int mode;
    public final TimeRangeHolder holder;

    public TimeRangeCheck(TimeRangeHolder holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    // Every case reads the same time range settings; only the combination returned differs.
    @Override
    public final boolean test() {
        switch (mode) {
            case 0: {
                // holder.section must hold a SettingsSection, or the cast throws
                // ClassCastException.
                SettingsSection section = (SettingsSection) holder.section;
                // Only index 0 of a parsed list is read, so a non-null result must have at least
                // one element; in this case the hours value plays no part in the result.
                Float[] hoursList = MeteogramUtils.parseFloatArray(SettingsHelper.getDefaultString(section.context, "timeRangeHours"));
                float hoursFloat;
                if (hoursList != null) {
                    hoursFloat = hoursList[0];
                }
                Context context = section.context;
                Float[] daysList = MeteogramUtils.parseFloatArray(SettingsHelper.getDefaultString(context, "timeRangeDays"));
                float daysFloat = daysList == null ? 0.0f : daysList[0];
                // daysFull true selects days mode; any other stored value means hours mode, in
                // this case and every case below.
                boolean daysMode = SettingsHelper.matchesSetting(context, "daysFull", "true");
                MeteogramWidget.isConfigured(context, section.mode);
                SettingsHelper.matchesSetting(context, "timeRangeAutoScale", "true");
                if (daysMode) {
                    int daysComparison = Float.compare(daysFloat, 0.0f);
                }
                boolean enableTimeMachine = SettingsHelper.matchesSetting(context, "timeMachine", "true");
                SettingsHelper.matchesSetting(context, "timeRangeExtended", "true");
                // Mode 0 is true exactly when the time machine setting is true; days mode, the
                // range values and the extended flag do not change it.
                return enableTimeMachine;
            }
            case 1: {
                SettingsSection section = (SettingsSection) holder.section;
                Float[] hoursList = MeteogramUtils.parseFloatArray(SettingsHelper.getDefaultString(section.context, "timeRangeHours"));
                // A null parse result counts as 0 hours, which matters for the check below.
                float hoursFloat = hoursList == null ? 0.0f : hoursList[0];
                Context context = section.context;
                Float[] daysList = MeteogramUtils.parseFloatArray(SettingsHelper.getDefaultString(context, "timeRangeDays"));
                float daysFloat = daysList == null ? 0.0f : daysList[0];
                boolean daysMode = SettingsHelper.matchesSetting(context, "daysFull", "true");
                MeteogramWidget.isConfigured(context, section.mode);
                SettingsHelper.matchesSetting(context, "timeRangeAutoScale", "true");
                SettingsHelper.matchesSetting(context, "timeMachine", "true");
                SettingsHelper.matchesSetting(context, "timeRangeExtended", "true");
                // True in hours mode with a first hours value of exactly 0: daysFull false with
                // hours 0 gives true, hours 24 gives false, and days mode always gives false.
                return !daysMode && hoursFloat == 0.0f;
            }
            case 2: {
                SettingsSection section = (SettingsSection) holder.section;
                Float[] hoursList = MeteogramUtils.parseFloatArray(SettingsHelper.getDefaultString(section.context, "timeRangeHours"));
                float hoursFloat = hoursList == null ? 0.0f : hoursList[0];
                Context context = section.context;
                Float[] daysList = MeteogramUtils.parseFloatArray(SettingsHelper.getDefaultString(context, "timeRangeDays"));
                float daysFloat = daysList == null ? 0.0f : daysList[0];
                boolean daysMode = SettingsHelper.matchesSetting(context, "daysFull", "true");
                MeteogramWidget.isConfigured(context, section.mode);
                SettingsHelper.matchesSetting(context, "timeRangeAutoScale", "true");
                boolean enableTimeMachine = SettingsHelper.matchesSetting(context, "timeMachine", "true");
                SettingsHelper.matchesSetting(context, "timeRangeExtended", "true");
                // True only in hours mode with the time machine off: timeMachine and daysFull both
                // false give true, and either flag true gives false.
                return !enableTimeMachine && !daysMode;
            }
            case 3: {
                SettingsSection section = (SettingsSection) holder.section;
                Float[] hoursList = MeteogramUtils.parseFloatArray(SettingsHelper.getDefaultString(section.context, "timeRangeHours"));
                float hoursFloat = hoursList == null ? 0.0f : hoursList[0];
                Context context = section.context;
                Float[] daysList = MeteogramUtils.parseFloatArray(SettingsHelper.getDefaultString(context, "timeRangeDays"));
                float daysFloat = daysList == null ? 0.0f : daysList[0];
                boolean daysMode = SettingsHelper.matchesSetting(context, "daysFull", "true");
                MeteogramWidget.isConfigured(context, section.mode);
                SettingsHelper.matchesSetting(context, "timeRangeAutoScale", "true");
                boolean enableTimeMachine = SettingsHelper.matchesSetting(context, "timeMachine", "true");
                SettingsHelper.matchesSetting(context, "timeRangeExtended", "true");
                // The days-mode counterpart of mode 2: timeMachine false and daysFull true give
                // true.
                return !enableTimeMachine && daysMode;
            }
            case 4: {
                SettingsSection section = (SettingsSection) holder.section;
                Float[] hoursList = MeteogramUtils.parseFloatArray(SettingsHelper.getDefaultString(section.context, "timeRangeHours"));
                float hoursFloat = hoursList == null ? 0.0f : hoursList[0];
                Context context = section.context;
                Float[] daysList = MeteogramUtils.parseFloatArray(SettingsHelper.getDefaultString(context, "timeRangeDays"));
                float daysFloat = daysList == null ? 0.0f : daysList[0];
                boolean daysMode = SettingsHelper.matchesSetting(context, "daysFull", "true");
                MeteogramWidget.isConfigured(context, section.mode);
                SettingsHelper.matchesSetting(context, "timeRangeAutoScale", "true");
                // In days mode the range is unset when the first days value is 0 or less, a
                // missing list included through its 0 fallback. In hours mode it is unset only
                // below 0, so hours 0 is set and hours -1 is unset.
                boolean rangeUnset = daysMode && daysFloat <= 0.0f || !daysMode && hoursFloat < 0.0f;
                boolean enableTimeMachine = SettingsHelper.matchesSetting(context, "timeMachine", "true");
                SettingsHelper.matchesSetting(context, "timeRangeExtended", "true");
                // Example: timeMachine false, days mode and days 0 give true; the same with days 3
                // gives false; timeMachine true always gives false.
                return !enableTimeMachine && rangeUnset;
            }
            case 5: {
                SettingsSection section = (SettingsSection) holder.section;
                Float[] hoursList = MeteogramUtils.parseFloatArray(SettingsHelper.getDefaultString(section.context, "timeRangeHours"));
                float hoursFloat = hoursList == null ? 0.0f : hoursList[0];
                Context context = section.context;
                Float[] daysList = MeteogramUtils.parseFloatArray(SettingsHelper.getDefaultString(context, "timeRangeDays"));
                float daysFloat = daysList == null ? 0.0f : daysList[0];
                boolean daysMode = SettingsHelper.matchesSetting(context, "daysFull", "true");
                MeteogramWidget.isConfigured(context, section.mode);
                SettingsHelper.matchesSetting(context, "timeRangeAutoScale", "true");
                boolean rangeUnset = daysMode && daysFloat <= 0.0f || !daysMode && hoursFloat < 0.0f;
                boolean enableTimeMachine = SettingsHelper.matchesSetting(context, "timeMachine", "true");
                boolean isExtendedRange = SettingsHelper.matchesSetting(context, "timeRangeExtended", "true");
                // Like mode 4, but the extended-range flag also counts: timeMachine false, days
                // mode, days 3 and timeRangeExtended true give true, where mode 4 gives false.
                return !enableTimeMachine && (rangeUnset || isExtendedRange);
            }
            case 6: {
                SettingsSection section = (SettingsSection) holder.section;
                Float[] hoursList = MeteogramUtils.parseFloatArray(SettingsHelper.getDefaultString(section.context, "timeRangeHours"));
                float hoursFloat;
                if (hoursList != null) {
                    hoursFloat = hoursList[0];
                }
                Context context = section.context;
                Float[] daysList = MeteogramUtils.parseFloatArray(SettingsHelper.getDefaultString(context, "timeRangeDays"));
                float daysFloat = daysList == null ? 0.0f : daysList[0];
                boolean daysMode = SettingsHelper.matchesSetting(context, "daysFull", "true");
                MeteogramWidget.isConfigured(context, section.mode);
                SettingsHelper.matchesSetting(context, "timeRangeAutoScale", "true");
                if (daysMode) {
                    int daysComparison = Float.compare(daysFloat, 0.0f);
                }
                boolean enableTimeMachine = SettingsHelper.matchesSetting(context, "timeMachine", "true");
                SettingsHelper.matchesSetting(context, "timeRangeExtended", "true");
                // The exact negation of mode 0: true whenever the time machine setting is not
                // true.
                return !enableTimeMachine;
            }
            case 7: {
                SettingsSection section = (SettingsSection) holder.section;
                Float[] hoursList = MeteogramUtils.parseFloatArray(SettingsHelper.getDefaultString(section.context, "timeRangeHours"));
                float hoursFloat = hoursList == null ? 0.0f : hoursList[0];
                Context context = section.context;
                Float[] daysList = MeteogramUtils.parseFloatArray(SettingsHelper.getDefaultString(context, "timeRangeDays"));
                float daysFloat = daysList == null ? 0.0f : daysList[0];
                boolean daysMode = SettingsHelper.matchesSetting(context, "daysFull", "true");
                MeteogramWidget.isConfigured(context, section.mode);
                SettingsHelper.matchesSetting(context, "timeRangeAutoScale", "true");
                boolean enableTimeMachine = SettingsHelper.matchesSetting(context, "timeMachine", "true");
                SettingsHelper.matchesSetting(context, "timeRangeExtended", "true");
                if (!daysMode) {
                    int hoursComparison = Float.compare(hoursFloat, 0.0f);
                }
                // Gives the same answer as mode 2, hours mode with the time machine off; the hours
                // comparison above does not enter into it.
                return !daysMode && !enableTimeMachine;
            }
            default: {
                SettingsSection section = (SettingsSection) holder.section;
                Float[] hoursList = MeteogramUtils.parseFloatArray(SettingsHelper.getDefaultString(section.context, "timeRangeHours"));
                float hoursFloat = hoursList == null ? 0.0f : hoursList[0];
                Context context = section.context;
                Float[] daysList = MeteogramUtils.parseFloatArray(SettingsHelper.getDefaultString(context, "timeRangeDays"));
                float daysFloat = daysList == null ? 0.0f : daysList[0];
                boolean daysMode = SettingsHelper.matchesSetting(context, "daysFull", "true");
                MeteogramWidget.isConfigured(context, section.mode);
                SettingsHelper.matchesSetting(context, "timeRangeAutoScale", "true");
                boolean enableTimeMachine = SettingsHelper.matchesSetting(context, "timeMachine", "true");
                SettingsHelper.matchesSetting(context, "timeRangeExtended", "true");
                if (!daysMode) {
                    int hoursComparison = Float.compare(hoursFloat, 0.0f);
                }
                // Adds to the mode 7 rule that shiftStart or shiftEnd must be true. Through &&
                // short-circuiting, the shift settings are read only when hours mode and time
                // machine off already hold. Example: hours mode, time machine off and shiftEnd
                // true give true; with both shift flags false the result is false.
                return !daysMode && !enableTimeMachine
                        && (SettingsHelper.matchesSetting(context, "shiftStart", "true")
                        || SettingsHelper.matchesSetting(context, "shiftEnd", "true"));
            }
        }
    }
}
