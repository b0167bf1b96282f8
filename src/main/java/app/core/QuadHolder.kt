package app.core

import P0.b_2
import P0.g_2
import android.content.Context
import android.os.Bundle
import android.os.RemoteException
import android.util.SparseArray
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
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
import com.google.android.gms.internal.ads.fr
import com.google.android.gms.internal.ads.ln
import java.util.concurrent.Executor
import app.adapters.TaggedAdapter

/**
 * Each slot is typed Any? and is cast differently by each method, so one instance only supports
 * the methods whose casts match what was stored in it.
 */
class QuadHolder : R0.a_2, HashMapProvider, b1.b_2 {
    @JvmField
    var database: Any? = null
    @JvmField
    var service: Any? = null
    @JvmField
    var options: Any? = null
    @JvmField
    var preferences: Any? = null

    /**
     * The no-argument constructor fills all four slots. The Int constructor leaves them null, so
     * they must be assigned before any method that casts them is called.
     */
    constructor() {
        database = t.e_2(0)
        service = SparseArray<Any>()
        options = t.g_2()
        preferences = t.e_2(0)
    }

    constructor(ignored: Int)

    /**
     * Returns the row whose id and generation both match, or null when there is none. Bind
     * positions are 1-based: 1 is the work spec id and 2 is the generation, widened to Long.
     */
    fun getSystemIdInfo(id: WorkGenerationalId): g_2? {
        val statement = t0.s_2.c(2, "SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?")
        statement.d(1, id.workSpecId)
        statement.m(2, id.generation.toLong())
        val db: WorkDatabase = database as WorkDatabase_Impl
        db.b()
        val cursor = W1.f_2.i(db, statement, false)
        // The finally block closes the cursor and calls e() on the statement even if a column
        // lookup or read throws.
        return try {
            val workSpecIdColumn = U1.a_2.A(cursor, "work_spec_id")
            val generationColumn = U1.a_2.A(cursor, "generation")
            val systemIdColumn = U1.a_2.A(cursor, "system_id")
            // Only the first matching row is read. Any further rows are ignored.
            if (cursor.moveToFirst()) {
                val workSpecId = cursor.getString(workSpecIdColumn)
                val generation = cursor.getInt(generationColumn)
                val systemId = cursor.getInt(systemIdColumn)
                g_2(workSpecId, generation, systemId)
            } else {
                null
            }
        } finally {
            cursor.close()
            statement.e()
        }
    }

    fun insertSystemIdInfo(info: g_2) {
        val db: WorkDatabase = database as WorkDatabase_Impl
        db.b()
        db.c()
        // k() sits in finally, so it runs whether or not f(info) throws. p() is reached only when
        // f(info) returns normally.
        try {
            (service as b_2).f(info)
            db.p()
        } finally {
            db.k()
        }
    }

    /**
     * Runs while holding the lock on database, which throws if database is null. The bundle is
     * always empty. A RemoteException drops the message without any report to the caller.
     */
    fun sendMessage(message: String) {
        val bundle = Bundle()
        synchronized(database!!) {
            try {
                val session = service as b.d_2
                val origin = options as q.f_2
                (session as b.b_2).v(origin, message, bundle)
            } catch (e: RemoteException) {
                return
            }
        }
    }

    /**
     * Each slot must hold a provider whose get() returns the cast type. Otherwise this throws
     * ClassCastException.
     */
    override fun get(): Any {
        val executor = (database as A3.a_2).get() as Executor
        val storage = (service as A3.a_2).get() as g1.d_2
        val scheduler = (options as fr).get() as f1.d_2
        val guard = (preferences as A3.a_2).get() as h1.c_2
        return f1.l_2(executor, storage, scheduler, guard)
    }

