package com.evvaro.meteogram;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * Decides whether a settings row is shown; kind picks the rule. Setting keys are the section key
 * plus a suffix, so section "temperature" reads "temperatureScale".
 */
public final class RowVisibilityCheck implements Condition {
    public final int kind;
    public final ChartSettings holder;

    public RowVisibilityCheck(ChartSettings holder, int switchKey) {
        this.kind = switchKey;
        this.holder = holder;
    }

    @Override
    public final boolean test() {
        switch (kind) {
            // Show row if Scale is false
            // Comparison is negated
            case 0: {
                return !SettingsHelper.matchesSetting(holder.helper.context,
                        holder.helper.sectionKey + "Scale", "true");
            }
            // Show row if Scale is true, or Bars are true
            case 1: {
                Context context = holder.helper.context;
                boolean barsEnabled = SettingsHelper.matchesSetting(context, holder.helper.sectionKey + "Bar", "true");
                boolean scaleEnabled = SettingsHelper.matchesSetting(context, holder.helper.sectionKey + "Scale", "true");
                return barsEnabled || scaleEnabled;
            }
            // Show row if "Bar Placement" is set to "Plot", and "Bars" has been chosen
            case 2: {
                Context context = holder.helper.context;
                boolean barsEnabled = SettingsHelper.matchesSetting(context, holder.helper.sectionKey + "Bar", "true");
                boolean barsPlaced = SettingsHelper.matchesSetting(context, holder.helper.sectionKey + "BarPlacement", "plot");
                return barsEnabled && barsPlaced;
            }
            // Show row if "Min/Max Labels" is enabled
            // Or "Labels Now" is enabled
            case 3: {
                Context context = holder.helper.context;
                boolean alsoLabelledAsMinMax = SettingsHelper.matchesSetting(context, holder.helper.sectionKey + "MinMaxLabels", "true");
                boolean allHighsAllLows = SettingsHelper.matchesSetting(context, holder.helper.sectionKey + "LabelsNow", "true");
                return alsoLabelledAsMinMax || allHighsAllLows;
            }
            // Show row if 'Scale' is disabled, with extra conditions for some series
            case 4: {
                Context context = holder.helper.context;
                boolean scale = SettingsHelper.matchesSetting(context, holder.helper.sectionKey + "Scale", "true");
                if (!scale) {
                    switch (holder.helper.sectionKey) {
                        // These series use day/night colors
                        case "clearness":
                        case "cloudiness": {
                            // True when DayNight is "false", so the row shows only with day/night
                            // colouring turned off.
                            boolean colorDayNight = SettingsHelper.matchesSetting(context, holder.helper.sectionKey + "DayNight", "false");
                            return colorDayNight;

                        }
                        // Precipitation series has additional conditions
                        case "precipitation": {
                            // Uses the fixed key "precipitationWeatherBarColors", not one built
                            // from the section key.
                            boolean weatherSymbolColors = SettingsHelper.matchesSetting(context, "precipitationWeatherBarColors", "false");
                            boolean seriesPlot = SettingsHelper.matchesSetting(context, holder.helper.sectionKey + "SeriesType", "line");
                            return weatherSymbolColors && seriesPlot;
                        }
                        case "precipitationSnow": {
                            boolean snowPlot = SettingsHelper.matchesSetting(context, holder.helper.sectionKey + "SeriesType", "line");
                            return snowPlot;
                        }
                        // All other series
                        default: {
                            return true;
                        }
                    }
                } else {
                    // Scale turned on hides the row for every series.
                    return false;
                }
            }
            // Show row if series is precipitation, weather bar colors are off, series is 'expected' and 'Scale' is off
            // Show row if 'Scale' is disabled and when series is not precipitation
            case 5: {
                Context context = holder.helper.context;
                // Precipitation tests Scale against "false" rather than "not true"; the two differ
                // if the stored value is neither.
                if (holder.helper.sectionKey.equals("precipitation")) {
                    boolean weatherSymbolColors = SettingsHelper.matchesSetting(context, "precipitationWeatherBarColors", "false");
                    boolean seriesExpected = SettingsHelper.matchesSetting(context, holder.helper.sectionKey + "Series", "expected");
                    boolean seriesScale = SettingsHelper.matchesSetting(context, holder.helper.sectionKey + "Scale", "false");
                    return weatherSymbolColors && seriesExpected && seriesScale;
                } else {
                    boolean scale = SettingsHelper.matchesSetting(context, holder.helper.sectionKey + "Scale", "true");
                    return !scale;
                }
            }
            // Show row if "Bars" is enabled, and user is not premium
            case 6: {
                Context context = holder.helper.context;
                boolean barsEnabled = SettingsHelper.matchesSetting(context, holder.helper.sectionKey + "Bar", "true");
                boolean isPremiumUser = MeteogramUtils.isPremiumUser(context, true);
                return barsEnabled && !isPremiumUser;
            }
            // Show row if user is not premium and the account hash is not in the list
            case 7: {
                boolean isPremiumUser = MeteogramUtils.isPremiumUser(holder.helper.context, true);
                // A hash found in this list hides the row just as premium status does.
                String userHash = MeteogramUtils.getAccountId(holder.helper.context, 256);
                boolean isListedAccount = Arrays.asList(new String[]{"ce390809ddd2350137d034c2b0ae9c2a2349ffbebae3aa921fbd7716fbfacac7",
                        "f5ca97c2792124b52fa17f4dc3e66487fb382420f2cc9d03c5e9dca462a0518b",
                        "b7d51ba9af32db3dd8c98772773cd7abb79417f7044be7db427038b2268d4693",
                        "ff02e671d0ae5b32a5d7480d377ecbe511f2def51ba0d7b592502bb6f0132478",
                        "dfb1e197d2e6bdc1280fbb5e4280fe5dcd63aace36b6f308b3ebe951d1a39f47",
                        "b0033e67bbe27db9dc1d5b29ff6daf0a59df592b8be872375e9b012a41426369",
                        "41058cfd5c663fc4061c97bb537ef583fc6a707f8ec94d3b5c6611f571ef39b5"}).contains(userHash);
                return !isPremiumUser && !isListedAccount;
            }
            // Not for these series; otherwise show if "Min/Max Labels" is enabled
            case 8: {
                // These sections never show the row, whatever MinMaxLabels holds.
                List<String> excludedKeys = Arrays.asList("tide", "sunElevation", "sunAzimuth", "moonElevation", "moonAzimuth", "planetElevation", "planetAzimuth");
                String key = holder.helper.sectionKey;
                if (excludedKeys.contains(key)) {
                    return false;
                }

                Context context = holder.helper.context;
                return SettingsHelper.matchesSetting(context, holder.helper.sectionKey + "MinMaxLabels", "true");
            }
            // Show if any historical max/min/mean series is enabled
            case 9: {
                Context context = holder.helper.context;
                String key = holder.helper.sectionKey;
                // Short-circuits at the first enabled historical series.
                boolean isHistorical = SettingsHelper.matchesSetting(context, key + "HistoricalMax", "true") ||
                        SettingsHelper.matchesSetting(context, key + "HistoricalMin", "true") ||
                        SettingsHelper.matchesSetting(context, key + "HistoricalMean", "true");
                return isHistorical;
            }
            // Show for statistics series (e.g. 'StatsMean')
            case 10: {
                Context context = holder.helper.context;
                String key = holder.helper.sectionKey;
                return SettingsHelper.matchesSetting(context, key + "StatsMean", "true");
            }
            // Show only for the temperature section
            case 11: {
                String key = holder.helper.sectionKey;
                return key.equals("temperature");
            }
            // Default case
            // Show row if 'Fill' is enabled and no incompatible option is set
            default: {
                Context context = holder.helper.context;
                boolean fill = SettingsHelper.matchesSetting(context, holder.helper.sectionKey + "FillGradient", "true");
                String key = holder.helper.sectionKey;
                // 'Precipitation' and 'Snow' drawn as columns
                boolean is_precipitation_column = ((key.equals("precipitation") || key.equals("precipitationSnow"))
                        && SettingsHelper.matchesSetting(context, holder.helper.sectionKey + "SeriesType", "column"));
                // Precipitation with weather bar colors
                boolean is_bars = key.equals("precipitation")
                        && SettingsHelper.matchesSetting(context, "precipitationWeatherBarColors", "true");
                // Cloudiness/clearness with day/night colors
                boolean is_clearness_cloudiness = (key.equals("cloudiness") || key.equals("clearness"))
                        && SettingsHelper.matchesSetting(context, holder.helper.sectionKey + "DayNight", "true");
                boolean is_scale = SettingsHelper.matchesSetting(context, holder.helper.sectionKey + "Scale", "true");
                // Every exclusion must be absent: precipitation with FillGradient "true", Scale
                // off and SeriesType "column" is still hidden.
                return fill && !is_clearness_cloudiness && !is_scale && !is_precipitation_column && !is_bars;
            }
        }
    }
}
