/*
 * Each call of test reads the current settings through the SettingsSection held in holder.source
 * and returns whether the condition chosen by variant holds, so the answer follows setting
 * changes. Most variants pair a gate setting (theme equal to custom, or backgroundPlot equal to
 * true) with a colour count (backgroundColors or backgroundPlotColors being one, two or three).
 * Variants 7 and 8 instead require the provider listener's test, gated by API level 31 or by the
 * cornerRadiusOverride setting. Inside each branch, only which case label matches decides the
 * result.
 */
package com.evvaro.meteogram;

import android.os.Build;

import app.signals.SignalBuilder;

/**
 * Condition on the theme, background plot or corner radius settings; the variant picks which one.
 */
public final class ThemeSettingCheck implements Condition {

    /**
     * Fixed at construction; values 0 to 12 pick a case, and any other value takes the default
     * branch, which behaves like variant 1.
     */
    public final int variant;
    /**
     * Its source must be a SettingsSection, since every variant casts it to reach context,
     * activity or providerListener; any other object makes that cast throw ClassCastException.
     */
    public final SignalBuilder holder;

    @Override
    public final boolean test() {
        // Stays false unless a matching label sets it, so an unlisted or unmatched colour value
        // yields false in the variants that use this flag.
        boolean result = false;
        switch (this.variant) {
            case 0:
                // Variant 0 is true only when theme is custom and backgroundColors is two or
                // three; custom with one gives false.
                SettingsSection settingsSection = (SettingsSection) this.holder.source;
                String defaultString = SettingsHelper.getDefaultString(settingsSection.context, "theme");
                if (defaultString.equals("custom")) {
                    String defaultString2 = SettingsHelper.getDefaultString(
                            settingsSection.context, "backgroundColors");
                    switch (defaultString2) {
                        case "one":
                            settingsSection.activity.getString(R.string.range1);
                            break;
                        case "two":
                            settingsSection.activity.getString(R.string.range2);
                            result = true;
                            break;
                        case "three":
                            settingsSection.activity.getString(R.string.range2);
                            result = true;
                            break;
                    }
                }
                return result;

            // Variant 1 is true whenever theme is custom, whatever backgroundColors holds; the
            // inner switch never changes the answer, so custom with one still gives true.
            case 1:
                SettingsSection settingsSection2 = (SettingsSection) this.holder.source;
                if (SettingsHelper.getDefaultString(settingsSection2.context, "theme").equals("custom")) {
                    switch (SettingsHelper.getDefaultString(settingsSection2.context, "backgroundColors")) {
                        case "one":
                            settingsSection2.activity.getString(R.string.range1);
                            break;
                        case "two":
                            settingsSection2.activity.getString(R.string.range2);
                            break;
                        case "three":
                            settingsSection2.activity.getString(R.string.range2);
                            break;
                    }
                    return true;
                }
                return false;

            // Variant 2 behaves exactly like variant 1.
            case 2:
                SettingsSection settingsSection3 = (SettingsSection) this.holder.source;
                if (SettingsHelper.getDefaultString(settingsSection3.context, "theme").equals("custom")) {
                    switch (SettingsHelper.getDefaultString(settingsSection3.context, "backgroundColors")) {
                        case "one":
                            settingsSection3.activity.getString(R.string.range1);
                            break;
                        case "two":
                            settingsSection3.activity.getString(R.string.range2);
                            break;
                        case "three":
                            settingsSection3.activity.getString(R.string.range2);
                            break;
                    }
                    return true;
                }
                return false;

            // Variant 3 is true only when backgroundPlot is "true" and backgroundPlotColors is two
            // or three; a plot set to one colour gives false.
            case 3:
                SettingsSection settingsSection4 = (SettingsSection) this.holder.source;
                String defaultString3 = SettingsHelper.getDefaultString(
                        settingsSection4.context, "backgroundPlot");
                if (defaultString3.equals("true")) {
                    switch (SettingsHelper.getDefaultString(settingsSection4.context, "backgroundPlotColors")) {
                        case "one":
                            settingsSection4.activity.getString(R.string.range1);
                            break;
                        case "two":
                            settingsSection4.activity.getString(R.string.range2);
                            result = true;
                            break;
                        case "three":
                            settingsSection4.activity.getString(R.string.range2);
                            result = true;
                            break;
                    }
                }
                return result;

            // Variant 4 behaves exactly like variant 3.
            case 4:
                SettingsSection settingsSection5 = (SettingsSection) this.holder.source;
                if (SettingsHelper.getDefaultString(settingsSection5.context, "backgroundPlot").equals("true")) {
                    switch (SettingsHelper.getDefaultString(settingsSection5.context, "backgroundPlotColors")) {
                        case "one":
                            settingsSection5.activity.getString(R.string.range1);
                            break;
                        case "two":
                            settingsSection5.activity.getString(R.string.range2);
                            result = true;
                            break;
                        case "three":
                            settingsSection5.activity.getString(R.string.range2);
                            result = true;
                            break;
                    }
                }
                return result;

            // Variant 5 needs backgroundPlot "true" and three plot colours; two colours give false
            // here, unlike variants 3 and 4.
            case 5:
                SettingsSection settingsSection6 = (SettingsSection) this.holder.source;
                if (SettingsHelper.getDefaultString(settingsSection6.context, "backgroundPlot").equals("true")) {
                    switch (SettingsHelper.getDefaultString(settingsSection6.context, "backgroundPlotColors")) {
                        case "one":
                            settingsSection6.activity.getString(R.string.range1);
                            break;
                        case "two":
                            settingsSection6.activity.getString(R.string.range2);
                            break;
                        case "three":
                            settingsSection6.activity.getString(R.string.range2);
                            result = true;
                            break;
                    }
                }
                return result;

            // Variant 6 is true whenever backgroundPlot is "true", for any plot colour count.
            case 6:
                SettingsSection settingsSection7 = (SettingsSection) this.holder.source;
                if (SettingsHelper.getDefaultString(settingsSection7.context, "backgroundPlot").equals("true")) {
                    switch (SettingsHelper.getDefaultString(settingsSection7.context, "backgroundPlotColors")) {
                        case "one":
                            settingsSection7.activity.getString(R.string.range1);
                            break;
                        case "two":
                            settingsSection7.activity.getString(R.string.range2);
                            break;
                        case "three":
                            settingsSection7.activity.getString(R.string.range2);
                            break;
                    }
                    return true;
                }
                return false;

            // Variant 7 is false below API 31, and on API 31 or higher the provider listener's
            // test decides; on API 30 it returns false without calling the listener.
            case 7:
                return Build.VERSION.SDK_INT < 31 ? false : !((SettingsSection) this.holder.source).providerListener.test() ? false : true;

            // Variant 8 needs cornerRadiusOverride to match "true", and only then consults the
            // provider listener.
            case 8:
                SettingsSection settingsSection8 = (SettingsSection) this.holder.source;
                // If cornerRadiusOverride does not match "true", the result is false without
                // calling the listener's test.
                return !SettingsHelper.matchesSetting(settingsSection8.context, "cornerRadiusOverride", "true") ? false : !settingsSection8.providerListener.test() ? false : true;

            // Variant 9 behaves exactly like variant 0: custom theme with two or three background
            // colours.
            case 9:
                SettingsSection settingsSection9 = (SettingsSection) this.holder.source;
                String defaultString4 = SettingsHelper.getDefaultString(
                        settingsSection9.context, "theme");
                if (defaultString4.equals("custom")) {
                    String defaultString5 = SettingsHelper.getDefaultString(
                            settingsSection9.context, "backgroundColors");
                    switch (defaultString5) {
                        case "one":
                            settingsSection9.activity.getString(R.string.range1);
                            break;
                        case "two":
                            settingsSection9.activity.getString(R.string.range2);
                            result = true;
                            break;
                        case "three":
                            settingsSection9.activity.getString(R.string.range2);
                            result = true;
                            break;
                    }
                }
                return result;

            // Variant 10 is true only for a custom theme with three background colours; two
            // colours give false, unlike variants 0 and 9.
            case 10:
                SettingsSection settingsSection10 = (SettingsSection) this.holder.source;
                if (SettingsHelper.getDefaultString(settingsSection10.context, "theme").equals("custom")) {
                    switch (SettingsHelper.getDefaultString(settingsSection10.context, "backgroundColors")) {
                        case "one":
                            settingsSection10.activity.getString(R.string.range1);
                            break;
                        case "two":
                            settingsSection10.activity.getString(R.string.range2);
                            break;
                        case "three":
                            settingsSection10.activity.getString(R.string.range2);
                            result = true;
                            break;
                    }
                }
                return result;

            // Variant 11 behaves exactly like variant 1.
            case 11:
                SettingsSection settingsSection11 = (SettingsSection) this.holder.source;
                if (SettingsHelper.getDefaultString(settingsSection11.context, "theme").equals("custom")) {
                    switch (SettingsHelper.getDefaultString(settingsSection11.context, "backgroundColors")) {
                        case "one":
                            settingsSection11.activity.getString(R.string.range1);
                            break;
                        case "two":
                            settingsSection11.activity.getString(R.string.range2);
                            break;
                        case "three":
                            settingsSection11.activity.getString(R.string.range2);
                            break;
                    }
                    return true;
                }
                return false;

            // Variant 12 behaves exactly like variant 1.
            case 12:
                SettingsSection settingsSection12 = (SettingsSection) this.holder.source;
                if (SettingsHelper.getDefaultString(settingsSection12.context, "theme").equals("custom")) {
                    switch (SettingsHelper.getDefaultString(settingsSection12.context, "backgroundColors")) {
                        case "one":
                            settingsSection12.activity.getString(R.string.range1);
                            break;
                        case "two":
                            settingsSection12.activity.getString(R.string.range2);
                            break;
                        case "three":
                            settingsSection12.activity.getString(R.string.range2);
                            break;
                    }
                    return true;
                }
                return false;

            // Any other variant, including negative ones, behaves like variant 1: true whenever
            // theme is custom.
            default:
                SettingsSection settingsSection13 = (SettingsSection) this.holder.source;
                if (SettingsHelper.getDefaultString(settingsSection13.context, "theme").equals("custom")) {
                    switch (SettingsHelper.getDefaultString(settingsSection13.context, "backgroundColors")) {
                        case "one":
                            settingsSection13.activity.getString(R.string.range1);
                            break;
                        case "two":
                            settingsSection13.activity.getString(R.string.range2);
                            break;
                        case "three":
                            settingsSection13.activity.getString(R.string.range2);
                            break;
                    }
                    return true;
                }
                return false;
        }
    }

    /**
     * The first argument supplies the SettingsSection through its source field; the second selects
     * which condition test evaluates.
     */
    public ThemeSettingCheck(final SignalBuilder weatherData, final int n) {
        this.variant = n;
        this.holder = weatherData;
    }
}
