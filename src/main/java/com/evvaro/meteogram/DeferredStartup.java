package com.evvaro.meteogram;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;

/**
 * Startup work run later from a handler; kind picks the task and context is the application
 * context.
 */
public final class DeferredStartup implements Runnable {
    public final int kind;
    public final Context context;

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
                // A denial is recorded only if the overlay permission is still missing when this
                // runs.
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
            // Sync the app locales with the stored ones once, on Android 13 and later
            case 3: {
                int sdkInt = Build.VERSION.SDK_INT;
                // TIRAMISU is Android 13, API 33.
                if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
                    ComponentName componentName = new ComponentName(context,
                            "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    // The enabled state of AppLocalesMetadataHolderService marks the sync as done;
                    // it is enabled below, so later runs skip this block.
                    if (context.getPackageManager().getComponentEnabledSetting(componentName)
                            != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                        O.j_2 appLocales;
                        if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
                            Object localeManager = g.o_2.b();
                            if (localeManager != null) {
                                LocaleList localeList = g.m_2.a(localeManager);
                                appLocales = new O.j_2(new O.k_2(localeList));
                            } else {
                                appLocales = O.j_2.b;
                            }
                        } else {
                            appLocales = g.o_2.o;
                            if (appLocales == null) {
                                appLocales = O.j_2.b;
                            }
                        }
                        // Only apply the stored locales if no app locales are set
                        if (appLocales.a.a.isEmpty()) {
                            String storedConfigureLocales = F.i.g(context);
                            // "locale" is the system locale service; the stored locales are
                            // applied only when it is available.
                            Object localeService = context.getSystemService("locale");
                            if (localeService != null) {
                                g.m_2.b(localeService, g.l_2.a(storedConfigureLocales));
                            }
                        }
                        // DONT_KILL_APP keeps the process alive while the component state changes.
                        context.getPackageManager().setComponentEnabledSetting(componentName,
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                PackageManager.DONT_KILL_APP);
                    }
                }
                // Set on every run, including below Android 13 and when the sync was already done.
                g.o_2.r = true;
                break;
            }
            default: {
                g.o_2.q(context);
                break;
            }
        }
    }
}
