/*
 * Resolver that decides what one widget worker run does. It reads the worker's input Data and
 * either sets the completer right away or passes it on to a widget update. The checks run in a
 * fixed order: work with no widget id, a widget that no longer exists, a stale cycle tag, one-time
 * revert triggers, and then, for periodic runs, sleep time, app_open and a recent fetch. Every
 * early exit sets the completer before it returns, while the final path hands the completer to
 * WidgetUpdateSession. The returned strings only label the future.
 */
package com.evvaro.meteogram;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.res.Configuration;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;

import app.core.ServiceHolder;

import java.util.Date;
import java.util.UUID;

public final class WorkStartTask implements CallbackToFutureAdapter.Resolver<ListenableWorker.Result> {
    public final MeteogramWorker worker;
    public final Data params;
    public final int widgetId;
    public final String trigger;
    public final Context context;
    /**
     * The id of this work request, used to cancel it in WorkManager when the run turns out to be
     * pointless.
     */
    public final UUID workId;

    public WorkStartTask(MeteogramWorker worker, Data param, int widgetId, String trigger, Context context, UUID workId) {
        this.worker = worker;
        this.params = param;
        this.widgetId = widgetId;
        this.trigger = trigger;
        this.context = context;
        this.workId = workId;
    }

    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer) {
        // When no orientation was stored, 0 is used, which matches neither landscape nor portrait
        // in the fetch check below.
        int orientation = params.getInt("orientation", 0);
        Object forceUpdateValue = params.getKeyValueMap().get("forceUpdate");
        // A missing or non-Boolean forceUpdate counts as true; for example, work queued without
        // the key always forces the update.
        boolean forceUpdate = (Boolean) (forceUpdateValue instanceof Boolean ? forceUpdateValue : Boolean.TRUE);

        String type = params.getString("type");
        // A missing type becomes "unknown", so the equals calls below cannot throw and the run is
        // neither one-time nor periodic.
        if (type == null) {
            type = "unknown";
        }

        boolean onetime = type.equals("onetime");
        boolean periodic = type.equals("periodic");

        // WorkManager reports 0 on the first run, so a retry is logged only for later attempts.
        final int attemptNumber = worker.getRunAttemptCount();
        String trigger = this.trigger;
        if (attemptNumber > 0) SettingsHelper.logDebugMessage(context, widgetId, type, trigger, orientation, "retry " + attemptNumber, true);
        // Work with no widget id does something only when its name is health_check; any other name
        // succeeds at once.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            String name = params.getString("name");
            if (name == null) {
                name = "unknown";
            }
            if (name.equals("health_check")) {
                // If isUpdating is set under this id, Result.retry lets WorkManager run the check
                // again later under its backoff policy.
                if (SettingsHelper.isSettingTrue(widgetId, context, "isUpdating")) {
                    completer.set(ListenableWorker.Result.retry());
                } else {
                    int[] appWidgetIds = MeteogramWidget.getWidgetIds(context);
                    // For each widget, setup runs only when that widget is not updating, but
                    // rescheduling is always tried. A notification is shown only for configured
                    // widgets whose notifications preference is "true".
                    for (int id : appWidgetIds) {
                        if (!SettingsHelper.isSettingTrue(id, context, "isUpdating")) {
                            SettingsHelper.logDebugMessage(context, id, "health check", null, null, "with setup", true);
                            SettingsHelper.setUpWidget(context, id, AppWidgetManager.getInstance(context));
                        } else {
                            SettingsHelper.logDebugMessage(context, id, "health check", null, null, "without setup", true);
                        }
                        MeteogramWidget.rescheduleIfNeeded(id, context, "missing_work");
                        if (MeteogramWidget.isConfigured(context, id)) {
                            final WidgetLayout widgetInfo = new WidgetLayout(context, id);
                            if (SettingsHelper.getStringPreference(context, id, "notifications", R.string.default_notifications).equals("true")) {
                                NotificationHelper.showWeatherNotification(context, id, null, null, null, null, null, widgetInfo);
                            }
                        }
                    }
                    completer.set(ListenableWorker.Result.success());
                }
            } else {
                completer.set(ListenableWorker.Result.success());
            }
            return "no appWidgetId assigned to work";
        }
        // Default widget ids skip this check. Any other id counts as existing only if
        // AppWidgetManager knows it and it also appears in MeteogramWidget's list of ids.
        if (!MeteogramUtils.isDefaultWidgetId(widgetId)) {
            AppWidgetProviderInfo appWidgetInfo = AppWidgetManager.getInstance(context).getAppWidgetInfo(widgetId);
            boolean widgetIdExists = false;
            if (appWidgetInfo != null) {
                final int[] widgetIds = MeteogramWidget.getWidgetIds(context);
                for (int id : widgetIds) {
                    if (id == widgetId) {
                        widgetIdExists = true;
                        break;
                    }
                }
            }
            // For a widget that is gone, this work is cancelled by id and reported as failed, so
            // it is not repeated.
            if (!widgetIdExists) {
                SettingsHelper.logDebugMessage(context, widgetId, type, trigger, orientation, "non-existent", true);
                String returnMessage = "appWidget no longer exists so do nothing for widget: " + widgetId;
                WorkManager weatherData = MeteogramWorker.getWorkManagerOrNull(context);
                if (weatherData != null) {
                    weatherData.cancelWorkById(workId);
                }
                completer.set(ListenableWorker.Result.failure());
                return returnMessage;
            }
        }
        final String originalCacheName = params.getString("cycle");
        final String currentCacheName = MeteogramWorker.buildCycleTag(context);
        // The cycle tag saved when the work was queued must equal the current one. When it does
        // not, the work is cancelled, and a periodic run also cancels its periodic schedule for
        // this widget and trigger.
        if (!currentCacheName.equals(originalCacheName)) {
            SettingsHelper.logDebugMessage(context, widgetId, type, trigger, orientation, "redundant", true);
            String returnMessage = "redundant work detected for widget " + widgetId + " so we need to ignore it now and also cancel it for good";
            WorkManager weatherData = MeteogramWorker.getWorkManagerOrNull(context);
            if (weatherData != null) {
                weatherData.cancelWorkById(workId);
            }
            if (periodic) MeteogramWorker.cancelPeriodicWork(widgetId, context, trigger);
            completer.set(ListenableWorker.Result.failure());

            return returnMessage;
        }
        // trigger must be non-null here, because a switch on a null String throws
        // NullPointerException. Revert cases do not return, so after undoing a temporary change
        // the run goes on to the update below.
        if (onetime) {
            switch (trigger) {
                case "time_revert":
                    SettingsHelper.resetTimeShiftState(context, widgetId);
                    break;
                case "date_revert":
                    // A date or place revert acts only while its active flag is set. It clears the
                    // flag, restores the stored value and queues a one-time refresh under the same
                    // trigger name.
                    if (SettingsHelper.isSettingTrue(widgetId, context, "dateChangeActive")) {
                        SettingsHelper.removeSetting(widgetId, context, "dateChangeActive");
                        SettingsHelper.putPreferenceString(widgetId, context, "timeMachine", "false");
                        SettingsHelper.refreshOneTime(widgetId, context, "date_revert");
                    }

                    break;
                case "place_revert":
                    if (SettingsHelper.isSettingTrue(widgetId, context, "placeChangeActive")) {
                        SettingsHelper.removeSetting(widgetId, context, "placeChangeActive");
                        SettingsHelper.putPreferenceString(widgetId, context, "locationMethod", "detect");
                        SettingsHelper.refreshOneTime(widgetId, context, "place_revert");
                    }
            }
        }

        if (periodic) {
            // Periodic runs use the current screen orientation instead of the one stored with the
            // work.
            orientation = MeteogramUtils.getScreenOrientation(context);
            RetryPlan retryPlan = new RetryPlan(context, widgetId, 0L);
            final boolean isInSleep = retryPlan.isSleeping;
            final long earliestDuration = retryPlan.sleepEnd;

            if (isInSleep) {
                SettingsHelper.logDebugMessage(context, widgetId, type, trigger, orientation, "sleeping", true);
                String returnMessage = "appWidget " + widgetId + " is in sleep time so do nothing...";
                // Work is rescheduled only if it is due before the sleep ends. For example, if it
                // is due at 1,000 ms and sleep ends at 5,000 ms, it is moved; if it is due at
                // 6,000 ms, it is left alone.
                if (MeteogramWorker.getScheduledTime(context, widgetId) < earliestDuration) {
                    MeteogramWorker.rescheduleAfterSleep(context, widgetId, retryPlan);

                }
                completer.set(ListenableWorker.Result.success());
                return returnMessage;
            }
            String returnMessage;
            // An app_open run refreshes the image in the open app only when that activity is at
            // least STARTED. Otherwise the work is cancelled and reported as failed.
            if (trigger.equals("app_open")) {
                returnMessage = "periodic work with app_open trigger";
                SettingsHelper.logDebugMessage(context, widgetId, type, trigger, orientation, "app open", true);

                Meteogram meteogram = null;
                if (Meteogram.currentInstance != null) {
                    meteogram = Meteogram.currentInstance.get();
                }
                // only refresh in place when the app is at least started
                if (meteogram != null && meteogram.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    meteogram.webView.fetchImage();
                    completer.set(ListenableWorker.Result.success());
                } else {
                    WorkManager weatherData = MeteogramWorker.getWorkManagerOrNull(context);
                    if (weatherData != null) {
                        weatherData.cancelWorkById(workId);
                    }
                    completer.set(ListenableWorker.Result.failure());
                }
                return returnMessage;
            }
            // One-time work queued under this widget's unique one-time name is cancelled before
            // the periodic update runs.
            String periodicWorkName = MeteogramWorker.buildUniqueName(context, new PendingResultHolder(widgetId, trigger, null, null), "onetime");
            WorkManager weatherData = MeteogramWorker.getWorkManagerOrNull(context);
            if (weatherData != null) {
                SettingsHelper.cancelWork(context, SettingsHelper.getFilteredList(weatherData.getWorkInfosForUniqueWork(periodicWorkName), null));
            }
            long lastFetchTime;
            // A fetch counts as recent within ignoredDuration minutes, and each orientation keeps
            // its own timestamp. For example, a fetch 6 minutes ago gives 360,000 < 600,000, so
            // the run succeeds without updating.
            int ignoredDuration = 10;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                lastFetchTime = Long.parseLong(SettingsHelper.getStringPreference(context, widgetId, "lastFetchLandscape", R.string.default_lastFetchLandscape));
            else if (orientation == Configuration.ORIENTATION_PORTRAIT)
                lastFetchTime = Long.parseLong(SettingsHelper.getStringPreference(context, widgetId, "lastFetchPortrait", R.string.default_lastFetchPortrait));
            else lastFetchTime = 0;
            if (new Date().getTime() - lastFetchTime < 1000L * 60L * ignoredDuration) {
                SettingsHelper.logDebugMessage(context, widgetId, type, trigger, orientation, "recent", true);
                String returnMessage1 = "appWidget " + widgetId + " trying to run periodic work request but only recently did a fetch, so ignore this periodic work request...";
                completer.set(ListenableWorker.Result.success());
                return returnMessage1;
            }
        }

        final String lastDeletedCacheFilesTime = SettingsHelper.getWidgetString(context, "lastDeletedCacheFiles");
        Date currentDate = new Date();
        // The limit is 3 days, 259,200,000 ms. The timestamp is saved before DeferredStartup mode
        // 1 is queued on the ServiceHolder executor, so a later run inside the window does not
        // queue it again. The stored value must parse as a long.
        if (currentDate.getTime() - Long.parseLong(lastDeletedCacheFilesTime) > 1000L*60L*60*24*3) {
            SettingsHelper.putPreferenceString(Integer.MAX_VALUE, context, "lastDeletedCacheFiles", String.valueOf(currentDate.getTime()));

            DeferredStartup deferredStartup = new DeferredStartup(context, 1);
            ServiceHolder.getInstance().executor.execute(deferredStartup);
        }

        // Periodic runs are logged and updated under the trigger "routine" rather than their
        // original trigger.
        if (periodic) {
            trigger = "routine";
        }
        // From here the completer belongs to the session, which also gets the attempt count. This
        // path leaves the completer unset and relies on the session passed to updateWidget.
        WidgetUpdateSession workSession = new WidgetUpdateSession(context, completer, null, widgetId, trigger, type, orientation, attemptNumber);
        PendingResultHolder workHolder = new PendingResultHolder(widgetId, trigger, null, null);

        SettingsHelper.logDebugMessage(context, widgetId, type, trigger, orientation, "update", true);
        SettingsHelper.updateWidget(context, workHolder, forceUpdate, workSession);

        return "returning from startWork for appWidget " + widgetId;
    }
}
