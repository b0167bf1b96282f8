/*
 * Decides whether a settings row should be visible; the kind given at construction chooses how
 * owner is cast and which preferences are read. Kinds 0 and 1 repeat SubtitleBinding's
 * colour-range checks, and kinds 2 and 4 depend on MeteogramUtils.isEntitled. Kind 3 depends on
 * the cloud layer type and kind 5 on "timeMachine". The default kind passes when
 * MeteogramUtils.hasCredits accepts either of two resolved providers with either flag. The result
 * is false unless a branch sets it.
 */
package com.evvaro.meteogram;

import android.content.Context;

import app.chart.ChartSettingsProvider;
import app.core.WorkDependencies;
import app.signals.SignalBuilder;

public final class VisibilityCondition implements Condition {
    /**
     * The expected owner type by kind is: 0 and 1, SubtitleBinding; 2, ChartSettingsProvider; 3
     * and 5, ItemListBinder; 4, ItemListProvider; any other, InfoRowItem.
     */
    public final Object owner;
    public final int kind;

    public VisibilityCondition(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final boolean test() {
        boolean result = false;
        Object owner = this.owner;
        switch (this.kind) {
            case 0:
                SubtitleBinding binding = (SubtitleBinding) owner;
                SignalBuilder signal = binding.owner;
                // Example: theme "custom" with backgroundColors "two" gives true; any other theme,
                // or a colour value outside one, two and three, gives false.
                if (SettingsHelper.getDefaultString(((SettingsSection) signal.source).context, "theme").equals("custom")) {
                    SettingsSection section = (SettingsSection) signal.source;
                    String key = SettingsHelper.getDefaultString(section.context, "backgroundColors");
                    Context context = section.activity;
                    switch (key) {
                        case "one":
                            context.getString(R.string.range1);
                            result = true;
                            break;
                        case "two":
                            context.getString(R.string.range2);
                            result = true;
                            break;
                        case "three":
                            context.getString(R.string.range2);
                            result = true;
                            break;
                    }
                }
                break;
            case 1:
                SignalBuilder signal_3 = ((SubtitleBinding) owner).owner;
                // Same rule as kind 0, but gated by backgroundPlot being "true" and keyed by
                // backgroundPlotColors.
                if (SettingsHelper.getDefaultString(((SettingsSection) signal_3.source).context, "backgroundPlot").equals("true")) {
                    SettingsSection section = (SettingsSection) signal_3.source;
                    String key = SettingsHelper.getDefaultString(section.context, "backgroundPlotColors");
                    Context context = section.activity;
                    switch (key) {
                        case "one":
                            context.getString(R.string.range1);
                            result = true;
                            break;
                        case "two":
                            context.getString(R.string.range2);
                            result = true;
                            break;
                        case "three":
                            context.getString(R.string.range2);
                            result = true;
                            break;
                    }
                }
                break;
            case 2:
                SettingsSection section_3 = (SettingsSection) ((ChartSettingsProvider) owner).versionTag;
                Context context_3 = section_3.context;
                // Visible only when isEntitled returns false for this context with both flags
                // true.
                result = !MeteogramUtils.isEntitled(context_3, true, true);
                break;
            case 3:
                ItemListBinder binder_4 = (ItemListBinder) owner;
                ChartSettings settings = (ChartSettings) binder_4.owner;
                // Only the "cloudLayers" section depends on cloudLayersType being "line"; every
                // other section is visible.
                if (settings.helper.sectionKey.equals("cloudLayers")) {
                    result = SettingsHelper.matchesSetting(settings.helper.context, "cloudLayersType", "line");
                } else {
                    result = true;
                }
                break;
            case 4:
                WorkDependencies deps = (WorkDependencies) ((ItemListProvider) owner).value;
                // Both conditions are needed: headerSunriseSet must be "true" and the user must
                // not be entitled.
                if (SettingsHelper.matchesSetting(((SettingsSection) deps.preferences).context, "headerSunriseSet", "true")) {
                    if (!MeteogramUtils.isEntitled(((SettingsSection) deps.preferences).context, true, true)) {
                        result = true;
                    }
                }
                break;
            case 5:
                ItemListBinder binder = (ItemListBinder) owner;
                TimeRangeHolder range = (TimeRangeHolder) binder.owner;
                SettingsSection section2 = (SettingsSection) range.section;
                Context context2 = section2.context;
                String defaultString = SettingsHelper.getDefaultString(context2, "timeRangeHours");
                Float[] hours = MeteogramUtils.parseFloatArray(defaultString);
                float hoursVal = hours != null ? hours[0] : 0.0f;
                SettingsSection section_2 = (SettingsSection) range.section;
                Context cx = section_2.context;
                String str = SettingsHelper.getDefaultString(section_2.context, "timeRangeDays");
                Float[] days = MeteogramUtils.parseFloatArray(str);
                float daysVal = days == null ? 0.0f : days[0];
                String value = "true";
                boolean daysFull = SettingsHelper.matchesSetting(cx, "daysFull", value);
                boolean unlocked = MeteogramWidget.isConfigured(cx, section_2.mode);
                boolean unused2 = SettingsHelper.matchesSetting(cx, "timeRangeAutoScale", value);
                if (daysFull) {
                    int sign = daysVal < 0.0f ? -1 : daysVal == 0.0f ? 0 : 1;
                }
                boolean timeMachine = SettingsHelper.matchesSetting(cx, "timeMachine", value);
                SettingsHelper.matchesSetting(cx, "timeRangeExtended", value);
                // The result is whether "timeMachine" matches "true".
                result = timeMachine;
                break;
            default:
                InfoRowItem item = (InfoRowItem) owner;
                SettingsSection section_4 = item.owner;
                String labelKeyOne = SettingsHelper.getDefaultString(section_4.context, item.labelKeyOne);
                String first;
                // Resolve providers
                if (labelKeyOne.equals("global")) {
                    first = SettingsHelper.getDefaultString(section_4.context, "provider");
                } else if (labelKeyOne.equals("globalB")) {
                    first = SettingsHelper.getDefaultString(section_4.context, "providerB");
                } else {
                    first = labelKeyOne;
                }
                // Check credits
                ConfigureActivity configureActivity_4 = section_4.activity;
                boolean creditsShown = MeteogramUtils.hasCredits(configureActivity_4, first, true);
                boolean rawDataShown = MeteogramUtils.hasCredits(configureActivity_4, first, false);

                boolean creditsholdsData = creditsShown || rawDataShown;
                boolean visible = creditsholdsData;
                // The second label is read only when the first provider passes neither credits
                // check. Example: if the first fails both and the second passes one, the row is
                // visible.
                if (!creditsholdsData) {
                    String second;
                    String labelKeyTwo = SettingsHelper.getDefaultString(section_4.context, item.labelKeyTwo);
                    if (labelKeyTwo.equals("global")) {
                        second = SettingsHelper.getDefaultString(section_4.context, "provider");
                    } else if (labelKeyTwo.equals("globalB")) {
                        second = SettingsHelper.getDefaultString(section_4.context, "providerB");
                    } else {
                        second = labelKeyTwo;
                    }
                    boolean creditsShown2 = MeteogramUtils.hasCredits(configureActivity_4, second, true);
                    boolean rawDataShown2 = MeteogramUtils.hasCredits(configureActivity_4, second, false);

                    if (creditsShown2 || rawDataShown2) {
                        visible = true;
                    }
                }
                result = visible;
                break;
        }
        return result;
    }
}
