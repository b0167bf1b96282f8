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

    // Schedules the event on its transport backend; the callback is not used.
    constructor(
        t: EventRuntime,
        event: TransportEvent,
        callback: ScheduleCallback,
        data: EventData,
    ) : this(t, event, data, 11)

    /**
     * This form always uses action 1.
     */
    constructor(stopped: AtomicBoolean, completer: Completer, block: () -> Any?) : this(stopped, completer, block, 1)

    override fun run() {
        when (kind) {
            0 -> {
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
                // Removal and listener notification both happen under the registry lock, so other
                // code holding that lock sees them as a single step.
                synchronized(registry.lock) {
                    val id = WorkFutures.toWorkId(status.workSpec)
                    val workSpecId = id.id
                    // Remove the entry only if it still maps to this status, so that a different
                    // worker registered later under the same id stays in the registry.
                    if (registry.findWorker(workSpecId) === status) {
                        registry.removeWorker(workSpecId)
                    }
                    TaskLogger.get()
                    for (listener in registry.listeners) {
                        listener.onExecuted(id, succeeded)
                    }
                }
            }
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
                val statement = RoomStatement.create(
                    1,
                    "SELECT id FROM workspec WHERE state NOT IN (2, 3, 5) AND id IN (SELECT work_spec_id FROM workname WHERE name=?)",
                )
                // The query has a single placeholder, the name, so exactly one argument is bound
                // at index 1.
                statement.bindString(1, name)
                val database: WorkDatabase = dao.database
                database.b()
                val cursor: Cursor = RoomCursorUtil.query(database, statement, false)
                // All ids are read before any cancellation runs, so no cancellation happens while
                // the cursor is open.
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
                // When no active work matches the name, the list is empty and nothing is
                // cancelled.
                for (id in toCancel) {
                    WorkEnqueuer.cancel(scheduler, id)
                }
            }
            5 -> {
                // With no listener set, the event is dropped.
                val manager = (target as ResultNotifier).listener
                manager?.onEvent(payload as ResultEvent, extra as ResponseHandler)
            }
            6 -> {
                // With no listener set, the option is dropped.
                val manager = (target as ResultNotifier).listener
                manager?.onOption(payload as LabelOption, extra as ResponseHandler)
            }
            7 -> {
                val activity = target as ConfigureActivity
                val wifiOnly = payload as String
                val context = extra as Context?
                if (wifiOnly == "false") {
                    NotificationHelper.cancelNotifications(context, activity.widgetId)
                }
                val appContext = activity.hostActivity
                val wifiOnly2 =
                    SettingsHelper.getStringPreference(appContext, 2147483644, "wifiOnly", 2131891297)
                // If the stored value still equals the last one seen, only this widget is
                // refreshed. Otherwise every widget is refreshed and the new value is saved, so
                // the next comparison matches.
                if (wifiOnly2 == SettingsHelper.getStringPreference(appContext, Int.MAX_VALUE, "lastWifiOnly", 2131891297)) {
                    MeteogramWidget.updateWidget(context, MeteogramMessage(activity.widgetId, "config_activity", null, null))
                } else {
                    for (id in MeteogramWidget.getWidgetIds(context)) {
                        MeteogramWidget.updateWidget(context, MeteogramMessage(id, "config_activity", null, null))
                    }
                    SettingsHelper.putPreferenceString(Int.MAX_VALUE, appContext, "lastWifiOnly", wifiOnly2)
                }
            }
            8 -> {
                val view = target as CustomImageView
                val activity = payload as ConfigureActivity?
                if (activity != null) {
                    val location: LocationInfo =
                        if (SettingsHelper.getStringPreference(activity, 2147483644, "locationMethod", 2131888399) == "detect") {
                            SettingsHelper.getDetectedLocation(activity)
                        } else {
                            SettingsHelper.getSavedLocation(activity, 2147483644)
                        }
                    val layout = MeteogramUtils.getWidgetLayout(activity)
                    // Without a layout, no preview is produced.
                    if (layout != null) {
                        val widgetId = activity.widgetId
                        val measured = view.measured
                        val preview = extra as CustomImageView
                        if (!measured) {
                            // Hint text is shown only for the first few opens.
                            val hint = if (SettingsHelper.getStringPreference(activity, Int.MAX_VALUE, "openOptionSetCount", 2131888731).toInt() < 3) {
                                "\u2b24  " + activity.getString(2131892847) +
                                    (if (widgetId != Int.MAX_VALUE) "\n\u2b24  " + activity.getString(2131892848) else "")
                            } else {
                                null
                            }
                            val storedWidth = SettingsHelper.getPreference(activity, widgetId, "livePreviewWidth", null)
                            val storedHeight = SettingsHelper.getPreference(activity, widgetId, "livePreviewHeight", null)
                            val settings = WidgetSettings(activity.hostActivity, activity.widgetId)
                            // Both stored dimensions must be present. With only one, the preview
                            // is measured again through the resize task.
                            if (storedWidth != null && storedHeight != null) {
                                val width = SettingsHelper.getStringPreference(activity, widgetId, "livePreviewWidth", 2131888396).toInt()
                                val height = SettingsHelper.getStringPreference(activity, widgetId, "livePreviewHeight", 2131888394).toInt()
                                preview.post(FixedSizeImageTask(view, width, height, preview, activity, widgetId, hint, location, layout))
                            } else {
                                preview.post(ImageResizeTask(view, preview, settings, activity, widgetId, hint, location, layout))
                            }
                        } else {
                            var measuredWidth = preview.measuredWidth
                            var measuredHeight = preview.measuredHeight
                            // If either dimension is zero, both are replaced with the resource
                            // defaults, so width and height always come from the same source.
                            if (measuredHeight == 0 || measuredWidth == 0) {
                                val defaultWidth = activity.getString(2131888396)
                                val defaultHeight = activity.getString(2131888394)
                                measuredWidth = defaultWidth.toInt()
                                measuredHeight = defaultHeight.toInt()
                            }
                            // The size is saved so that a later run that has no measurement can
                            // take the fixed-size path.
                            SettingsHelper.putPreferenceString(widgetId, activity, "livePreviewWidth", measuredWidth.toString())
                            SettingsHelper.putPreferenceString(widgetId, activity, "livePreviewHeight", measuredHeight.toString())
                            view.loadPreview(activity, preview, widgetId, measuredWidth, measuredHeight, null, location, layout)
                        }
                    }
                }
            }
            9 -> {
                val page = target as SettingsFragment
                val indicator = payload as RecyclerView
                val child = extra as View
                // A null constraint asks the filter to run with no query text.
                page.listAdapter.itemFilter.filter(null, RecyclerFilterListener(page, indicator, child))
            }
            10 -> {
                val correlationId = target as ServiceHolder
                val block = payload as Callable<Any?>
                val request = extra as ResultCallback
                // Any Exception becomes a null result, and the envelope is still posted, so the
                // callback is always reached on the handler's thread. Errors are not caught.
                val result = try {
                    block.call()
                } catch (e: Exception) {
                    null
                }
                (correlationId.handler as Handler).post(Envelope(17, request, result))
            }
            else -> {
                val event = payload as TransportEvent
                val data = extra as EventData
                val runtime = target as EventRuntime
                val backendName = event.backendName
                // Failures from backend lookup, encoding or scheduling are logged and not
                // rethrown.
                try {
                    val factory = runtime.backends.getBackend(backendName)
                    // For an unregistered backend, a warning is logged and nothing is scheduled.
                    if (factory == null) {
                        val message = "Transport backend '$backendName' is not registered"
                        EventRuntime.LOGGER.warning(message)
                        IllegalArgumentException(message)
                    } else {
                        val encoded = (factory as TransportFactory).encode(data)
                        (runtime.scheduler as Dispatcher).schedule(LaunchTask(runtime, event, encoded, 6))
                    }
                } catch (e: Exception) {
                    EventRuntime.LOGGER.warning("Error scheduling event " + e.message)
                }
            }
        }
    }
}
