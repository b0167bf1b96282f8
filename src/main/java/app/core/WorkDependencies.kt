/*
 * Builds the "header" section's row map by walking the options from SettingsHelper.getAllOptions
 * once, in iterator order. Each option whose role is "Primary" opens a group. Later non-primary
 * options whose section starts with that primary's section become its dependents and get condition
 * objects built from the primary's key. A few sub-options also hang off a sibling, such as
 * xTruncateAt off xTruncate. Two MultiMaps gather, per key, the keys listed under it and its
 * conditions, and every key found in either map becomes a ConfigRowSpec. A few fixed rows are
 * added at the end.
 */
package app.core

import android.content.Context
import com.evvaro.meteogram.ConfigRowSpec
import com.evvaro.meteogram.FlagCheck
import com.evvaro.meteogram.HashMapProvider
import com.evvaro.meteogram.ItemListProvider
import com.evvaro.meteogram.OptionItem
import com.evvaro.meteogram.OrCondition
import com.evvaro.meteogram.PreferenceMatcher
import com.evvaro.meteogram.SettingCondition
import com.evvaro.meteogram.SettingsHelper
import com.evvaro.meteogram.SettingsListItem
import com.evvaro.meteogram.SettingsSection
import com.evvaro.meteogram.VisibilityCondition2

/**
 * The "header" section's row provider, the app's role of the merged QuadHolder (its other roles,
 * WorkManager and transport internals, stay there, out of the build). The section sets the four
 * slots: preferences the section, database the alerts condition, service the geohash check,
 * options the alerts row.
 */
class WorkDependencies : HashMapProvider {
    /**
     * Read only in getValues, cast to SettingCondition? and passed to the "headerAlertsUpgrade"
     * row, so null gets through that cast.
     */
    @JvmField
    var database: Any? = null
    /**
     * Cast to FlagCheck? on every pass. The same instance goes into the condition list of
     * "headerGeohash" and of every option in its group.
     */
    @JvmField
    var service: Any? = null
    /**
     * Put unchanged under "headerAlerts" after a nullable cast, so it may stay null.
     */
    @JvmField
    var options: Any? = null
    /**
     * Cast without a null check at the top of getValues, so getValues throws if this is unset or
     * is not a SettingsSection.
     */
    @JvmField
    var preferences: Any? = null

    /**
     * The argument is never read and every slot starts null, so all four slots must be assigned
     * before getValues runs.
     */
    constructor(ignored: Int)

