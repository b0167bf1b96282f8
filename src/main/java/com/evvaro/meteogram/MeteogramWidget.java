/*
 * Handles the home screen meteogram widget's broadcasts and turns them into update work. Standard
 * widget events and this app's click actions arrive through onReceive. Updates, size changes and
 * clicks build a PendingResultHolder, check or revert temporary place, date and time-shift
 * settings through SettingsHelper, and hand the holder to MeteogramWorker. onEnabled sets up the
 * keep_alive and health_check unique work that onDisabled cancels, and onDeleted removes each
 * widget's work, notifications, settings and files. Settings stored under Integer.MAX_VALUE
 * instead of a widget ID are read and written alongside the per-widget ones.
 */
package com.evvaro.meteogram;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import runnables.WidgetRunnable;

public class MeteogramWidget extends AppWidgetProvider {
    /**
     * Fallback widget ID: onReceive starts from it when the intent carries no ID, and onDisabled
     * deletes the files stored under it.
     */
    public static final int DEFAULT_ID = 0;

    /**
     * Writes the note to the debug log once for each bound widget ID, then once more under
     * Integer.MAX_VALUE; with no widgets placed, only that last entry is written.
     */
    public static void refreshAllWidgets(Context context, String optionSetKey,
                                          String note) {
        int[] widgetIds = getWidgetIds(context);
        for(int id : widgetIds) {
             SettingsHelper.logDebugMessage(context, id,
                    optionSetKey, null, null, note, true);
        }
        SettingsHelper.logDebugMessage(context, Integer.MAX_VALUE,
                optionSetKey, null, null, note, true);
    }

    /**
     * Asks AppWidgetManager for the IDs bound to this provider class; the array may be empty.
     */
    public static int[] getWidgetIds(final Context context) {
        return AppWidgetManager.getInstance(context)
                .getAppWidgetIds(new ComponentName(context, MeteogramWidget.class));

    }

