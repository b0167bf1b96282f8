/*
 * Dialog button handler whose mode chooses the action. Mode 0 turns on "foregroundWidget" both in
 * the widget settings and for one fixed widget id. Any other mode sets the global location method
 * to "choose" and then, 500 ms later, runs ConfigureActionRunnable action 0 on the configuration
 * activity.
 */
package com.evvaro.meteogram;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final ConfigureCallbacks owner;
    public final int mode;

    public DialogClickListener(ConfigureCallbacks owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                ConfigureActivity activity = this.owner.activity.activity;
                SettingsHelper.setWidgetString(activity, "foregroundWidget", "true");
                SettingsHelper.putPreferenceString(2147483644, activity, "foregroundWidget", "true");
                break;
            default:
                ConfigureActivity confDialog = this.owner.activity;
                SettingsHelper.putGlobalString(confDialog.activity, "locationMethod", "choose");
                // Posting to the main looper makes the delayed runnable run on the UI thread.
                new Handler(Looper.getMainLooper()).postDelayed(new ConfigureActionRunnable(confDialog, 0), 500L);
                break;
        }
    }
}
