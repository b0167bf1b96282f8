/*
 * Runs one deferred step on an application context, picked by the kind set at construction. Kinds
 * 0 and 2 record a denial when overlay permission is missing, kind 1 deletes widget files, and any
 * other kind does nothing.
 */
package com.evvaro.meteogram;

import android.content.Context;

public final class DeferredStartup implements Runnable {
    public final int kind;
    public final Context context;

    /**
     * ConfigureCallback builds this with kind 0 and posts it to the main looper.
     */
    public DeferredStartup(Context applicationContext, int type) {
        this.kind = type;
        this.context = applicationContext;
    }

    @Override
    public final void run() {
        Context context = this.context;
        switch (kind) {
            // Overlay permission check
            case 0: {
                if (!SettingsHelper.hasOverlayPermission(context)) {
                    MyOverlayPermissionActivity.recordDenial(context);
                }
                break;
            }
            case 1: {
                SettingsHelper.deleteWidgetFiles(context, 0, true);
                break;
            }
            // Overlay permission check
            case 2: {
                if (!SettingsHelper.hasOverlayPermission(context)) {
                    MyOverlayPermissionActivity.recordDenial(context);
                }
                break;
            }
        }
    }
}