    /**
     * Builds a spec per option key from two lists: the keys it controls (dependents) and the
     * conditions it must meet (conditions).
     */
    override fun getValues(): HashMap<Any?, Any?> {
        val section = preferences as SettingsSection
        val map = section.baseMap()
        val dependents = TaggedAdapter(16)
        val conditions = TaggedAdapter(16)
        val iterator = SettingsHelper.allOptions().iterator()
        var primaryGroup = ""
        var primaryKey = ""
        var context: Context
        // A "Primary" option opens a group; the options of that group depend on its key.
        while (true) {
            // context is assigned before the break so that it is definitely set for the rows added
            // after the loop.
            val hasNext = iterator.hasNext()
            context = section.context
            if (!hasNext) {
                break
            }
            val item = iterator.next() as OptionItem
            val isPrimary = item.type == "Primary"
            val geohashCheck = service as FlagCheck?
            val key = item.key
            val group = item.group
            if (isPrimary) {
                if (key == "headerGeohash") {
                    conditions.add(geohashCheck, key)
                }
                primaryKey = key
                primaryGroup = group
            } else if (group.startsWith(primaryGroup)) {
                dependents.add(key, primaryKey)
                // Example: with primaryKey "headerAqi", the key "headerAqiTruncate" becomes the
                // controller of "headerAqiTruncateAt".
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
                // Every dependent also needs its primary preference to equal "true". The
                // conditions added below are extra requirements, not replacements.
                conditions.add(PreferenceMatcher(context, primaryKey, "true"), key)
                if (key == primaryKey + "TruncateAt") {
                    conditions.add(PreferenceMatcher(context, ln.g(primaryKey, "Truncate"), "true"), key)
                } else if (key == primaryKey + "ReplaceArr") {
                    conditions.add(PreferenceMatcher(context, ln.g(primaryKey, "Replace"), "true"), key)
                } else if (key == primaryKey + "LimitPrimary") {
                    conditions.add(PreferenceMatcher(context, ln.g(primaryKey, "Limit"), "true"), key)
                } else if (key == primaryKey + "LimitTo") {
                    conditions.add(PreferenceMatcher(context, ln.g(primaryKey, "Limit"), "true"), key)
                } else if (key == primaryKey + "FlagsArr") {
                    conditions.add(PreferenceMatcher(context, ln.g(primaryKey, "Flags"), "true"), key)
                } else if (key.matches(Regex("header(Aqi|Uvi)CustomColor"))) {
                    conditions.add(PreferenceMatcher(context, ln.g(primaryKey, "Color"), "custom"), key)
                    conditions.add(PreferenceMatcher(context, ln.g(primaryKey, "Colors"), "false"), key)
                } else if (key.matches(Regex("header(Aqi|Uvi)Color"))) {
                    conditions.add(PreferenceMatcher(context, ln.g(primaryKey, "Colors"), "false"), key)
                } else if (key.matches(Regex(primaryKey + "CustomColor.*")) && item.type == "Color") {
                    conditions.add(PreferenceMatcher(context, ln.g(primaryKey, "Color"), "custom"), key)
                }

                // These moon-phase rules add to the primary "true" condition. ScaleFactor needs
                // symbol or both, Color needs text or both, and CustomColor needs text-or-both
                // together with Color set to "custom".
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
                    // Every dependent of headerGeohash gets the same geohash check as the primary
                    // itself.
                    conditions.add(geohashCheck, key)
                }
            }
        }
        // These rows are not in the option list, so their controller and condition are wired by
        // hand.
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
        // The key set is the union of both maps, so a key with only conditions or only dependents
        // still gets a spec.
        val keys = HashSet<Any?>()
        val conditionMap = conditions.map as HashMap<Any?, Any?>
        keys.addAll(conditionMap.keys)
        val dependentMap = dependents.map as HashMap<Any?, Any?>
        keys.addAll(dependentMap.keys)
        for (entry in keys) {
            val key = entry as String
            val dependentList = dependentMap[key] as ArrayList<*>?
            val conditionList = conditionMap[key] as ArrayList<*>?
            if (conditionList != null || dependentList != null) {
                map.put(key, ConfigRowSpec(3, dependentList, conditionList))
            }
        }
        // These entries are put last, so they replace any spec built above for the same key.
        map.put("headerSunriseSetTwilightUpgradeRow", ItemListProvider(this, 0))
        map.put("headerAlerts", options as SettingsListItem?)
        map.put("headerAlertsUpgrade", ConfigRowSpec(section, database as SettingCondition?, 4))
        return map
    }
}
