/*
 * Maps each setting key of a chart-style section to the condition or row spec that governs that
 * row, so the section can look up a key's dependency. The constructor takes the section and builds
 * four shared conditions into public fields. getValues reads those fields back by cast, so the
 * fields must keep the types the constructor gave them. Each getValues call starts from the map
 * the section creates and builds new theme checks, while the label boxes, glow and stroke rows
 * each share one provider.
 */
package app.signals

import com.evvaro.meteogram.ConfigRowSpec
import com.evvaro.meteogram.Condition
import com.evvaro.meteogram.HashMapProvider
import com.evvaro.meteogram.ItemListProvider
import com.evvaro.meteogram.MeteogramUtils
import com.evvaro.meteogram.PreferenceMatcher
import com.evvaro.meteogram.SettingsListItem
import com.evvaro.meteogram.SettingsSection
import com.evvaro.meteogram.SubtitleBinding
import com.evvaro.meteogram.ThemeSettingCheck
import java.util.Collections

/**
 * The "chartStyle" section's row provider, the app's role of the merged class (its other roles,
 * Play services ads internals, are kept apart in SignalBuilder.ads.kt, out of the build). source is
 * the section; first the font-group upgrade condition; second, third and fourth the shared
 * conditions of the label boxes, glow and stroke rows.
 */
@Suppress("UNCHECKED_CAST")
class SignalBuilder : HashMapProvider
{
    // Read by getValues for both font-group rows, which share this one Condition.
    @JvmField
    var first: Any? = null
    @JvmField
    var second: Any? = null
    @JvmField
    var third: Any? = null
    // The section passed to the constructor; getValues takes its context, listeners and base map
    // from it.
    @JvmField
    var source: Any? = null
    @JvmField
    var fourth: Any? = null

    // Starts from the base map and adds the font, label, background and corner dependencies. The
    // numbers passed to ThemeSettingCheck and SubtitleBinding pick the case that each one checks.
    override fun getValues(): HashMap<Any?, Any?>
    {
        // Each field cast here and below throws ClassCastException if that field has been
        // reassigned to a value of another type.
        val prefs = source as SettingsSection
        // Keys put below replace any same key the base map already holds, since HashMap.put
        // overwrites.
        val map = prefs.createSectionMap() as HashMap<Any?, Any?>
        val callback = first as Condition
        val list = Collections.singletonList("dummy_affects")
        map.put("chartFontGroup", SettingsListItem(prefs, callback, list))
        map.put("chartFontGroupUpgrade", ConfigRowSpec(prefs, callback, 4))
        val customLabel = "Custom"
        val context = prefs.context
        // True only while the stored chartFontGroup value equals "Custom", so the font family row
        // depends on that choice.
        val fontGroupCustom = PreferenceMatcher(context, "chartFontGroup", customLabel)
        map.put("chartFontFamily", ConfigRowSpec("dummy_affects", fontGroupCustom))
        map.put("chartFontCustom", SubtitleBinding(this, 0))
        map.put("dataLabelsBoxes", prefs.defaultListener)
        // One provider is shared by all four box rows, so they follow the dataLabelsBoxes toggle
        // together; the glow and stroke rows below work the same way.
        val boxes = second as ItemListProvider
        map.put("dataLabelsBoxesFill", boxes)
        map.put("dataLabelsBoxesWidth", boxes)
        map.put("dataLabelsBoxesShadow", boxes)
        map.put("dataLabelsBoxesPadding", boxes)
        map.put("dataLabelsGlow", prefs.defaultListener)
        val glow = third as ItemListProvider
        map.put("dataLabelsGlowWidth", glow)
        map.put("dataLabelsGlowColorLight", glow)
        map.put("dataLabelsGlowColorDark", glow)
        map.put("dataLabelsStroke", prefs.defaultListener)
        val stroke = fourth as ItemListProvider
        map.put("dataLabelsStrokeWidth", stroke)
        map.put("dataLabelsStrokeColorLight", stroke)
        map.put("dataLabelsStrokeColorDark", stroke)
        // Like the three label toggles above, theme, backgroundPlot and tooltip get the section's
        // default listener rather than a condition.
        map.put("theme", prefs.defaultListener)
        map.put("backgroundGradient", ItemListProvider(ThemeSettingCheck(this, 0)))
        map.put("backgroundColorA", SubtitleBinding(this, 1))
        map.put("backgroundColorB", ItemListProvider(ThemeSettingCheck(this, 9)))
        map.put("backgroundColorC", ItemListProvider(ThemeSettingCheck(this, 10)))
        map.put("backgroundColors", ConfigRowSpec("dummy_affects", ThemeSettingCheck(this, 11)))
        map.put("lineColor", ItemListProvider(ThemeSettingCheck(this, 12)))
        map.put("gridLineColor", ItemListProvider(ThemeSettingCheck(this, 13)))
        map.put("xAxisTopGridLineColor", ItemListProvider(ThemeSettingCheck(this, 1)))
        map.put("textColor", ItemListProvider(ThemeSettingCheck(this, 2)))
        map.put("backgroundPlot", prefs.defaultListener)
        map.put("backgroundPlotGradient", ItemListProvider(ThemeSettingCheck(this, 3)))
        map.put("backgroundPlotColorA", SubtitleBinding(this, 2))
        map.put("backgroundPlotColorB", ItemListProvider(ThemeSettingCheck(this, 4)))
        map.put("backgroundPlotColorC", ItemListProvider(ThemeSettingCheck(this, 5)))
        map.put("backgroundPlotColors", ConfigRowSpec("dummy_affects", ThemeSettingCheck(this, 6)))
        // The divider and widgetRotate rows wrap the section's providerListener instead of a theme
        // check.
        map.put("cornerRadiusDivider", ItemListProvider(prefs.providerListener))
        map.put("cornerRadiusOverride", ConfigRowSpec("dummy_affects", ThemeSettingCheck(this, 7)))
        map.put("cornerRadius", ItemListProvider(ThemeSettingCheck(this, 8)))
        map.put("widgetRotate", ItemListProvider(prefs.providerListener))
        map.put("tooltip", prefs.defaultListener)
        // Built on each call from the current context; the font size row depends on the tooltip
        // value being "true".
        val tooltipEnabled = PreferenceMatcher(context, "tooltip", "true")
        map.put("tooltipFontSize", ItemListProvider(tooltipEnabled))
        return map
    }

    // Builds the shared conditions once per instance, so each later getValues call reuses them.
    constructor(prefs: SettingsSection) {
        source = prefs
        // The font-group upgrade row shows for users who are not entitled.
        first = Condition { !MeteogramUtils.isEntitled(prefs.context, true, true) }
        // Each toggle matcher compares its key's stored value with the string "true".
        second = ItemListProvider(PreferenceMatcher(prefs.context, "dataLabelsBoxes", "true"))
        val context = prefs.context
        third = ItemListProvider(PreferenceMatcher(context, "dataLabelsGlow", "true"))
        fourth = ItemListProvider(PreferenceMatcher(context, "dataLabelsStroke", "true"))
    }
}