    // Widget size in the form minWidth|maxWidth|minHeight|maxHeight
    public static String getSizeKey(Bundle options) {
        // Missing keys read as 0, so min width 110, max width 250, min height 40 and max height
        // 180 give "110|250|40|180", and an empty bundle gives "0|0|0|0".
        return options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
                + "|"
                + options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH)
                + "|"
                + options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)
                + "|"
                + options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
    }

    /**
     * Runs the checks shared by onUpdate and size changes. Each early exit calls finish on the
     * holder, and only the last path passes it to MeteogramWorker instead, so the holder is either
     * ended or handed on.
     */
    public static void updateWidget(Context context, PendingResultHolder pendingResult) {
        int widgetId = pendingResult.requestId;
        // A widget with nothing stored under "configured" is left untouched.
        if (!isConfigured(context, widgetId)) {
            pendingResult.finish();
            return;
        }

        // Only go on if an update is due or the widget needs one
        String source = pendingResult.source;
        // Because of the short circuit, SettingsHelper.updateWidget is only called when
        // initialisation is not due; if it also returns false, the update is dropped.
        if (!SettingsHelper.isInitialisationDue(widgetId, context, source, "lastInitialised")
                && !SettingsHelper.updateWidget(context, widgetId, AppWidgetManager.getInstance(context))) {
            pendingResult.finish();
            return;
        }

        // Read into a local before the time shift is reset, so the date revert below tests the
        // setting as it stood on entry.
        boolean timeMachine = SettingsHelper
                .isSettingTrue(widgetId, context, "timeMachine");
        // Time shift state cleared here
        SettingsHelper.resetTimeShiftState(context, widgetId);

        // Location revert
        String activeKey = "placeChangeActive";
        // A temporary place change is undone by switching back to location detection and queuing a
        // one-time refresh tagged place_revert.
        if (SettingsHelper.isSettingTrue(widgetId, context, activeKey)) {
            SettingsHelper.removeSetting(widgetId, context, activeKey);

            SettingsHelper.putPreferenceString(widgetId, context,
                    "locationMethod",
                    "detect");

            // Force refresh
            SettingsHelper.refreshOneTime(widgetId, context, "place_revert");
        }

        // Date revert - skipped while the time machine is on
        String activeKeyDate = "dateChangeActive";
        // Removing dateChangeActive while setting timeMachine to "false" makes this revert happen
        // once; the next call finds the flag gone.
        if (!timeMachine && SettingsHelper.isSettingTrue(widgetId, context, activeKeyDate)) {
            SettingsHelper.removeSetting(widgetId, context, activeKeyDate);

            SettingsHelper.putPreferenceString(widgetId, context,
                    "timeMachine",
                    "false");

            // Force refresh
            SettingsHelper.refreshOneTime(widgetId, context, "date_revert");
        }

        // The source must not be null here. An on_update request stops after the checks and
        // reverts without queuing the main update work.
        if (source.equals("on_update")) {
            pendingResult.finish();
            return;
        }
        // Work is queued with the application context, which lives as long as the app process
        // rather than this broadcast.
        Context appContext = context.getApplicationContext();
        MeteogramWorker.enqueueWork(appContext, pendingResult);
    }

    /**
     * A widget counts as configured as soon as getPreference returns any non-null value for
     * "configured".
     */
    public static boolean isConfigured(final Context context, final int widgetId) {
        return SettingsHelper.getPreference(context, widgetId,
                "configured", null) != null;
    }

    /**
     * Same call as in updateAllWidgets except that the second flag is true; the holder is passed
     * through as given.
     */
    public static void enqueueUpdate(Context context, PendingResultHolder pendingResult) {
        MeteogramWorker.enqueueWithPolicy(context.getApplicationContext(),
                pendingResult, true, true, false);
    }

    /**
     * Queues a request for every bound widget with no delay and no pending result, without
     * checking isConfigured here.
     */
    public static void updateAllWidgets(Context context, String source) {
        Context appContext = context.getApplicationContext();
        int[] widgetIds = getWidgetIds(context);
        for (int widgetId : widgetIds) {
            MeteogramWorker.enqueueWithPolicy(appContext,
                    new PendingResultHolder(widgetId, source, null, null),
                    true, false, false);
        }
    }

    // Restart periodic work if none is found for the widget
    public static void rescheduleIfNeeded(final int widgetId, final Context context, String source) {
        // Unconfigured widgets are skipped. The widget's tagged work counts as live only when it
        // is enqueued or running, its pairs mark it "periodic" and its trigger is not "app_open";
        // with no WorkManager available nothing counts, and the widget is rescheduled.
        if (isConfigured(context, widgetId)) {
            WorkManager workManager = MeteogramWorker.getWorkManagerOrNull(context);
            boolean isRunning = false;
            if (workManager != null) {
                for (WorkInfo info : SettingsHelper.loadCloudLayerOptions(context,
                        MeteogramWorker.widgetTag(widgetId))) {
                    // WorkInfo.State lists ENQUEUED first and RUNNING second, so adding one to the
                    // ordinal gives 1 and 2 for those states; SUCCEEDED, FAILED, BLOCKED and
                    // CANCELLED give 3 to 6 and are ignored.
                    int type = info.getState().ordinal() + 1;
                    if (type == 1 || type == 2) {
                        info.toString();
                        String triggerValue = SettingsHelper.findKeyValuePair(info, "trigger");
                        String typeValue = SettingsHelper.findKeyValuePair(info, "type");
                        // A null pair value counts as no match, so work with no type is never
                        // treated as periodic.
                        boolean isPeriodic = typeValue != null && typeValue.equals("periodic");
                        boolean isAppOpen = triggerValue != null && triggerValue.equals("app_open");
                        if (isPeriodic && !isAppOpen) {
                            isRunning = true;
                        }
                    }
                }
            }

            // Logs the reschedule, then asks MeteogramWorker to schedule the initial work for this
            // widget with the caller's source.
            if (!isRunning) {
                SettingsHelper.logDebugMessage(context, widgetId,
                        null, null, null, "reschedule", true);
                MeteogramWorker.maybeScheduleInitial(widgetId, context, source);
            }
        }
    }

    /**
     * The execution mode comes from "immediateWorkType" stored under Integer.MAX_VALUE. The
     * receiver's goAsync result is attached only when that mode is "async" or "futureAsync" and
     * the delay is non-null and zero or less: mode "async" with delay 0 gets it, while delay 100
     * or null does not. goAsync is only valid while this receiver is handling a broadcast, so call
     * this only from the receiver callbacks.
     */
    public final PendingResultHolder buildRequest(final Context context, final int widgetId,
                                        final String reason, final Long delay) {
        String executionMode = SettingsHelper.getStringPreference(context, Integer.MAX_VALUE,
                "immediateWorkType",
                R.string.default_immediateWorkType);
        boolean useAsync = executionMode.equals("async")
                || executionMode.equals("futureAsync");
        boolean isFutureAsync = delay == null || delay > 0;
        PendingResultHolder pendingResult;
        if (useAsync && !isFutureAsync) {
            pendingResult = new PendingResultHolder(widgetId, reason, delay, goAsync());
        } else {
            pendingResult = new PendingResultHolder(widgetId, reason, delay, null);
        }
        return pendingResult;
    }

    // Called when the size of a widget changes
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager widgetManager,
                                                int widgetId, Bundle options) {
        super.onAppWidgetOptionsChanged(context, widgetManager, widgetId, options);

        // Size, corner radius and density are each stored before the comparison, so the next call
        // compares against these values whether or not an update follows.
        String sizeKey = getSizeKey(options);
        String oldSizeKey = SettingsHelper.getPreference(context, widgetId,
                "widgetSize", null);
        SettingsHelper.putPreferenceString(widgetId, context,
                "widgetSize", sizeKey);

        String newRadius = WidgetLayout.getCornerRadius(context, widgetId);
        String oldRadius = SettingsHelper.getPreference(context, widgetId,
                "widgetRadius", null);
        SettingsHelper.putPreferenceString(widgetId, context,
                "widgetRadius", newRadius);

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Density is compared as text: a change from "2.0" to "2.625" triggers the update even
        // when the size key is unchanged.
        String newDensity = String.valueOf(metrics.density);
        String oldDensity = SettingsHelper.getPreference(context, widgetId,
                "screenDensity", null);
        SettingsHelper.putPreferenceString(widgetId, context,
                "screenDensity", newDensity);

        // Size was known before, and size, density or radius has changed
        if (oldSizeKey != null && (!sizeKey.equals(oldSizeKey)
                || !newDensity.equals(oldDensity)
                || !newRadius.equals(oldRadius))) {
            // Only reached when an earlier size was stored, so the first options call after a
            // widget is placed just records the values. The resize mark is stored under
            // Integer.MAX_VALUE, not the widget's ID.
            SettingsHelper.putPreferenceString(Integer.MAX_VALUE, context,
                    "hasResized", "true");

            // A null delay means buildRequest attaches no pending result; updateWidget is then
            // called directly on this thread.
            final PendingResultHolder pendingResult = buildRequest(context, widgetId,
                    "options_changed", null);

            updateWidget(context, pendingResult);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] widgetIds) {
        super.onDeleted(context, widgetIds);
        // For each removed ID, notifications and the widget's tagged work are cancelled before its
        // settings and files are removed.
        for (int widgetId : widgetIds) {
            NotificationHelper.cancelNotifications(context, widgetId);
            SettingsHelper.cancelWork(context,
                    SettingsHelper.loadCloudLayerOptions(context,
                            MeteogramWorker.widgetTag(widgetId)));
            SettingsHelper.clearPreferences(context, widgetId);
            SettingsHelper.deleteWidgetFiles(context, widgetId, false);
        }
    }

    // Only called when the LAST widget is removed
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Cancels the two unique works queued by onEnabled, each after its own null check on
        // WorkManager.
        WorkManager workManager = MeteogramWorker.getWorkManagerOrNull(context);
        if (workManager != null) {
            workManager.cancelUniqueWork("keep_alive");
        }

        workManager = MeteogramWorker.getWorkManagerOrNull(context);
        if (workManager != null) {
            workManager.cancelUniqueWork("health_check");
        }
        // Any IDs still reported have their settings cleared; after that, the files under
        // DEFAULT_ID are deleted.
        int[] widgetIds = getWidgetIds(context);
        for(int widgetId : widgetIds) {
            SettingsHelper.clearPreferences(context, widgetId);
        }
        SettingsHelper.deleteWidgetFiles(context, DEFAULT_ID, false);
    }

    // Only called when FIRST widget is created
    @Override
    public final void onEnabled(final Context context) {
        super.onEnabled(context);

        // Keep-alive job with an initial delay that practically never runs out
        WorkManager workManager = MeteogramWorker.getWorkManagerOrNull(context);
        if (workManager != null) {
            // The delay shrinks as the clock advances, so the moment it ends, now plus the delay,
            // is the same fixed value whenever this runs.
            long alarmStart = 9223372005318775807L - System.currentTimeMillis();

            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(MeteogramWorker.class);
            builder.setInitialDelay(alarmStart, TimeUnit.MILLISECONDS);
            LinkedHashMap<String, Object> inputMap = new LinkedHashMap<>();
            inputMap.put("name", "keep_alive");
            // Input data is validated when it is built, before it is attached to the request.
            Data inputData = new Data.Builder().putAll(inputMap).build();
            builder.setInputData(inputData);
            builder.addTag("name:keep_alive");
            // KEEP leaves an existing keep_alive request in place, so a repeated onEnabled does
            // not restart its delay.
            workManager.enqueueUniqueWork("keep_alive", ExistingWorkPolicy.KEEP, builder.build());
        }

        // Periodic health check
        WorkManager healthManager = MeteogramWorker.getWorkManagerOrNull(context);
        if (healthManager != null) {
            long healthCheckInterval;
            // A missing or non-numeric setting makes Long.parseLong throw NumberFormatException
            // (null included), so the interval falls back to 21600000 ms, which is six hours.
            String intervalSetting = SettingsHelper.getWidgetString(context, "healthCheckInterval");
            try {
                healthCheckInterval = Long.parseLong(intervalSetting);
            }
            catch (NumberFormatException ignored) {
                healthCheckInterval = 21600000L;
            }
            // WorkManager's minimum periodic interval is 15 minutes (900000 ms). The clamp keeps
            // the request at or above it, so a setting of 60000 becomes 900000.
            healthCheckInterval = Math.max(healthCheckInterval, 900000L);
            // The initial delay is read from the Integer.MAX_VALUE settings, with a default
            // resource looked up by key.
            String initialSetting = SettingsHelper.getStringPreference(context,
                    Integer.MAX_VALUE,
                    "healthCheckInitialDelay",
                    SettingsHelper.getDefaultStringResId(context, "healthCheckInitialDelay"));
            long healthCheckInitialDelay;
            try {
                healthCheckInitialDelay = Long.parseLong(initialSetting);
            }
            catch (NumberFormatException ignored) {
                // An unparsable initial delay falls back to 30000 ms, and a negative one is raised
                // to 0 below.
                healthCheckInitialDelay = 30000L;
            }
            healthCheckInitialDelay = Math.max(healthCheckInitialDelay, 0L);

            PeriodicWorkRequest.Builder builder = new PeriodicWorkRequest.Builder(MeteogramWorker.class, healthCheckInterval, TimeUnit.MILLISECONDS);
            builder.setInitialDelay(healthCheckInitialDelay, TimeUnit.MILLISECONDS);
            LinkedHashMap<String, Object> inputMap = new LinkedHashMap<>();
            inputMap.put("name", "health_check");
            Data inputData = new Data.Builder().putAll(inputMap).build();
            builder.setInputData(inputData);
            builder.addTag("name:health_check");
            // CANCEL_AND_REENQUEUE replaces any existing health_check work, so the interval and
            // delay read here take effect on each onEnabled.
            healthManager.enqueueUniquePeriodicWork("health_check", ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE, builder.build());
        }
        try {
            WorkManagerImpl factory = WorkManagerImpl.getInstance(context);
            // An IllegalStateException from getInstance or setReschedulePendingResult is ignored,
            // so onEnabled still completes.
            factory.setReschedulePendingResult(goAsync());
        } catch (IllegalStateException ignored) { }
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // AppWidgetProvider.onReceive first dispatches the standard widget broadcasts to onUpdate,
        // onDeleted and the other callbacks; the switch below handles only this app's click
        // actions and ignores every other action.
        super.onReceive(context, intent);
        Bundle extras = intent.getExtras();
        int widgetId = DEFAULT_ID;

        // The ID comes from EXTRA_APPWIDGET_ID. If that is absent or 0, the "widgetId" extra is
        // used, and getInt gives 0 when that is missing too.
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            if (widgetId == DEFAULT_ID) {
                widgetId = extras.getInt("widgetId");
            }
        }

        String action = intent.getAction();
        // Without an action, nothing is done beyond the dispatch by super.onReceive.
        if (action == null) return;
        // Splits on literal dots, so "com.evvaro.meteogram.WIDGET_CLICK_top_left" gives
        // "WIDGET_CLICK_top_left".
        String[] split = action.split("\\.");
        String regionString = split[split.length - 1];

        intent.toString();
        context.getPackageName();

        switch (action) {
            case "com.evvaro.meteogram.WIDGET_CLICK_first_click":
                // Redraw the widget, hide the canvas view and run the delayed follow-up
                AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
                // A fresh layout, with invalid cleared, is sized for this widget and the current
                // orientation, then passed to updateWidgetMessage with 1500, the same delay as the
                // follow-up below.
                WidgetLayout layout = new WidgetLayout();
                layout.invalid = false;
                layout.computeSize(context, widgetId, widgetManager,
                        context.getResources(), MeteogramUtils.getOrientation(context));
                SettingsHelper.updateWidgetMessage(context, widgetId, widgetManager,
                        1500, layout, false);

                final RemoteViews views = SettingsHelper.createWidgetViews(context);

                // Only the canvas visibility changes, and partiallyUpdateAppWidget merges this
                // into the widget's current views instead of replacing them.
                views.setViewVisibility(R.id.weather_canvas, View.GONE);
                final AppWidgetManager manager = AppWidgetManager.getInstance(context);
                if (manager != null) {
                    manager.partiallyUpdateAppWidget(widgetId, views);
                }

                // The follow-up runs on the main thread 1500 ms later, matching the value given to
                // updateWidgetMessage.
                Handler handler = new Handler(Looper.getMainLooper());
                Runnable temporaryMsgUpdater = new WidgetRunnable(widgetId, 2, context);
                handler.postDelayed(temporaryMsgUpdater, 1500);
                break;
            // regionString is the clicked area
            case "com.evvaro.meteogram.WIDGET_CLICK_top_left":
            case "com.evvaro.meteogram.WIDGET_CLICK_top_right":
            case "com.evvaro.meteogram.WIDGET_CLICK_middle_left":
            case "com.evvaro.meteogram.WIDGET_CLICK_middle_right":
                // In this branch exactly one of these four flags is true.
                boolean isUp = action.equals("com.evvaro.meteogram.WIDGET_CLICK_top_left");
                boolean isDown = action.equals("com.evvaro.meteogram.WIDGET_CLICK_top_right");
                boolean isLeft = action.equals("com.evvaro.meteogram.WIDGET_CLICK_middle_left");
                boolean isRight = action.equals("com.evvaro.meteogram.WIDGET_CLICK_middle_right");

                // A top_left click clears the time shift and undoes any place or date change.
                // Unlike in updateWidget, the date revert here does not depend on the time machine
                // setting.
                if (isUp) {
                    // Cancel time shift
                    SettingsHelper.resetTimeShiftState(context, widgetId);
                    // Cancel place change - revert
                    String activeKey = "placeChangeActive";
                    if (SettingsHelper.isSettingTrue(widgetId, context, activeKey)) {
                        SettingsHelper.removeSetting(widgetId, context, activeKey);

                        SettingsHelper.putPreferenceString(widgetId, context,
                                "locationMethod",
                                "detect");

                        // Force refresh
                        SettingsHelper.refreshOneTime(widgetId, context, "place_revert");
                    }
                    // Cancel date change - revert
                    String activeKeyDate = "dateChangeActive";
                    if (SettingsHelper.isSettingTrue(widgetId, context, activeKeyDate)) {
                        SettingsHelper.removeSetting(widgetId, context, activeKeyDate);
                        SettingsHelper.putPreferenceString(widgetId, context,
                                "timeMachine",
                                "false");
                        // Force refresh
                        SettingsHelper.refreshOneTime(widgetId, context, "date_revert");
                    }
                }

                // The middle L/R buttons shift the forecast time; the other buttons always refresh
                boolean refresh = true;
                // Only middle_left and middle_right shift the range; top_left and top_right keep
                // refresh true and go straight to the request at the end.
                if (isLeft || isRight) {
                    refresh = false;
                    long interval;
                    // Get shift start, end and interval
                    String shiftStart =
                            SettingsHelper.getStringPreference(context, widgetId,
                                    "shiftStart",
                                    R.string.default_shiftStart);
                    String shiftEnd =
                            SettingsHelper.getStringPreference(context, widgetId,
                                    "shiftEnd",
                                    R.string.default_shiftEnd);
                    // Revert timer duration
                    String shiftRevertIntervalString =
                            SettingsHelper.getStringPreference(context, widgetId,
                                    "shiftRevertInterval",
                                    R.string.default_shiftRevertInterval);

                    // Get current range, the shifted one if a shift is active
                    boolean timeChangeActive = SettingsHelper
                            .isSettingTrue(widgetId, context, "timeChangeActive");
                    // While a shift is active, the next press starts from the shifted range, so
                    // repeated presses keep moving it.
                    String timeSuffix = timeChangeActive ? "Shifted" : "";
                    String hoursString = "timeRangeHours".concat(timeSuffix);
                    String hoursSetting =
                            SettingsHelper.getStringPreference(context, widgetId, hoursString,
                                    R.string.default_timeRangeHours);
                    Float[] hoursArray = MeteogramUtils.parseFloatArray(hoursSetting);
                    // If either range setting cannot be parsed, nothing is shifted, refresh stays
                    // false and no work is queued.
                    if (hoursArray != null) {
                        // Values are rounded to whole numbers, so 1.6 becomes 2.
                        int hoursStart = Math.round(hoursArray[0]);
                        int hoursEnd = Math.round(hoursArray[1]);

                        String daysString = "timeRangeDays".concat(timeSuffix);
                        String daysSetting =
                                SettingsHelper.getStringPreference(context, widgetId, daysString,
                                        R.string.default_timeRangeDays);
                        Float[] daysArray = MeteogramUtils.parseFloatArray(daysSetting);
                        if (daysArray != null) {
                            int daysStart = Math.round(daysArray[0]);
                            int daysEnd = Math.round(daysArray[1]);

                            // Shift hours or days
                            String daysFull =
                                    SettingsHelper.getStringPreference(context, widgetId,
                                            "daysFull",
                                            R.string.default_daysFull);
                            boolean useDays = daysFull.equals("true");
                            // With daysFull set to "true", the day range moves by one per press.
                            // Otherwise the hour range moves by shiftBy, which must parse as an
                            // integer or parseInt throws. Example: hours 0 to 24, shiftBy 3,
                            // shiftStart and shiftEnd both "true", and middle_right give 3 to 27;
                            // with only shiftEnd "true", middle_left gives 0 to 21.
                            if (useDays) {
                                if (isLeft && shiftStart.equals("true")) daysStart--;
                                if (isLeft && shiftEnd.equals("true")) daysEnd--;
                                if (isRight && shiftEnd.equals("true")) daysEnd++;
                                if (isRight && shiftStart.equals("true")) daysStart++;
                            } else {
                                int shift = Integer.parseInt(
                                        SettingsHelper.getStringPreference(context, widgetId,
                                                "shiftBy",
                                                R.string.default_shiftBy));
                                if (isLeft && shiftStart.equals("true")) hoursStart -= shift;
                                if (isLeft && shiftEnd.equals("true")) hoursEnd -= shift;
                                if (isRight && shiftEnd.equals("true")) hoursEnd += shift;
                                if (isRight && shiftStart.equals("true")) hoursStart += shift;
                            }
                            interval = SettingsHelper.toIntervalMillis(shiftRevertIntervalString);
                            // A toIntervalMillis result of Long.MAX_VALUE makes the shift
                            // permanent; any other value makes it temporary and sets refresh so
                            // the widget is redrawn now.
                            refresh = interval != Long.MAX_VALUE;

                            // Both pairs are rebuilt and written, so the range that did not move
                            // is stored again with its rounded values.
                            hoursString =
                                    MeteogramUtils.formatPair(String.valueOf(hoursStart), String.valueOf(hoursEnd));

                            daysString =
                                    MeteogramUtils.formatPair(String.valueOf(daysStart), String.valueOf(daysEnd));

                            if (refresh) {
                                // Temporary shift, reverted after the interval
                                SettingsHelper.putPreferenceString(widgetId, context,
                                        "timeChangeActive", "true");
                                SettingsHelper.putPreferenceString(widgetId, context,
                                        "timeRangeHoursShifted", hoursString);
                                SettingsHelper.putPreferenceString(widgetId, context,
                                        "timeRangeDaysShifted", daysString);
                            }
                            else {
                                // Permanent shift
                                SettingsHelper.putPreferenceString(widgetId, context,
                                        "timeRangeHours", hoursString);
                                SettingsHelper.putPreferenceString(widgetId, context,
                                        "timeRangeDays", daysString);
                                // Reset all time-shift values
                                SettingsHelper.resetTimeShiftState(context, widgetId);
                            }
                            // A temporary shift queues time_revert with the revert interval as its
                            // delay; a permanent shift queues it with a null delay.
                            Long revertDelay = refresh ? Long.valueOf(interval) : null;
                            MeteogramWorker.enqueueWork(context,
                                    new PendingResultHolder(widgetId, "time_revert", revertDelay, null));
                        }
                    }
                }

                // hasUsedButtons is set under Integer.MAX_VALUE only when the intent carries
                // fromWidgetClick set to true.
                if (extras != null && extras.getBoolean("fromWidgetClick", false)) {
                    SettingsHelper.putPreferenceString(Integer.MAX_VALUE, context,
                            "hasUsedButtons", "true");
                }

                // The request's reason is the short region name, such as top_left; in this branch
                // one of the four flags always replaces the default.
                String position = regionString;
                if (isUp) {
                    position = "top_left";
                }
                if (isDown) {
                    position = "top_right";
                }
                if (isLeft) {
                    position = "middle_left";
                }
                if (isRight) {
                    position = "middle_right";
                }

                // top_left, top_right and temporary shifts queue an update with the same flags as
                // enqueueUpdate; permanent shifts and unparsable ranges do not.
                if (refresh) {
                    final PendingResultHolder pendingResult =
                            buildRequest(context, widgetId, position, null);

                    MeteogramWorker.enqueueWithPolicy(context.getApplicationContext(),
                            pendingResult, true, true, false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager widgetManager, int[] ids) {
        super.onUpdate(context, widgetManager, ids);
        // Each ID gets a request with delay 100, so buildRequest never attaches goAsync here, and
        // updateWidget with source on_update runs its checks and reverts without queuing work.
        for (int id : ids) {
            final PendingResultHolder pendingResult = buildRequest(context, id,
                        "on_update", 100L);

            updateWidget(context, pendingResult);
        }
    }
}
