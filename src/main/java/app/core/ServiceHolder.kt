package app.core

import android.os.Handler
import android.os.Looper
import app.work.task.TaskRunnable
import com.evvaro.meteogram.HashMapProvider
import com.evvaro.meteogram.ItemListProvider
import com.evvaro.meteogram.PreferenceMatcher
import com.evvaro.meteogram.ResultCallback
import com.evvaro.meteogram.SettingsSection
import com.evvaro.meteogram.SwitchItemBinder
import com.evvaro.meteogram.TokenListItem
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The app's roles of the merged DualSlot: kind 13 is the shared task executor (getInstance,
 * executeTask); kind 12 is the "tokenSystem" section's row provider.
 */
class ServiceHolder : HashMapProvider {
    @JvmField
    var kind: Int = 0
    @JvmField
    var handler: Handler? = null
    @JvmField
    var executor: ExecutorService? = null
    @JvmField
    var matcher: PreferenceMatcher? = null
    @JvmField
    var section: SettingsSection? = null

    /**
     * A main-looper Handler and a cached thread pool, which executeTask submits to.
     */
    constructor(kind: Int) {
        this.kind = kind
        handler = Handler(Looper.getMainLooper())
        executor = Executors.newCachedThreadPool()
    }

    constructor(section: SettingsSection) {
        kind = 12
        this.section = section
        matcher = PreferenceMatcher(section.context, "tokenSystem", "true")
    }

    override fun getValues(): HashMap<Any?, Any?> {
        val map = section!!.createSectionMap() as HashMap<Any?, Any?>
        map.put("tokenSystem", SwitchItemBinder(this, 0))
        map.put("tokenSystemCacheBust", ItemListProvider(matcher))
        map.put("infoTokenSystem", SwitchItemBinder(this, 1))
        map.put("tokenSystemIntro", TokenListItem(this, 0))
        map.put("token", TokenListItem(this, 1))
        return map
    }

    /** Runs callable on the pool and hands its result (null on an Exception) to callback on the main thread. */
    fun executeTask(callable: Callable<*>, callback: ResultCallback) {
        val task = TaskRunnable(this, callable, callback, 10)
        executor!!.execute(task)
    }

    companion object {
        @JvmField
        var instance: ServiceHolder? = null

        @JvmStatic
        fun getInstance(): ServiceHolder {
            if (instance == null) {
                instance = ServiceHolder(13)
            }
            return instance!!
        }
    }
}
