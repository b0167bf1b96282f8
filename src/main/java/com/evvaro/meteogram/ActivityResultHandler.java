/*
 * Acts on results from activities launched by a Meteogram activity, in a way chosen by the kind
 * given at construction. Kind 0 handles the return from a settings screen. On RESULT_OK for the
 * default widget id it either queues notification work or cancels notifications and their
 * scheduled work, and then restarts the activity with its own intent. Every other kind turns a
 * permission result map into a ChoiceEntry for the activity's location callback.
 */
package com.evvaro.meteogram;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.util.Map;

public final class ActivityResultHandler implements ActivityResultCallback {
    public final Meteogram activity;
    public final int kind;

    public ActivityResultHandler(Meteogram activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object obj) {
        // Kind decides how obj is cast: kind 0 expects an ActivityResult, and any other value
        // expects a map of names to Boolean results.
        switch (this.kind) {
            case 0:
                ActivityResult result = (ActivityResult) obj;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    // Notification state is synced only when the host is configuring the default
                    // widget id; other ids go straight to the restart.
                    if (MeteogramUtils.isDefaultWidgetId(this.activity.appWidgetId)) {
                        Context context = this.activity.getApplicationContext();
                        if (SettingsHelper.getStringPreference(context, this.activity.appWidgetId, "notifications", R.string.default_notifications).equals("true")) {
                            MeteogramWorker.enqueueWork(context, new PendingResultHolder(this.activity.appWidgetId, "app_notifications", null, null));
                        } else {
                            NotificationHelper.cancelNotifications(context, this.activity.appWidgetId);
                            SettingsHelper.cancelWidgetWork(this.activity.activity, this.activity.appWidgetId, "app_notifications");
                        }
                    }
                    // The intent is read before finish() so the same screen can be relaunched with
                    // identical extras and show the changed settings.
                    Intent chartSetup = this.activity.getIntent();
                    this.activity.finish();
                    this.activity.startActivity(chartSetup);
                }
                break;
            default:
                Map<String, Boolean> result_3 = (Map<String, Boolean>) obj;
                final boolean permitted = SettingsHelper.allValuesTrue(result_3);
                // The choice is 0 when SettingsHelper.allValuesTrue accepts the map and 1
                // otherwise.
                ChoiceEntry entry = new ChoiceEntry(permitted ? 0 : 1, true);
                this.activity.locationCallback.onValue(entry);
                break;
        }
    }
}
