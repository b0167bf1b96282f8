/*
 * Builds a HashMap from settings row keys to the objects attached to those rows, with one of three
 * layouts chosen by kind. Kind 0 fills a debug section. Kind 1 fills a chart series section whose
 * keys are mostly helper.sectionKey plus a fixed suffix. Any other kind adds only the trendsBar
 * placement entries. Most conditions are PreferenceMatcher objects that pair a preference key with
 * a value string, wrapped in ItemListProvider, ConfigRowSpec or VisibilityCondition2. Many rows
 * share one such object, so changing it affects every row that holds it.
 */
package com.evvaro.meteogram;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public final class ChartSettings implements HashMapProvider {

    /**
     * Picks the layout getValues builds: 0 for the debug section, 1 for the section named by
     * helper.sectionKey, and any other value for the trendsBar placement entries. It is fixed at
     * construction.
     */
    public final int kind;

    public ChartSettings(SettingsSection sectionHelper, int kind) {
        this.kind = kind;
        helper = sectionHelper;
    }

    /**
     * Supplies the starting map, the context, the section key and defaultListener. getValues reads
     * it on every call and caches nothing.
     */
    public final SettingsSection helper;
    @Override
    public final HashMap getValues() {
        switch (kind) {
        case 0: {
            HashMap map = helper.createSectionMap();
            Context context = helper.context;

            // The binder receives this provider itself, together with a selector value.
            ViewBinder debugListener = new ViewBinder(this, 1);
            map.put("debugSection", debugListener);

            map.put("immediateWorkType", helper.defaultListener);
            // The immediateWorkDelay row is tied to immediateWorkType matching "delayed", while
            // the immediateWorkType row itself only gets the default listener.
            PreferenceMatcher iclIncondition = new PreferenceMatcher(context, "immediateWorkType",
                    "delayed");
            ItemListProvider iclDelayListener = new ItemListProvider(iclIncondition);
            map.put("immediateWorkDelay", iclDelayListener);

            map.put("bufferedInputStream", helper.defaultListener);
            // bufferedInputStreamSize follows the same pattern, tied to bufferedInputStream
            // matching "true".
            PreferenceMatcher cbiIncondition = new PreferenceMatcher(context, "bufferedInputStream",
                    "true");
            ItemListProvider cbiBufferedListener = new ItemListProvider(cbiIncondition);
            map.put("bufferedInputStreamSize", cbiBufferedListener);

            return map;
        }
        case 1: {
            // Keys are built by appending a suffix to the section key. For example, sectionKey
            // "precipitation" yields "precipitationUnit", "precipitationBar",
            // "precipitationAxisMin" and so on.
            HashMap map = helper.createSectionMap();
            String sectionKey = helper.sectionKey;
            Context context = helper.context;

            // Arrow cases do not fall through. A section key with no case here adds nothing at
            // this step and gets only the shared entries below.
            switch (sectionKey) {
                case "tide" -> {
                    // One purchaseListener feeds both rows. The tide row gets it wrapped in
                    // VisibilityCondition2 and tideUpgrade gets it directly, so both follow the same
                    // check.
                    RowVisibilityCheck purchaseListener = new RowVisibilityCheck(this, 7);
                    VisibilityCondition2 tideNotPurchaseListener = new VisibilityCondition2(4, this, purchaseListener);
                    map.put("tide", new SettingsListItem(helper, tideNotPurchaseListener,
                            Collections.singletonList("dummy_affects")));
                    map.put("tideUpgrade", new ConfigRowSpec(this, purchaseListener, 1));
                }
                case "cloudLayers" -> {
                    // The provider value strings come from SettingsSection.excludeExact, not from
                    // literals. The three matchers go into one list under a single
                    // ItemListProvider for infoCloudLayers.
                    String notMet = SettingsSection.excludeExact("met.no");
                    PreferenceMatcher notMetno = new PreferenceMatcher(context, "provider", notMet);
                    String notSMHI = SettingsSection.excludeExact("smhi.se");
                    PreferenceMatcher notSmhi = new PreferenceMatcher(context, "provider", notSMHI);
                    String notWB = SettingsSection.excludeExact("weatherbit.io");
                    PreferenceMatcher notWb = new PreferenceMatcher(context, "provider", notWB);
                    ItemListProvider notSupported = new ItemListProvider(
                            Arrays.asList(notMetno, notSmhi, notWb), 1);
                    map.put("infoCloudLayers", notSupported);
                    map.put("cloudLayersType", helper.defaultListener);

                    // Line plot options
                    PreferenceMatcher lineCondition =
                            new PreferenceMatcher(context, "cloudLayersType", "line");
                    ItemListProvider cloudLineRowVisible = new ItemListProvider(lineCondition);

                    // Density plot options
                    PreferenceMatcher densityCondition =
                            new PreferenceMatcher(context, "cloudLayersType", "density");
                    ItemListProvider cloudBarRowVisible = new ItemListProvider(densityCondition);

                    // Both lists pair cloudLayersType matching "density" with a value of
                    // cloudLayersSharedColor. The four per-layer MinMax rows use the "false" list,
                    // and the shared MinMax row uses the "true" list.
                    ItemListProvider sharedColorFalseListener = new ItemListProvider(
                            Arrays.asList(new PreferenceMatcher(context, "cloudLayersType", "density"),
                            new PreferenceMatcher(context, "cloudLayersSharedColor", "false")), 1);
                    ItemListProvider sharedColorTrueListener = new ItemListProvider(
                            Arrays.asList(new PreferenceMatcher(context, "cloudLayersType", "density"),
                                    new PreferenceMatcher(context, "cloudLayersSharedColor", "true")), 1);

                    // The sharedColor toggle row is tied to the density type alone, with
                    // "dummy_affects" as its first argument.
                    ConfigRowSpec sharedColorListener = new ConfigRowSpec("dummy_affects",
                            new PreferenceMatcher(context, "cloudLayersType", "density"));
                    map.put("cloudLayersSharedColor", sharedColorListener);

                    // Line plot options
                    map.put("cloudLayersHighColor", cloudLineRowVisible);
                    map.put("cloudLayersMediumColor", cloudLineRowVisible);
                    map.put("cloudLayersLowColor", cloudLineRowVisible);
                    map.put("cloudLayersFogColor", cloudLineRowVisible);
                    map.put("cloudLayersShadow", cloudLineRowVisible);
                    map.put("cloudLayersDashStyle", cloudLineRowVisible);
                    map.put("cloudLayersLineWidth", cloudLineRowVisible);

                    // Density plot options
                    map.put("cloudLayersBarBorderColor", cloudBarRowVisible);
                    map.put("cloudLayersBarBorderWidth", cloudBarRowVisible);

                    map.put("cloudLayersHighColorMinMaxRow", sharedColorFalseListener);
                    map.put("cloudLayersMediumColorMinMaxRow", sharedColorFalseListener);
                    map.put("cloudLayersLowColorMinMaxRow", sharedColorFalseListener);
                    map.put("cloudLayersFogColorMinMaxRow", sharedColorFalseListener);
                    map.put("cloudLayersSharedColorMinMaxRow", sharedColorTrueListener);
                }
                case "cloudiness", "clearness" -> {
                    // Night Color options
                    String nightColor = sectionKey + "ColorNight";

                    PreferenceMatcher incondition1 = new PreferenceMatcher(context, sectionKey + "DayNight", "true");
                    PreferenceMatcher incondition2 = new PreferenceMatcher(context, sectionKey + "Scale", "false");
                    ItemListProvider nightColorRowListener = new ItemListProvider(
                            Arrays.asList(incondition1, incondition2), 1);
                    map.put(nightColor, nightColorRowListener);
                }
                case "precipitation" -> {
                    // Precipitation series options
                    ItemListProvider firstOptionRowVisible = new ItemListProvider(
                            Arrays.asList(new PreferenceMatcher(context, "precipitationWeatherBarColors", "false"),
                            new PreferenceMatcher(context, "precipitationSeries", "range"),
                            new PreferenceMatcher(context, "precipitationScale", "false")), 1);

                    map.put("precipitationSeriesType", helper.defaultListener);
                    map.put("precipitationWeatherBarColors", helper.defaultListener);
                    map.put("precipitationSeries", helper.defaultListener);
                    map.put("precipitationMaxColor", firstOptionRowVisible);
                    map.put("precipitationMinColor", firstOptionRowVisible);

                    // Precipitation series options
                    PreferenceMatcher secondOptionRowCondition = new PreferenceMatcher(context, "precipitationSeriesType", "column");
                    ItemListProvider secondOptionRowVisible = new ItemListProvider(secondOptionRowCondition);
                    map.put("precipitationLabelsPerHr", secondOptionRowVisible);
                }
                case "precipitationSnow" -> {
                    map.put("precipitationSnowSeriesType", helper.defaultListener);
                }
                case "windSpeedGust" -> {
                    // The matcher's value here is the plain "met.no" string, not an excludeExact
                    // result as in the cloudLayers case.
                    PreferenceMatcher metnoCondition = new PreferenceMatcher(context, "provider", "met.no");
                    map.put("infoWindSpeedGust", new ItemListProvider(metnoCondition));
                }
                case "waveHeight", "waveDirection", "wavePeriod" -> {
                    // For "waveHeight" this puts "waveHeightProvider". "infoWave" is a fixed key
                    // shared by all three wave sections.
                    map.put(sectionKey + "Provider", helper.defaultListener);
                    map.put("infoWave", new SettingsRowBinder(this, 0));
                }
                case "aqi" -> {
                    // For "aqi" the key is "aqiIndex".
                    map.put(sectionKey + "Index", new SettingsRowBinder(this, 1));
                }
            }

            // Display options
            map.put(sectionKey + "Unit", helper.defaultListener);
            // This same instance backs the DayNight row and, through warmColdListener, the
            // ColorWarm and ColorCold rows.
            RowVisibilityCheck dayNightCheck = new RowVisibilityCheck(this, 0);
            map.put(sectionKey + "DayNight", new ConfigRowSpec("dummy_affects", dayNightCheck));
            map.put(sectionKey + "FillGradient", new ConfigRowSpec("dummy_affects",
                    new RowVisibilityCheck(this, 4)));
            map.put(sectionKey + "FillOpacity", new ItemListBinder(this, 2));
            // One provider drives all four fill rows, so they share one condition.
            ItemListProvider fillRowsListener = new ItemListProvider(new RowVisibilityCheck(this, 12));
            map.put(sectionKey + "FillOpacityB", fillRowsListener);
            map.put(sectionKey + "FillDataValue", fillRowsListener);
            map.put(sectionKey + "FillDataValueWarm", fillRowsListener);
            map.put(sectionKey + "FillDataValueCold", fillRowsListener);

            // Line color / fill
            map.put(sectionKey + "Color", new ItemListProvider(new RowVisibilityCheck(this, 5)));
            ItemListProvider warmColdListener = new ItemListProvider(dayNightCheck);
            map.put(sectionKey + "ColorWarm", warmColdListener);
            map.put(sectionKey + "ColorCold", warmColdListener);

            // Color Scale Options
            map.put(sectionKey + "Scale", helper.defaultListener);
            // Only ScaleHorizontalFill uses the Scale matcher. ScaleColors and its divider share a
            // separate RowVisibilityCheck provider.
            ItemListProvider weatherScaleRowVisible = new ItemListProvider(new PreferenceMatcher(context, sectionKey + "Scale", "true"));
            ItemListProvider scaleColorsListener = new ItemListProvider(new RowVisibilityCheck(this, 1));
            map.put(sectionKey + "ScaleColors", scaleColorsListener);
            map.put(sectionKey + "ScaleHorizontalFill", weatherScaleRowVisible);
            map.put(sectionKey + "ScaleColorsDivider", scaleColorsListener);

            // Color Bar options
            PreferenceMatcher showSackCloudsCactus = new PreferenceMatcher(context, sectionKey + "Bar", "true");
            ItemListProvider weatherBarListener = new ItemListProvider(showSackCloudsCactus);
            ItemListProvider sackClouds = new ItemListProvider(new RowVisibilityCheck(this, 2));
            PreferenceMatcher sackCactusBarCondition = new PreferenceMatcher(context, sectionKey + "Bar", "true");
            // This check is shared by the Bar row and BarUpgrade, the same pattern as tide. Here,
            // though, ConfigRowSpec receives helper instead of this.
            RowVisibilityCheck cloudBarPayment = new RowVisibilityCheck(this, 6);
            map.put(sectionKey + "Bar", new SettingsListItem(helper, cloudBarPayment,
                    Collections.singletonList("dummy_affects")));
            map.put(sectionKey + "BarUpgrade", new ConfigRowSpec(helper, cloudBarPayment, 4));
            map.put(sectionKey + "BarPlacement", new ConfigRowSpec("dummy_affects", sackCactusBarCondition));
            map.put(sectionKey + "BarMinPadding", sackClouds);
            map.put(sectionKey + "BarMaxPadding", sackClouds);
            map.put(sectionKey + "BarZIndex", sackClouds);
            map.put(sectionKey + "BarFillOpacity", weatherBarListener);
            map.put(sectionKey + "BarOnly", weatherBarListener);

            // Without this check, cloudLayers would lose its density-based BarBorder entries,
            // because these later puts would replace them with weatherBarListener.
            if (!sectionKey.equals("cloudLayers")) {
                map.put(sectionKey + "BarBorderColor", weatherBarListener);
                map.put(sectionKey + "BarBorderWidth", weatherBarListener);
            }

            map.put(sectionKey + "BarDivider", weatherBarListener);

            // Min/Max labels option
            map.put(sectionKey + "MinMaxLabels", helper.defaultListener);
            // Labels options
            map.put(sectionKey + "LabelsNow", helper.defaultListener);
            map.put(sectionKey + "LabelsWindow", new ItemListProvider(new RowVisibilityCheck(this, 8)));
            ItemListProvider labelsListener = new ItemListProvider(new RowVisibilityCheck(this, 3));
            map.put(sectionKey + "LabelsColor", labelsListener);
            map.put(sectionKey + "LabelsType", labelsListener);
            map.put(sectionKey + "MinmaxInfo", labelsListener);

            // Band options
            map.put(sectionKey + "Band", helper.defaultListener);
            ItemListProvider weatherBandListener = new ItemListProvider(new PreferenceMatcher(context, sectionKey + "Band", "true"));
            map.put(sectionKey + "BandUpper", weatherBandListener);
            map.put(sectionKey + "BandLower", weatherBandListener);
            map.put(sectionKey + "BandLabels", weatherBandListener);
            map.put(sectionKey + "BandColor", weatherBandListener);
            map.put(sectionKey + "BandLineWidth", weatherBandListener);
            map.put(sectionKey + "BandDashStyle", weatherBandListener);

            // Lines options
            map.put(sectionKey + "Lines", helper.defaultListener);
            ItemListProvider weatherLinesListener = new ItemListProvider(new PreferenceMatcher(context, sectionKey + "Lines", "true"));
            map.put(sectionKey + "LinesColors", weatherLinesListener);
            map.put(sectionKey + "LinesLabels", weatherLinesListener);
            map.put(sectionKey + "LinesDashStyle", weatherLinesListener);
            map.put(sectionKey + "LinesLineWidth", weatherLinesListener);

            // Smart options
            map.put(sectionKey + "Smart", helper.defaultListener);

            ItemListProvider weatherSmartListener = new ItemListProvider(new PreferenceMatcher(context, sectionKey + "Smart", "true"));
            // "smartIntro" and, further down, "smartList" are fixed keys without the section
            // prefix. Every section map gets them, and each map is separate per call.
            map.put("smartIntro", weatherSmartListener);
            map.put(sectionKey + "SmartUpper", weatherSmartListener);
            map.put(sectionKey + "SmartLower", weatherSmartListener);
            map.put(sectionKey + "SmartMiddle", weatherSmartListener);
            map.put(sectionKey + "SmartWeighting", weatherSmartListener);

            // Smart list button
            SettingsRowBinder weatherSmartListButton = new SettingsRowBinder(this, 2);
            map.put("smartList", weatherSmartListButton);

            // Trend line options
            PreferenceMatcher trendLineVisibilityCondition;
            ItemListProvider weatherTrendLineListener;

            trendLineVisibilityCondition = new PreferenceMatcher(context, sectionKey + "TrendLine", "true");
            weatherTrendLineListener = new ItemListProvider(trendLineVisibilityCondition);
            map.put(sectionKey + "TrendLine", helper.defaultListener);
            map.put(sectionKey + "TrendLineRangeHours", weatherTrendLineListener);
            map.put(sectionKey + "TrendLineDashStyle", weatherTrendLineListener);
            map.put(sectionKey + "TrendLineLineWidth", weatherTrendLineListener);
            // The three Historical toggles take the default listener, while their dash style and
            // width rows share one check.
            ItemListProvider weatherHistoricListener = new ItemListProvider(new RowVisibilityCheck(this, 9));
            map.put(sectionKey + "HistoricalMax", helper.defaultListener);
            map.put(sectionKey + "HistoricalMin", helper.defaultListener);
            map.put(sectionKey + "HistoricalMean", helper.defaultListener);
            map.put(sectionKey + "HistoricalDashStyle", weatherHistoricListener);
            map.put(sectionKey + "HistoricalLineWidth", weatherHistoricListener);

            // Statistics options
            ItemListProvider weatherStatsListener = new ItemListProvider(new RowVisibilityCheck(this, 10));
            map.put(sectionKey + "StatsMean", helper.defaultListener);
            map.put(sectionKey + "StatsDashStyle", weatherStatsListener);
            map.put(sectionKey + "StatsLineWidth", weatherStatsListener);

            // Cumulative options
            Collections.singletonList(new PreferenceMatcher(context, sectionKey + "Cumulative", "true"));
            PreferenceMatcher cumulativeBoolean = new PreferenceMatcher(context, sectionKey + "Cumulative", "true");
            PreferenceMatcher disabledCumulativeOnly = new PreferenceMatcher(context, sectionKey + "CumulativeOnly", "false");

            // CumulativeFactor, DashStyle and LineWidth depend on Cumulative "true" and
            // CumulativeOnly "false" together. The CumulativeOnly row itself depends only on
            // Cumulative "true".
            ItemListProvider cumulativeOptionsListener = new ItemListProvider(Arrays.asList(cumulativeBoolean, disabledCumulativeOnly), 1);
            ConfigRowSpec cumulativeOnlyVisible = new ConfigRowSpec("dummy_affects",
                    new PreferenceMatcher(context, sectionKey + "Cumulative", "true"));

            map.put(sectionKey + "Cumulative", helper.defaultListener);
            map.put(sectionKey + "CumulativeOnly", cumulativeOnlyVisible);
            map.put(sectionKey + "CumulativeFactor", cumulativeOptionsListener);
            map.put(sectionKey + "CumulativeDashStyle", cumulativeOptionsListener);
            map.put(sectionKey + "CumulativeLineWidth", cumulativeOptionsListener);

            // Axis options
            helper.putProviderEntries(map);

            // This two-argument matcher on AxisLinked is shared by the AxisScale row, the fixed
            // and variable lists, the tick interval, grid and label rows, Reverse and the
            // Threshold rows.
            PreferenceMatcher itsMinMaxSame = new PreferenceMatcher(context, sectionKey + "AxisLinked");
            ConfigRowSpec axisVisibleListener = new ConfigRowSpec("dummy_affects", itsMinMaxSame);

            // Range overlay
            PreferenceMatcher rangeOverlayBoolean = new PreferenceMatcher(context, sectionKey + "AxisLinked", "true");
            RowVisibilityCheck rangeOverlayCheck = new RowVisibilityCheck(this, 11);
            // This condition combines the AxisLinked "true" matcher with a RowVisibilityCheck. It
            // backs the RangeOverlay row and is also a member of the RangeOverlayColor list.
            VisibilityCondition2 rangeOverlayVisible = new VisibilityCondition2(2, rangeOverlayBoolean, rangeOverlayCheck);

            // Variable float axis options
            PreferenceMatcher variableAxisCondition = new PreferenceMatcher(context, sectionKey + "AxisScale", "variable");
            // The variable and fixed lists differ only in the AxisScale value they match. Each
            // also includes itsMinMaxSame.
            ItemListProvider variableAxisListener = new ItemListProvider(Arrays.asList(variableAxisCondition, itsMinMaxSame), 1);

            // Fixed minmax axis options
            PreferenceMatcher fixedAxisCondition = new PreferenceMatcher(context, sectionKey + "AxisScale", "fixed");
            ItemListProvider fixedAxisListener = new ItemListProvider(Arrays.asList(fixedAxisCondition, itsMinMaxSame), 1);

            // The tick interval row wraps this provider together with itsMinMaxSame, instead of
            // matching an AxisScale value.
            VisibilityCondition2 axisFixedTickListener = new VisibilityCondition2(3, this, itsMinMaxSame);
            ItemListProvider axisFixedListener = new ItemListProvider(axisFixedTickListener);
            ConfigRowSpec axisGridLabelsListener = new ConfigRowSpec("dummy_affects", itsMinMaxSame);

            map.put(sectionKey + "AxisLinked", helper.defaultListener);

            map.put(sectionKey + "RangeOverlay", new ConfigRowSpec("dummy_affects", rangeOverlayVisible));
            map.put(sectionKey + "RangeOverlayColor", new ItemListProvider(Arrays.asList(
                    new PreferenceMatcher(context, sectionKey + "RangeOverlay", "true"), rangeOverlayVisible), 1));

            ItemListProvider manualAxisMinMaxListener = new ItemListProvider(itsMinMaxSame);

            map.put(sectionKey + "AxisScale", axisVisibleListener);
            map.put(sectionKey + "AxisMax", fixedAxisListener);
            map.put(sectionKey + "AxisMin", fixedAxisListener);
            map.put(sectionKey + "AxisFlex", fixedAxisListener);
            map.put(sectionKey + "MaxPadding", variableAxisListener);
            map.put(sectionKey + "MinPadding", variableAxisListener);
            map.put(sectionKey + "AxisMinRange", variableAxisListener);
            map.put(sectionKey + "AxisReverse", manualAxisMinMaxListener);

            map.put(sectionKey + "AxisTickInterval", axisFixedListener);
            map.put(sectionKey + "AxisGridLines", axisGridLabelsListener);
            map.put(sectionKey + "AxisLabels", axisGridLabelsListener);
            // The five AxisLabels sub-rows share one provider built from AxisLabels "true" and
            // itsMinMaxSame.
            ItemListProvider axisLabelListener = new ItemListProvider(Arrays.asList(
                    new PreferenceMatcher(context, sectionKey + "AxisLabels", "true"),
                    itsMinMaxSame), 1);

            map.put(sectionKey + "AxisLabelsOpposite", axisLabelListener);
            map.put(sectionKey + "AxisLabelsInside", axisLabelListener);
            map.put(sectionKey + "AxisLabelsAll", axisLabelListener);
            map.put(sectionKey + "AxisLabelsLineColor", axisLabelListener);
            map.put(sectionKey + "AxisLabelsShift", axisLabelListener);

            map.put(sectionKey + "ThresholdColor", manualAxisMinMaxListener);
            map.put(sectionKey + "ThresholdDashStyle", manualAxisMinMaxListener);
            map.put(sectionKey + "ThresholdWidth", manualAxisMinMaxListener);

            // Arrow Options
            PreferenceMatcher arrowCondition = new PreferenceMatcher(context, sectionKey + "Arrows", "true");
            map.put(sectionKey + "Arrows", helper.defaultListener);
            map.put(sectionKey + "ArrowsSize", new ItemListProvider(arrowCondition));
            map.put(sectionKey + "ArrowsColor", new ItemListProvider(arrowCondition));

            return map;
        }
        default: {
            // Any kind other than 0 or 1 ends up here.
            HashMap map = helper.createSectionMap();
            helper.putPlacementEntries("trendsBar", map);
            return map;
        }}
    }
}
