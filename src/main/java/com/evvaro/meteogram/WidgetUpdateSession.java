/*
 * Holds one widget update from start to finish: the widget's id, names and refresh mode, the
 * caller's completion handles (a WorkManager completer or a broadcast PendingResult), a layout
 * sized at construction, and a timeline of named states. Construction measures the widget, opens
 * the setup state, sets the widget's isUpdating preference to true and creates a BillingManager.
 * Each markState then closes the running state, appending its name and elapsed milliseconds to two
 * parallel lists.
 */
package com.evvaro.meteogram;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.Resources;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;

import sizing.WidgetSize;

import java.util.ArrayList;

public final class WidgetUpdateSession {
    public String currentState;
    public String lastEvent;
    public final String widgetName;
    public final String widgetType;
    public boolean finished;
    public String locationName;
    public LocationInfo location;
    public final WidgetLayout widgetRenderer;
    public final WidgetSize widgetLoader;
    public final BroadcastReceiver.PendingResult pendingResult;
    public boolean started;
    public long stateStartTime;
    /**
     * stateNames and stateDurations grow together, one entry per finished state; the running state
     * is in neither until the next markState.
     */
    public final ArrayList<String> stateNames;
    public final ArrayList<Long> stateDurations;
    public final int widgetId;
    public final BillingManager widgetTask;
    public final CallbackToFutureAdapter.Completer<ListenableWorker.Result> updater;
    public final int refreshMode;
    public AdvanceInfo config;

    public WidgetUpdateSession(Context context, CallbackToFutureAdapter.Completer<ListenableWorker.Result> updater, BroadcastReceiver.PendingResult pendingResult, int widgetId, String widgetName, String widgetType, int resourceId, int refreshMode) {
        this.started = false;
        this.stateNames = new ArrayList<>();
        this.stateDurations = new ArrayList<>();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        this.updater = updater;
        this.pendingResult = pendingResult;
        this.widgetId = widgetId;
        this.widgetName = widgetName;
        this.widgetType = widgetType;
        WidgetLayout widgetState = new WidgetLayout();
        widgetState.invalid = false;
        Resources res = context.getResources();
        widgetState.computeSize(context, this.widgetId, appWidgetManager, res, resourceId);
        this.widgetRenderer = widgetState;
        WidgetSize widgetSize = new WidgetSize();
        widgetSize.init(context, this.widgetId, this.widgetRenderer);
        this.widgetLoader = widgetSize;
        this.refreshMode = refreshMode;
        // currentState must be null here, so markState only opens setup and records nothing.
        this.currentState = null;
        this.markState("setup");
        SettingsHelper.putPreferenceString(this.widgetId, context, "isUpdating", "true");
        this.widgetTask = new BillingManager(context, this.widgetId, false, true);
    }

    /**
     * Mark current state ending here, and next state starting now.
     *
     * @param state name of new state
     */
    public void markState(String state) {
        String lastState = this.currentState;
        if (lastState == null) {
            this.currentState = state;
            this.stateStartTime = System.currentTimeMillis();
        } else {
            this.stateNames.add(lastState);
            long t = System.currentTimeMillis();
            // Example: setup begun at 1000 ms and update marked at 1250 ms appends setup with 250.
            this.stateDurations.add(t - this.stateStartTime);
            // add new state entry
            this.currentState = state;
            // Reusing t means the next state starts exactly when this one ended, so the durations
            // leave no gaps.
            this.stateStartTime = t;
        }
    }
}
