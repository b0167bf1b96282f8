/*
 * Decides one visibility rule for the time-range settings owned by a TimeRangeHolder, with the
 * mode choosing the rule. Each rule returns true only when MeteogramUtils.isEntitled is false.
 * Mode 0 is true when time machine is on. Mode 1 is true when days-full is on and time machine is
 * off. Other modes are true when the hours value is negative with both time machine and days-full
 * off. Every mode reads the same settings in the same order before deciding.
 */
package com.evvaro.meteogram;

import android.content.Context;

public final class TimeRangeCondition implements Condition {
    public final int mode;
    public final TimeRangeHolder owner;

    public TimeRangeCondition(TimeRangeHolder timeRangeHolder, int i) {
        this.mode = i;
        this.owner = timeRangeHolder;
    }

    @Override // com.evvaro.meteogram.Condition
    public final boolean test() {
        switch (this.mode) {
            case 0: {
                TimeRangeHolder holder = this.owner;
                // Hours and days are parsed from their stored strings. Only the first element
                // counts, and a null parse gives 0.
                Float[] hours = MeteogramUtils.parseFloatArray(SettingsHelper.getDefaultString(((SettingsSection) holder.section).context, "timeRangeHours"));
                boolean result = false;
                float hoursValue = hours == null ? 0.0f : hours[0].floatValue();
                SettingsSection settingsSection = (SettingsSection) holder.section;
                Float[] days = MeteogramUtils.parseFloatArray(SettingsHelper.getDefaultString(settingsSection.context, "timeRangeDays"));
                float daysValue = days == null ? 0.0f : days[0].floatValue();
                Context context = settingsSection.context;
                boolean daysFull = SettingsHelper.matchesSetting(context, "daysFull", "true");
                MeteogramWidget.isConfigured(context, settingsSection.mode);
                SettingsHelper.matchesSetting(context, "timeRangeAutoScale", "true");
                boolean timeMachine = SettingsHelper.matchesSetting(context, "timeMachine", "true");
                SettingsHelper.matchesSetting(context, "timeRangeExtended", "true");
                // fullDays is 1 only when time machine is off and days-full is on. With time
                // machine on, it is always 0.
                int fullDays = !timeMachine && daysFull ? 1 : 0;
                if (!daysFull) {
                    int hoursSign = hoursValue > 0.0f ? 1 : hoursValue == 0.0f ? 0 : -1;
                }
                // Since time machine on forces fullDays to 0, this reduces to time machine on and
                // not entitled. isEntitled is evaluated last and only when the earlier terms hold.
                return timeMachine && fullDays == 0 && !MeteogramUtils.isEntitled(settingsSection.context, true, true) ? true : result;
            }
            case 1: {
                TimeRangeHolder holder = this.owner;
                Float[] hours = MeteogramUtils.parseFloatArray(SettingsHelper.getDefaultString(((SettingsSection) holder.section).context, "timeRangeHours"));
                boolean result = false;
                float hoursValue = hours == null ? 0.0f : hours[0].floatValue();
                SettingsSection settingsSection = (SettingsSection) holder.section;
                Float[] days = MeteogramUtils.parseFloatArray(SettingsHelper.getDefaultString(settingsSection.context, "timeRangeDays"));
                float daysValue = days == null ? 0.0f : days[0].floatValue();
                Context context = settingsSection.context;
                boolean daysFull = SettingsHelper.matchesSetting(context, "daysFull", "true");
                MeteogramWidget.isConfigured(context, settingsSection.mode);
                SettingsHelper.matchesSetting(context, "timeRangeAutoScale", "true");
                boolean timeMachine = SettingsHelper.matchesSetting(context, "timeMachine", "true");
                SettingsHelper.matchesSetting(context, "timeRangeExtended", "true");
                int fullDays = !timeMachine && daysFull ? 1 : 0;
                if (!daysFull) {
                    int hoursSign = hoursValue > 0.0f ? 1 : hoursValue == 0.0f ? 0 : -1;
                }
                // fullDays being non-zero already implies time machine is off. So this is true
                // exactly for days-full on, time machine off, and not entitled.
                return fullDays != 0 && !timeMachine && !MeteogramUtils.isEntitled(settingsSection.context, true, true) ? true : result;
            }
            default: {
                TimeRangeHolder holder = this.owner;
                Float[] hours = MeteogramUtils.parseFloatArray(SettingsHelper.getDefaultString(((SettingsSection) holder.section).context, "timeRangeHours"));
                boolean result = false;
                float hoursValue;
                if (hours == null) {
                    hoursValue = 0.0f;
                } else {
                    // The Float is auto-unboxed to float.
                    hoursValue = hours[0];
                }
                SettingsSection settingsSection = (SettingsSection) holder.section;
                Float[] days = MeteogramUtils.parseFloatArray(SettingsHelper.getDefaultString(settingsSection.context, "timeRangeDays"));
                float daysValue = days == null ? 0.0f : days[0].floatValue();
                Context context = settingsSection.context;
                boolean daysFull = SettingsHelper.matchesSetting(context, "daysFull", "true");
                MeteogramWidget.isConfigured(context, settingsSection.mode);
                SettingsHelper.matchesSetting(context, "timeRangeAutoScale", "true");
                boolean timeMachine = SettingsHelper.matchesSetting(context, "timeMachine", "true");
                SettingsHelper.matchesSetting(context, "timeRangeExtended", "true");
                int fullDays = !timeMachine && daysFull ? 1 : 0;
                if (!daysFull) {
                    int hoursSign = hoursValue > 0.0f ? 1 : hoursValue == 0.0f ? 0 : -1;
                }
                // For example, hours "-6" parses to -6.0. With time machine and days-full off and
                // no entitlement, this returns true. Hours 0, or a null parse, returns false.
                return hoursValue < 0.0f && !timeMachine && fullDays == 0 && !MeteogramUtils.isEntitled(settingsSection.context, true, true) ? true : result;
            }
        }
    }
}
