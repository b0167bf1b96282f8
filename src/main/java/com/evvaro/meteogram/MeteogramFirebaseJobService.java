/*
 * Starts a widget update when the job dispatcher runs a job. The job's extras give the widget id
 * and flags, and the update is posted to a Handler so it runs after this method returns.
 */
package com.evvaro.meteogram;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.firebase.jobdispatcher.p;
import com.firebase.jobdispatcher.q;

// Firebase JobDispatcher counterpart of MeteogramJobService.

@TargetApi(21)
public class MeteogramFirebaseJobService extends q {

    MeteogramService.ServerWidgetFetchTask task;

    @Override
    public final boolean a() {
        if ( task != null ) task.cancel(true);
        return false;
    }

    @Override
    public final boolean a(final p jobParameters) {
        // Missing extras fall back to widget id 0, onlyIfMissed false, doFullUpdate true and
        // trigger "unknown". The flags are strings compared with "true", so any other value counts
        // as false.
        Bundle extras = jobParameters.b();
        final int appWidgetId = extras.getInt("appWidgetId", 0);
        final boolean onlyIfMissed = extras.getString("onlyIfMissed", "false").equals("true");
        final boolean doFullUpdate = extras.getString("doFullUpdate", "true").equals("true");
        String requestType = extras.getString("trigger", "unknown");

        final Context context = getApplicationContext();

        new StringBuilder("onStartJob appWidgetId: ").append(appWidgetId).append(" (onlyIfMissed = ").append(onlyIfMissed).append(")");
        // The StartRequest carries this service and jobParameters into the update.
        final MeteogramService.StartRequest startRequest = new MeteogramService.StartRequest(this, appWidgetId, requestType, jobParameters);
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                MeteogramService.updateAppWidget(context, appWidgetId, doFullUpdate, onlyIfMissed, startRequest);
            }
        });
        // Returns true while the posted update is still pending.
        return true;
    }

}
