/*
 * Deferred task that, when run in mode 0, builds the list of location permissions to ask for, each
 * paired with an explanation string, and hands it to SettingsHelper.requestPermissions.
 */
package com.evvaro.meteogram;

import android.app.Activity;
import android.os.Build;

import java.util.ArrayList;

/**
 * Mode 0 asks for the location permissions of a widget (or of the app itself) and hands their
 * state to the callback in payload.
 */
public final class PermissionRequestTask implements Runnable {
    public final int mode;
    public final Object target;
    public final int argument;
    public final Object payload;

    public PermissionRequestTask(Object target, int argument, Object payload, int mode) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                // Mode 0 requires target to be an Activity and payload a ResultCallback; any other
                // types fail here or at the request call with a ClassCastException.
                Activity activity = (Activity) this.target;
                ArrayList permissions = new ArrayList();
                permissions.add(new StringPair("android.permission.ACCESS_FINE_LOCATION", activity.getString(R.string.permission_fine_location_why)));
                permissions.add(new StringPair("android.permission.ACCESS_COARSE_LOCATION", activity.getString(R.string.permission_coarse_location_why)));
                // argument is read as a widget id; the default id both suppresses the background
                // permission and is forwarded to the request.
                boolean isDefault = MeteogramUtils.isDefaultWidgetId(this.argument);
                // Background location is requested separately from API 29 on
                if (Build.VERSION.SDK_INT >= 29 && !isDefault) {
                    permissions.add(new StringPair("android.permission.ACCESS_BACKGROUND_LOCATION", activity.getString(R.string.permission_background_location_why)));
                }

                SettingsHelper.requestPermissions(activity, isDefault, permissions, (ResultCallback) this.payload);
                return;
            }
            // Modes other than 0 do nothing.
            default:
                return;
        }
    }
}