    /**
     * Options are matched against the most recent Primary, so a primary has to come before its
     * members in the iterator order. A non-primary option whose section does not start with the
     * current primary's section is left out of both maps.
     */
    override fun getValues(): HashMap<Any?, Any?> {
        val section = preferences as SettingsSection
        val map = section.createSectionMap() as HashMap<Any?, Any?>
        val dependents = MultiMap()
        val conditions = MultiMap()
        val iterator = SettingsHelper.getAllOptions().iterator()
        var primaryGroup = ""
        var primaryKey = ""
        // Assigned at the top of each pass, before the hasNext check, so it holds a value even
        // with no options and can be used by the fixed rows after the loop.
        var context: Context
        // A "Primary" option opens a group; the options of that group depend on its key.
        while (true) {
            val hasNext = iterator.hasNext()
            context = section.context
            if (!hasNext) {
                break
            }
            val item = iterator.next() as OptionItem
            // Exact string comparison: any other role, including "Color", makes the option a group
            // member.
            val isPrimary = item.role == "Primary"
            val geohashCheck = service as FlagCheck?
            val key = item.key
            val group = item.section
            if (isPrimary) {
                // The geohash primary gets the geohash check as its own condition; its members get
                // the same check further down.
                if (key == "headerGeohash") {
                    conditions.add(geohashCheck, key)
                }
                // Stays the reference for later options until the next Primary replaces both
                // values.
                primaryKey = key
                primaryGroup = group
            } else if (group.startsWith(primaryGroup)) {
                // Every member is listed under its primary. For example, with primaryKey
                // "headerMoonPhase", the item "headerMoonPhaseColor" is added to the list kept
                // under "headerMoonPhase".
                dependents.add(key, primaryKey)
                // Only exact suffix matches count. For "headerMoonPhaseColor" the Color branch
                // adds headerMoonPhaseCustomColor, CustomColorWarm, CustomColorCold, ColorHigh and
                // ColorLow (all with the same prefix) to the list kept under headerMoonPhaseColor.
                if (key == primaryKey + "Truncate") {
                    dependents.add(primaryKey + "TruncateAt", key)
                } else if (key == primaryKey + "Replace") {
                    dependents.add(primaryKey + "ReplaceArr", key)
                } else if (key == primaryKey + "Limit") {
                    dependents.add(primaryKey + "LimitPrimary", key)
                    dependents.add(primaryKey + "LimitTo", key)
                } else if (key == primaryKey + "Flags") {
                    dependents.add(primaryKey + "FlagsArr", key)
                } else if (key == primaryKey + "Colors") {
                    dependents.add(primaryKey + "Color", key)
                    dependents.add(primaryKey + "CustomColor", key)
                } else if (key == primaryKey + "Color") {
                    dependents.add(primaryKey + "CustomColor", key)
                    dependents.add(primaryKey + "CustomColorWarm", key)
                    dependents.add(primaryKey + "CustomColorCold", key)
                    dependents.add(primaryKey + "ColorHigh", key)
                    dependents.add(primaryKey + "ColorLow", key)
                } else if (key == primaryKey + "Type") {
                    dependents.add(primaryKey + "ScaleFactor", key)
                    dependents.add(primaryKey + "Color", key)
                    dependents.add(primaryKey + "CustomColor", key)
                }
                // Every member first gets a PreferenceMatcher on its primary with "true", so any
                // sibling-specific matcher added below comes after it in that key's list.
                conditions.add(PreferenceMatcher(context, primaryKey, "true"), key)
                // These mirror the sibling links above: xTruncateAt gets a matcher on xTruncate,
                // and both xLimitPrimary and xLimitTo get one on xLimit, each with "true".
                if (key == primaryKey + "TruncateAt") {
                    conditions.add(PreferenceMatcher(context, primaryKey + "Truncate", "true"), key)
                } else if (key == primaryKey + "ReplaceArr") {
                    conditions.add(PreferenceMatcher(context, primaryKey + "Replace", "true"), key)
                } else if (key == primaryKey + "LimitPrimary") {
                    conditions.add(PreferenceMatcher(context, primaryKey + "Limit", "true"), key)
                } else if (key == primaryKey + "LimitTo") {
                    conditions.add(PreferenceMatcher(context, primaryKey + "Limit", "true"), key)
                } else if (key == primaryKey + "FlagsArr") {
                    conditions.add(PreferenceMatcher(context, primaryKey + "Flags", "true"), key)
                } else if (key.matches(Regex("header(Aqi|Uvi)CustomColor"))) {
                    conditions.add(PreferenceMatcher(context, primaryKey + "Color", "custom"), key)
                    conditions.add(PreferenceMatcher(context, primaryKey + "Colors", "false"), key)
                } else if (key.matches(Regex("header(Aqi|Uvi)Color"))) {
                    conditions.add(PreferenceMatcher(context, primaryKey + "Colors", "false"), key)
                } else if (key.matches(Regex(primaryKey + "CustomColor.*")) && item.role == "Color") {
                    conditions.add(PreferenceMatcher(context, primaryKey + "Color", "custom"), key)
                }

                // The moon phase group ties conditions to its Type option. ScaleFactor gets
                // symbol-or-both, Color gets text-or-both, and CustomColor gets a
                // VisibilityCondition2 built from text-or-both and the Color "custom" matcher. The
                // matchers are created for every member, although only these three keys use them.
                if (primaryKey == "headerMoonPhase") {
                    val textType = PreferenceMatcher(context, primaryKey + "Type", "text")
                    val symbolType = PreferenceMatcher(context, primaryKey + "Type", "symbol")
                    val bothType = PreferenceMatcher(context, primaryKey + "Type", "both")
                    val customColor = PreferenceMatcher(context, primaryKey + "Color", "custom")
                    val textOrBoth = OrCondition(textType, bothType, 0)
                    val symbolOrBoth = OrCondition(symbolType, bothType, 1)
                    if (key == primaryKey + "ScaleFactor") {
                        conditions.add(symbolOrBoth, key)
                    }
                    if (key == primaryKey + "Color") {
                        conditions.add(textOrBoth, key)
                    }
                    if (key == primaryKey + "CustomColor") {
                        conditions.add(VisibilityCondition2(6, textOrBoth, customColor), key)
                    }
                } else if (primaryKey == "headerGeohash") {
                    // Each member of the headerGeohash group also gets the geohash check, after
                    // its primary matcher.
                    conditions.add(geohashCheck, key)
                }
            }
        }
        // These rows are not in the option list, so they are wired by hand after the loop. Each is
        // listed under its switch and given a matcher on that switch with "true".
        dependents.add("headerLocationPrefixPostfixRow", "headerLocation")
        conditions.add(PreferenceMatcher(context, "headerLocation", "true"), "headerLocationPrefixPostfixRow")
        dependents.add("headerLocationPrefixPostfixManualRow", "headerLocation")
        conditions.add(PreferenceMatcher(context, "headerLocation", "true"), "headerLocationPrefixPostfixManualRow")
        dependents.add("headerSunriseSetDividerA", "headerSunriseSet")
        conditions.add(PreferenceMatcher(context, "headerSunriseSet", "true"), "headerSunriseSetDividerA")
        dependents.add("headerSunriseSetDividerB", "headerSunriseSet")
        conditions.add(PreferenceMatcher(context, "headerSunriseSet", "true"), "headerSunriseSetDividerB")
        dependents.add("headerSunriseSetTwilightTypesRow", "headerSunriseSet")
        conditions.add(PreferenceMatcher(context, "headerSunriseSet", "true"), "headerSunriseSetTwilightTypesRow")
        dependents.add("headerTemperatureMinMaxRow", "headerTemperature")
        conditions.add(PreferenceMatcher(context, "headerTemperature", "true"), "headerTemperatureMinMaxRow")
        dependents.add("headerTemperatureMinMaxRow", "headerTemperature")
        conditions.add(PreferenceMatcher(context, "headerTemperature", "true"), "headerTemperatureMinMaxRow")
        // Using the union of both maps' keys means a key with only dependents, or only conditions,
        // still yields a row; the missing list is passed as null.
        val keys = HashSet<Any?>()
        val conditionMap = conditions.map
        keys.addAll(conditionMap.keys)
        val dependentMap = dependents.map
        keys.addAll(dependentMap.keys)
        for (entry in keys) {
            val key = entry as String
            val dependentList = dependentMap[key] as ArrayList<*>?
            val conditionList = conditionMap[key] as ArrayList<*>?
            if (conditionList != null || dependentList != null) {
                // The list of keys kept under this key comes before this key's own conditions in
                // the ConfigRowSpec arguments.
                map.put(key, ConfigRowSpec(3, dependentList, conditionList))
            }
        }
        // These entries are put last, so they replace any computed entry under the same key.
        map.put("headerSunriseSetTwilightUpgradeRow", ItemListProvider(this, 0))
        map.put("headerAlerts", options as SettingsListItem?)
        map.put("headerAlertsUpgrade", ConfigRowSpec(section, database as SettingCondition?, 4))
        return map
    }

    /** Lists of values kept under a key. */
    private class MultiMap {
        val map = HashMap<Any?, ArrayList<Any?>>()

        /**
         * The value comes first and the key second. A list is created on first use and keeps
         * insertion order and duplicates.
         */
        fun add(value: Any?, key: Any?) {
            map.getOrPut(key) { ArrayList() }.add(value)
        }
    }
}
