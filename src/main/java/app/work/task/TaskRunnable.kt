/*
 * Dispatches one of four app actions by kind: 7 refreshes widgets after configuration, 8 sets up
 * or loads the live preview image, 9 reruns the settings adapter's filter, and 10 runs a callable
 * and posts its result through the handler of a ServiceHolder. The three untyped slots are cast
 * differently in each branch, so a caller must pass exactly the types that kind expects or run
 * throws ClassCastException. A kind outside 7-10 matches no branch and does nothing.
 */
package app.work.task

import android.content.Context
import android.os.Handler
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.core.ServiceHolder
import com.evvaro.meteogram.ConfigureActivity
import com.evvaro.meteogram.CustomImageView
import com.evvaro.meteogram.FixedSizeImageTask
import com.evvaro.meteogram.ImageResizeTask
import com.evvaro.meteogram.LocationInfo
import com.evvaro.meteogram.MeteogramUtils
import com.evvaro.meteogram.MeteogramWidget
import com.evvaro.meteogram.NotificationHelper
import com.evvaro.meteogram.PendingResultHolder
import com.evvaro.meteogram.R
import com.evvaro.meteogram.FilterCompleteListener
import com.evvaro.meteogram.ResultCallback
import com.evvaro.meteogram.SettingsFragment
import com.evvaro.meteogram.SettingsHelper
import com.evvaro.meteogram.WidgetLayout
import java.util.concurrent.Callable

/**
 * Runnable whose action is chosen by [kind]; [target], [payload] and [extra] are that action's arguments.
 * The app's kinds 7-10 of the merged class; the WorkManager and transport kinds stay in WorkTaskRunnable.kt.
 */
internal class TaskRunnable(
    private val target: Any?,
    private val payload: Any?,
    private val extra: Any?,
    private val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            7 -> {
                val activity = target as ConfigureActivity
                val wifiOnly = payload as String
                val context = extra as Context?
                if (wifiOnly == "false") {
                    NotificationHelper.cancelNotifications(context, activity.appWidgetId)
                }
                val appContext = activity
                val wifiOnly2 =
                    SettingsHelper.getStringPreference(appContext, 2147483644, "wifiOnly", R.string.default_wifiOnly)
                // Equal wifiOnly and lastWifiOnly values refresh just this activity's widget; a
                // difference refreshes every widget id and then stores the new value as
                // lastWifiOnly, so the next run takes the single-widget path unless wifiOnly
                // changes again.
                if (wifiOnly2 == SettingsHelper.getStringPreference(appContext, Int.MAX_VALUE, "lastWifiOnly", R.string.default_wifiOnly)) {
                    MeteogramWidget.updateWidget(context, PendingResultHolder(activity.appWidgetId, "config_activity", null, null))
                } else {
                    for (id in MeteogramWidget.getWidgetIds(context)) {
                        MeteogramWidget.updateWidget(context, PendingResultHolder(id, "config_activity", null, null))
                    }
                    SettingsHelper.putPreferenceString(Int.MAX_VALUE, appContext, "lastWifiOnly", wifiOnly2)
                }
            }
            8 -> {
                val view = target as CustomImageView
                val activity = payload as ConfigureActivity?
                if (activity != null) {
                    // The preview uses the last known location when locationMethod is "detect",
                    // and the stored place for any other value.
                    val location: LocationInfo =
                        if (SettingsHelper.getStringPreference(activity, 2147483644, "locationMethod", R.string.default_locationMethod) == "detect") {
                            SettingsHelper.lastLocation(activity)
                        } else {
                            SettingsHelper.getPlace(activity, 2147483644)
                        }
                    val layout = MeteogramUtils.getWidgetLayout(activity)
                    // With no widget layout, or with a null activity, nothing is drawn.
                    if (layout != null) {
                        val widgetId = activity.appWidgetId
                        val measured = view.measured
                        val preview = extra as CustomImageView
                        // Before the view is measured, a sizing task is posted to the preview's
                        // queue; once it is measured, the preview's current size is saved and the
                        // meteogram is loaded directly.
                        if (!measured) {
                            // Hint text is shown only for the first few opens.
                            val hint = if (SettingsHelper.getStringPreference(activity, Int.MAX_VALUE, "openOptionSetCount", R.string.default_openOptionSetCount).toInt() < 3) {
                                "\u2b24  " + activity.getString(R.string.preview_hint_move) +
                                    (if (widgetId != Int.MAX_VALUE) "\n\u2b24  " + activity.getString(R.string.preview_hint_widget) else "")
                            } else {
                                // A stored count of "2" yields the hint and "3" yields null; toInt
                                // throws if the stored string is not a number.
                                null
                            }
                            val storedWidth = SettingsHelper.getPreference(activity, widgetId, "livePreviewWidth", null)
                            val storedHeight = SettingsHelper.getPreference(activity, widgetId, "livePreviewHeight", null)
                            val settings = WidgetLayout(activity, activity.appWidgetId)
                            // The fixed-size task is used only when both livePreviewWidth and
                            // livePreviewHeight exist for this widget; if either is missing,
                            // ImageResizeTask is posted instead.
                            if (storedWidth != null && storedHeight != null) {
                                val width = SettingsHelper.getStringPreference(activity, widgetId, "livePreviewWidth", R.string.default_livePreviewWidth).toInt()
                                val height = SettingsHelper.getStringPreference(activity, widgetId, "livePreviewHeight", R.string.default_livePreviewHeight).toInt()
                                preview.post(FixedSizeImageTask(view, width, height, preview, activity, widgetId, hint, location, layout))
                            } else {
                                preview.post(ImageResizeTask(view, preview, settings, activity, widgetId, hint, location, layout))
                            }
                        } else {
                            var measuredWidth = preview.measuredWidth
                            var measuredHeight = preview.measuredHeight
                            // One zero side is enough to replace both, e.g. a 0x480 preview falls
                            // back to both default strings, so a half-measured size is never
                            // saved.
                            if (measuredHeight == 0 || measuredWidth == 0) {
                                val defaultWidth = activity.getString(R.string.default_livePreviewWidth)
                                val defaultHeight = activity.getString(R.string.default_livePreviewHeight)
                                measuredWidth = defaultWidth.toInt()
                                measuredHeight = defaultHeight.toInt()
                            }
                            // These saved values are what the unmeasured path later reads back and
                            // passes to FixedSizeImageTask.
                            SettingsHelper.putPreferenceString(widgetId, activity, "livePreviewWidth", measuredWidth.toString())
                            SettingsHelper.putPreferenceString(widgetId, activity, "livePreviewHeight", measuredHeight.toString())
                            view.loadMeteogram(activity, preview, widgetId, measuredWidth, measuredHeight, null, location, layout)
                        }
                    }
                }
            }
            9 -> {
                val page = target as SettingsFragment
                val indicator = payload as RecyclerView
                val child = extra as View
                // The filter runs with a null constraint, and the listener receives the page,
                // RecyclerView and view to act on when filtering completes.
                page.adapter.getFilter().filter(null, FilterCompleteListener(page, indicator, child))
            }
            10 -> {
                val correlationId = target as ServiceHolder
                val block = payload as Callable<Any?>
                val request = extra as ResultCallback
                // Any Exception from the callable becomes a null result, so the callback receives
                // null on failure as well as for a null value; an Error is not caught and
                // propagates from run.
                val result = try {
                    block.call()
                } catch (e: Exception) {
                    null
                }
                (correlationId.handler as Handler).post { request.onValue(result) }
            }
        }
    }
}
