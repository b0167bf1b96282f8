package com.evvaro.meteogram;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.res.Configuration;

import com.google.android.gms.internal.ads.ln;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

public final class WorkStartTask implements v.i {
    public final MeteogramWorker worker;
    public final G0.l_2 params;
    public final int widgetId;
    public final String trigger;
    public final Context context;
    public final UUID workId;

    public WorkStartTask(MeteogramWorker worker, G0.l_2 param, int widgetId, String trigger, Context context, UUID workId) {
        this.worker = worker;
        this.params = param;
        this.widgetId = widgetId;
        this.trigger = trigger;
        this.context = context;
        this.workId = workId;
    }

    @Override
    public final Object a(v.h completer) {
        // forceUpdate defaults to true when the key is missing or is not a Boolean. A null "type"
        // becomes "unknown", which is neither one-time nor periodic work.
        int orientation = params.b("orientation");
        Object forceUpdateValue = params.a.get("forceUpdate");
        boolean forceUpdate = (Boolean) (forceUpdateValue instanceof Boolean ? forceUpdateValue : Boolean.TRUE);

        String type = params.c("type");
        if (type == null) {
            type = "unknown";
        }

        boolean onetime = type.equals("onetime");
        boolean periodic = type.equals("periodic");

        final int attemptNumber = worker.getRunAttemptCount();
        String trigger = this.trigger;
        // Only retries are logged here. The first run has attempt count 0.
        if (attemptNumber > 0) SettingsHelper.logDebugMessage(context, widgetId, type, trigger, orientation, ln.e(attemptNumber, "retry "), true);
        // Work with no widget id is only a health check or is ignored. It never reaches
        // updateWidget.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            String name = params.c("name");
            if (name == null) {
                name = "unknown";
            }
            if (name.equals("health_check")) {
                // If the shared INVALID_APPWIDGET_ID entry is flagged "isUpdating", the whole
                // health check is skipped.
                if (SettingsHelper.isSettingTrue(widgetId, context, "isUpdating")) {
                    completer.a(new G0.x_2());
                } else {
                    int[] appWidgetIds = MeteogramWidget.getAppWidgetIds(context);
                    // For each widget: set it up only if it is not mid-update, then always
                    // reschedule its work. The notification is shown only for active widgets whose
                    // "notifications" preference is "true".
                    for (int id : appWidgetIds) {
                        if (!SettingsHelper.isSettingTrue(id, context, "isUpdating")) {
                            SettingsHelper.logDebugMessage(context, id, "health check", null, null, "with setup", true);
                            SettingsHelper.setUpWidget(context, id, AppWidgetManager.getInstance(context));
                        } else {
                            SettingsHelper.logDebugMessage(context, id, "health check", null, null, "without setup", true);
                        }
                        MeteogramWidget.scheduleWork(id, context, "missing_work");
                        if (MeteogramWidget.isActive(context, id)) {
                            final WidgetLayout widgetInfo = new WidgetLayout(context, id);
                            if (SettingsHelper.getStringPreference(context, id, "notifications", R.string.notifications_setting_default).equals("true")) {
                                NotificationHelper.showWeatherNotification(context, id, null, null, null, null, null, widgetInfo);
                            }
                        }
                    }
                    completer.a(new G0.y_2());
                }
            } else {
                completer.a(new G0.y_2());
            }
            return "no appWidgetId assigned to work";
        }
        // Default widget ids skip the existence check. Any other id must both have provider info
        // and appear in this app's widget list.
        if (!MeteogramUtils.isDefaultWidgetId(widgetId)) {
            AppWidgetProviderInfo appWidgetInfo = AppWidgetManager.getInstance(context).getAppWidgetInfo(widgetId);
            boolean widgetIdExists = false;
            if (appWidgetInfo != null) {
                final int[] widgetIds = MeteogramWidget.getAppWidgetIds(context);
                for (int id : widgetIds) {
                    if (id == widgetId) {
                        widgetIdExists = true;
                        break;
                    }
                }
            }
            if (!widgetIdExists) {
                SettingsHelper.logDebugMessage(context, widgetId, type, trigger, orientation, "non-existent", true);
                String returnMessage = ln.e(widgetId, "appWidget no longer exists so do nothing for widget: ");
                H0.u_2 weatherData = MeteogramWorker.getWorkManager(context);
                if (weatherData != null) {
                    // Cancels this work item by id so it does not run again for a removed widget.
                    weatherData.j0(workId);
                }
                completer.a(new G0.w_2());
                return returnMessage;
            }
        }
        final String originalCacheName = params.c("cycle");
        final String currentCacheName = MeteogramWorker.getCurrentCycle(context);
        // A null or stale "cycle" never equals the current cycle, so that work is treated as
        // redundant. Periodic work is also cancelled under its trigger.
        if (!currentCacheName.equals(originalCacheName)) {
            SettingsHelper.logDebugMessage(context, widgetId, type, trigger, orientation, "redundant", true);
            String returnMessage = B.i.k("redundant work detected for widget ", widgetId, " so we need to ignore it now and also cancel it for good");
            H0.u_2 weatherData = MeteogramWorker.getWorkManager(context);
            if (weatherData != null) {
                weatherData.j0(workId);
            }
            if (periodic) MeteogramWorker.cancelPeriodicWork(widgetId, context, trigger);
            completer.a(new G0.w_2());

            return returnMessage;
        }
        if (onetime) {
            // Precondition: trigger is non-null. A switch on a null String throws
            // NullPointerException. Each revert acts only if its "...Active" flag is still set, so
            // a repeat run does nothing.
            switch (trigger) {
                case "time_revert":
                    SettingsHelper.resetTimeShiftState(context, widgetId);
                    break;
                case "date_revert":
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
            // Periodic work uses the current screen orientation rather than the one stored in the
            // work data.
            orientation = MeteogramUtils.getScreenOrientation(context);
            RetryPlan retryPlan = new RetryPlan(context, widgetId, 0L);
            final boolean isInSleep = retryPlan.isSleeping;
            final long earliestDuration = retryPlan.sleepEnd;

            if (isInSleep) {
                SettingsHelper.logDebugMessage(context, widgetId, type, trigger, orientation, "sleeping", true);
                String returnMessage = B.i.k("appWidget ", widgetId, " is in sleep time so do nothing...");
                // Reschedules only when the next run would fall before the sleep ends. A run
                // already scheduled after that point is left alone.
                if (MeteogramWorker.getScheduledTime(context, widgetId) < earliestDuration) {
                    MeteogramWorker.scheduleAfterSleep(context, widgetId, retryPlan);

                }
                completer.a(new G0.y_2());
                return returnMessage;
            }
            String returnMessage;
            // For app_open, the refresh happens in place only while the app activity is at least
            // STARTED. Otherwise the work is cancelled and no fetch is made.
            if (trigger.equals("app_open")) {
                returnMessage = "periodic work with app_open trigger";
                SettingsHelper.logDebugMessage(context, widgetId, type, trigger, orientation, "app open", true);

                Meteogram meteogram = null;
                if (Meteogram.activityReference != null) {
                    meteogram = (Meteogram) Meteogram.activityReference.get();
                }
                // only refresh in place when the app is at least started
                if (meteogram != null && ((androidx.lifecycle.p_2) meteogram.getLifecycle()).c
                        .compareTo(androidx.lifecycle.j_2.STARTED) >= 0) {
                    meteogram.webView.refresh();
                    completer.a(new G0.y_2());
                } else {
                    H0.u_2 weatherData = MeteogramWorker.getWorkManager(context);
                    if (weatherData != null) {
                        weatherData.j0(workId);
                    }
                    completer.a(new G0.w_2());
                }
                return returnMessage;
            }
            String periodicWorkName = MeteogramWorker.getUniqueWorkName(context, new PendingResultHolder(widgetId, trigger, null, null), "onetime");
            H0.u_2 weatherData = MeteogramWorker.getWorkManager(context);
            if (weatherData != null) {
                // Cancels queued one-time work for this widget before the periodic update, so two
                // updates are not queued for one widget.
                SettingsHelper.enqueueCancel(context, SettingsHelper.getFilteredList(weatherData.n0(periodicWorkName), null));
            }
            long lastFetchTime;
            int ignoredDuration = 10;
            // An undefined orientation gives lastFetchTime 0, so it is never treated as recent.
            // The stored values must parse as longs or Long.parseLong throws.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                lastFetchTime = Long.parseLong(SettingsHelper.getStringPreference(context, widgetId, "lastFetchLandscape", R.string.last_fetch_landscape_default));
            else if (orientation == Configuration.ORIENTATION_PORTRAIT)
                lastFetchTime = Long.parseLong(SettingsHelper.getStringPreference(context, widgetId, "lastFetchPortrait", R.string.last_fetch_portrait_default));
            else lastFetchTime = 0;
            // 1000 * 60 * 10 = 600,000 ms, so a fetch within the last 10 minutes skips this
            // periodic run.
            if (new Date().getTime() - lastFetchTime < 1000L * 60L * ignoredDuration) {
                SettingsHelper.logDebugMessage(context, widgetId, type, trigger, orientation, "recent", true);
                String returnMessage1 = B.i.k("appWidget ", widgetId, " trying to run periodic work request but only recently did a fetch, so ignore this periodic work request...");
                completer.a(new G0.y_2());
                return returnMessage1;
            }
        }

        final String lastDeletedCacheFilesTime = SettingsHelper.getWidgetString(context, "lastDeletedCacheFiles");
        Date currentDate = new Date();
        // 1000 * 60 * 60 * 24 * 3 = 259,200,000 ms, which is 3 days. The stored value must parse
        // as a long. The new timestamp is written before the cleanup task is queued.
        if (currentDate.getTime() - Long.parseLong(lastDeletedCacheFilesTime) > 1000L*60L*60*24*3) {
            SettingsHelper.putPreferenceString(Integer.MAX_VALUE, context, "lastDeletedCacheFiles", String.valueOf(currentDate.getTime()));

            DeferredStartup deferredStartup = new DeferredStartup(context, 1);
            ((ExecutorService) P0.l_2.k().o).execute(deferredStartup);
        }

        if (periodic) {
            // Renamed only after the app_open and recent-fetch checks, which need the original
            // trigger.
            trigger = "routine";
        }
        WidgetUpdateSession workSession = new WidgetUpdateSession(context, completer, null, widgetId, trigger, type, orientation, attemptNumber);
        PendingResultHolder workHolder = new PendingResultHolder(widgetId, trigger, null, null);

        SettingsHelper.logDebugMessage(context, widgetId, type, trigger, orientation, "update", true);
        SettingsHelper.updateWidget(context, workHolder, forceUpdate, workSession);

        return "returning from startWork for appWidget " + widgetId;
    }
}
