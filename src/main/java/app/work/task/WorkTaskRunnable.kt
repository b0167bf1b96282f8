/*
 * Dispatches work-runtime and transport actions by kind: 0 and 1 run a block into a completer
 * unless a stop flag is set, 2 reports a finished worker to registry listeners, 3 starts work
 * through a registry, 4 cancels all unfinished work under a name, 5 and 6 forward to a
 * ResultNotifier's listener, and any other kind schedules a transport event. The secondary
 * constructors fill the slots for kinds 11 and 1; only the kind 11 constructor stores the
 * callback, which only the final branch reads. Slots are cast in each branch, so mismatched
 * arguments throw ClassCastException in run.
 */
package app.work.task

import android.content.Context
import android.database.Cursor
import android.os.Handler
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.work.impl.WorkDatabase
import callbacks.ScheduleCallback
import com.evvaro.meteogram.ConfigureActivity
import com.evvaro.meteogram.CustomImageView
import com.evvaro.meteogram.FixedSizeImageTask
import com.evvaro.meteogram.ImageResizeTask
import com.evvaro.meteogram.LocationInfo
import com.evvaro.meteogram.MeteogramMessage
import com.evvaro.meteogram.MeteogramUtils
import com.evvaro.meteogram.MeteogramWidget
import com.evvaro.meteogram.NotificationHelper
import com.evvaro.meteogram.RecyclerFilterListener
import com.evvaro.meteogram.ResponseHandler
import com.evvaro.meteogram.ResultCallback
import com.evvaro.meteogram.ResultNotifier
import com.evvaro.meteogram.SettingsFragment
import com.evvaro.meteogram.SettingsHelper
import com.evvaro.meteogram.WidgetSettings
import dispatch.Envelope
import eventstore.Dispatcher
import futures.Completer
import futures.FutureHandle
import labels.LabelOption
import results.ResultEvent
import roomsql.RoomStatement
import roomutil.RoomCursorUtil
import transport.EventData
import transport.TransportEvent
import transportfactory.TransportFactory
import transportscheduler.EventRuntime
import workimpl.StartToken
import workimpl.WorkFutures
import workimpl.WorkRegistry
import workimpl.WorkScheduler
import workimpl.WorkStatus
import app.core.ServiceHolder
import workmodel.WorkRequestRecord
import workops.WorkEnqueuer
import workruntime.RuntimeExtras
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Runnable whose action is chosen by [kind]; [target], [payload] and [extra] are that action's arguments.
 */
