/*
 * Adapts one index-tagged object to several callback interfaces. Its apply method chooses what to
 * do from the index. Index 6 turns stored work records into snapshot objects. Any other index
 * treats the argument as an open SQLite database and reads the transport contexts that have
 * events. The other methods delegate to a utility, do nothing, or fail through the completer. The
 * five shared instances carry indexes 0 to 4, so their apply calls take the database branch.
 */
package app.adapters

import android.app.Activity
import android.database.sqlite.SQLiteDatabase
import android.util.Base64
import app.activity.ActivityFilter
import app.core.WorkRecord
import app.encoding.PriorityMapping
import app.func.Mapper
import app.future.Completer
import app.future.FutureResolver
import app.hooks.Hook
import app.persistence.DatabaseFunction
import app.transport.TransportEvent
import app.work.task.ForecastSnapshot
import app.work.task.Periodicity
import app.work.task.RunTimes
import app.work.task.WorkData
import com.evvaro.meteogram.JsonCallback
import com.evvaro.meteogram.MeteogramUtils
import java.util.UUID
import org.json.JSONObject

class IndexedFunction(@JvmField val index: Int) : FutureResolver, Mapper, DatabaseFunction, JsonCallback, ActivityFilter, Hook {

    companion object {
        @JvmField val FIRST_INSTANCE: IndexedFunction = IndexedFunction(0)
        @JvmField val SECOND_INSTANCE: IndexedFunction = IndexedFunction(1)
        @JvmField val THIRD_INSTANCE: IndexedFunction = IndexedFunction(2)
        @JvmField val FOURTH_INSTANCE: IndexedFunction = IndexedFunction(3)
        @JvmField val FIFTH_INSTANCE: IndexedFunction = IndexedFunction(4)
    }

    override fun isActivityAllowed(activity: Activity?): Boolean {
        return MeteogramUtils.useSystemColors(activity)
    }

    override fun onJson(json: JSONObject?) {}
    /**
     * Never supplies a result: the completer is failed with an IllegalStateException, and the
     * returned string only labels that outcome.
     */
    override fun getForegroundInfo(completer: Completer): Any {
        completer.setException(IllegalStateException("Expedited WorkRequests require a ListenableWorker to provide an implementation for`getForegroundInfoAsync()`"))
        return "default failing getForegroundInfoAsync"
    }

    override fun apply(obj: Any?): Any? {
        when (index) {
            6 -> {
                val iterable = obj as List<WorkRecord>?
                return iterable?.map { persistedEvent ->
                    val state_wire = persistedEvent.progress
                    // A record with no progress entries gets WorkData.EMPTY; otherwise only its
                    // first entry is used.
                    val state = if (state_wire.isEmpty()) WorkData.EMPTY else state_wire[0]
                    val id = UUID.fromString(persistedEvent.id)
                    val weekdays = HashSet(persistedEvent.tags)
                    val snoreDuration = persistedEvent.intervalDuration
                    // A zero interval builds no Periodicity. For example, interval 0 gives null
                    // here and passes false as the periodic flag below.
                    val region = if (snoreDuration != 0L) Periodicity(snoreDuration, persistedEvent.flexDuration) else null
                    val snoreWindow = persistedEvent.runAttemptCount
                    val enabled = persistedEvent.initialDelay
                    val type = persistedEvent.status
                    // Only status 1 gets a computed next run time; every other status uses
                    // Long.MAX_VALUE. Inside this branch the first argument reduces to
                    // runAttemptCount > 0.
                    val windowEnd = if (type == 1) {
                        RunTimes.nextRunTime(
                            type == 1 && snoreWindow > 0,
                            snoreWindow,
                            persistedEvent.backoffPolicy,
                            persistedEvent.backoffDelayDuration,
                            persistedEvent.lastEnqueueTime,
                            persistedEvent.periodCount,
                            snoreDuration != 0L,
                            enabled,
                            persistedEvent.flexDuration,
                            snoreDuration,
                            persistedEvent.nextScheduleTimeOverride
                        )
                    } else {
                        Long.MAX_VALUE
                    }
                    ForecastSnapshot(id, type, weekdays, persistedEvent.output, state, snoreWindow, persistedEvent.generation, persistedEvent.constraints, enabled, region, windowEnd, persistedEvent.stopReason)
                }
            }
            else -> {
                // The join keeps only contexts referenced by at least one event, and DISTINCT
                // drops repeats of contexts that have many events. Column 0 is selected but never
                // read below.
                val query = (obj as SQLiteDatabase).rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", arrayOfNulls(0))
                try {
                    val arrayList = ArrayList<Any?>()
                    while (query.moveToNext()) {
                        val builder = TransportEvent.builder()
                        builder.b(query.getString(1))
                        builder.p = PriorityMapping.fromValue(query.getInt(2))
                        val string = query.getString(3)
                        // A null extras column stays null; otherwise the stored text is
                        // Base64-decoded with default flags.
                        builder.o = if (string == null) null else Base64.decode(string, 0)
                        arrayList.add(builder.a())
                    }
                    return arrayList
                } finally {
                    // Closing in finally releases the cursor even if decoding or building throws.
                    // A query with no rows returns an empty list.
                    query.close()
                }
            }
        }
    }
}
