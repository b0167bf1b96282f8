package app.core

import com.evvaro.meteogram.Condition
import com.evvaro.meteogram.ConfigRowSpec
import com.evvaro.meteogram.HashMapProvider
import com.evvaro.meteogram.SettingCondition
import com.evvaro.meteogram.SettingsListItem
import com.evvaro.meteogram.SettingsSection

/**
 * The "weatherBar" section's row provider, the app's role of the merged class (its other roles,
 * location, Gson, transport, Volley, WorkManager and ads internals, are kept apart in
 * AppTaskDispatcher.ads.kt, out of the build). secondary is the section, primary the condition of
 * the weather bar's second forecast series for users who are not entitled to it.
 */
class AppTaskDispatcher : HashMapProvider {
    @JvmField
    val kind: Int
    @JvmField
    var primary: Any? = null
    @JvmField
    var secondary: Any? = null

    constructor(n: SettingsSection) {
        this.kind = 15
        this.secondary = n
        // The condition is given this instance, so it must be created after `secondary` is set.
        this.primary = SettingCondition(this, 5)
    }

    override fun getValues(): HashMap<String, Any?> {
        val section = secondary as SettingsSection
        val j = section.createSectionMap() as HashMap<String, Any?>
        section.putPlacementEntries("weatherBar", j)
        val condition = primary as SettingCondition
        j["weatherBarProviderMulti"] =
            SettingsListItem(section, condition as Condition, listOf("dummy_affects"))
        j["providerMultiUpgrade"] = ConfigRowSpec(section, condition, 4)
        return j
    }
}