internal class TaskRunnable(
    private val target: Any?,
    private val payload: Any?,
    private val extra: Any?,
    private val kind: Int,
) : Runnable {

    // The callback that action 11 tells of the scheduling's outcome.
    private var callback: ScheduleCallback? = null

    // Schedules the event on its transport backend and reports the outcome to the callback.
    constructor(
        t: EventRuntime,
        event: TransportEvent,
        callback: ScheduleCallback,
        data: EventData,
    ) : this(t, event, data, 11) {
        // The callback is set after delegation because it is not a primary-constructor slot; with
        // any other constructor it stays null and the final branch skips every report.
        this.callback = callback
    }

    /**
     * Argument order follows what kind 1 casts: stop flag as target, completer as payload, block
     * as extra.
     */
    constructor(stopped: AtomicBoolean, completer: Completer, block: () -> Any?) : this(stopped, completer, block, 1)

    override fun run() {
        when (kind) {
            0 -> {
                val completer = payload as Completer
                val block = extra as () -> Any?
                if (!(target as AtomicBoolean).get()) {
                    // A set stop flag skips the block entirely and leaves the completer untouched;
                    // any Throwable from the block is passed to setException.
                    try {
                        completer.set(block())
                    } catch (t: Throwable) {
                        completer.setException(t)
                    }
                }
            }
            1 -> {
                val completer = payload as Completer
                val block = extra as () -> Any?
                if (!(target as AtomicBoolean).get()) {
                    try {
                        completer.set(block())
                    } catch (t: Throwable) {
                        completer.setException(t)
                    }
                }
            }
            2 -> {
                val registry = target as WorkRegistry
                val handle = payload as FutureHandle
                val status = extra as WorkStatus
                // A failed or interrupted wait counts as true.
                val succeeded = try {
                    handle.handle.get() as Boolean
                } catch (e: InterruptedException) {
                    true
                } catch (e: ExecutionException) {
                    true
                }
                // Under the registry lock, the worker entry is removed only if it is still this
                // same status object, so a different worker registered for the same id is kept;
                // listeners are told of the outcome in either case.
                synchronized(registry.lock) {
                    val id = WorkFutures.toWorkId(status.workSpec)
                    val workSpecId = id.id
                    if (registry.findWorker(workSpecId) === status) {
                        registry.removeWorker(workSpecId)
                    }
                    TaskLogger.get()
                    for (listener in registry.listeners) {
                        listener.onExecuted(id, succeeded)
                    }
                }
            }
            // Starting is delegated to the registry held by the record.
            3 -> {
                val record = target as WorkRequestRecord
                val work = payload as StartToken
                val runtime = extra as RuntimeExtras
                (record.registry as WorkRegistry).startWork(work, runtime)
            }
            4 -> {
                val db = target as WorkDatabase
                val name = payload as String
                val scheduler = extra as WorkScheduler
                val dao = db.u()
                // Selects ids of work specs linked to the given name whose state is not 2, 3 or 5;
                // binding index 1 fills the single placeholder.
                val statement = RoomStatement.create(
                    1,
                    "SELECT id FROM workspec WHERE state NOT IN (2, 3, 5) AND id IN (SELECT work_spec_id FROM workname WHERE name=?)",
                )
                statement.bindString(1, name)
                val database: WorkDatabase = dao.database
                database.b()
                val cursor: Cursor = RoomCursorUtil.query(database, statement, false)
                // Ids are copied out before any cancel runs, and the cursor and statement are
                // released in finally even if reading fails; e.g. three matching rows give three
                // WorkEnqueuer.cancel calls after the cursor has closed.
                val toCancel = try {
                    val ids = ArrayList<String>(cursor.count)
                    while (cursor.moveToNext()) {
                        ids.add(cursor.getString(0))
                    }
                    ids
                } finally {
                    cursor.close()
                    statement.release()
                }
                for (id in toCancel) {
                    WorkEnqueuer.cancel(scheduler, id)
                }
            }
            5 -> {
                // A null listener makes this kind a no-op, and kind 6 behaves the same way for
                // options.
                val manager = (target as ResultNotifier).listener
                manager?.onEvent(payload as ResultEvent, extra as ResponseHandler)
            }
            6 -> {
                val manager = (target as ResultNotifier).listener
                manager?.onOption(payload as LabelOption, extra as ResponseHandler)
            }
            else -> {
                // Every kind not listed above lands here, including 11 from the secondary
                // constructor.
                val event = payload as TransportEvent
                val data = extra as EventData
                val runtime = target as EventRuntime
                val backendName = event.backendName
                // Failures from backend lookup, encoding or scheduling are logged and handed to
                // the callback, not rethrown; success hands it null.
                try {
                    val factory = runtime.backends.getBackend(backendName)
                    // An unregistered backend name is logged and reported as
                    // IllegalArgumentException without anything being scheduled.
                    if (factory == null) {
                        val message = "Transport backend '$backendName' is not registered"
                        EventRuntime.LOGGER.warning(message)
                        callback?.onSchedule(IllegalArgumentException(message))
                    } else {
                        // The backend's factory encodes the event data, and a LaunchTask carrying
                        // the encoded result is scheduled on the runtime's dispatcher before
                        // success is reported.
                        val encoded = (factory as TransportFactory).encode(data)
                        (runtime.scheduler as Dispatcher).schedule(LaunchTask(runtime, event, encoded, 6))
                        callback?.onSchedule(null)
                    }
                } catch (e: Exception) {
                    // Only Exception is caught here; an Error from lookup, encoding or scheduling
                    // propagates from run without reaching the callback.
                    EventRuntime.LOGGER.warning("Error scheduling event " + e.message)
                    callback?.onSchedule(e)
                }
            }
        }
    }
}
