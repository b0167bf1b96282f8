/*
 * Sets up app-wide state when the process starts and tracks night mode changes. onCreate stores
 * the instance, applies a saved locale once, records the starting configuration, registers dynamic
 * colours and the theme, restarts notification work and logs a restart for each widget.
 * onConfigurationChanged compares each new configuration with the stored copy and refreshes dark
 * theme resources only when night mode flips. WorkManager takes its configuration from this class
 * as its Provider.
 */
package com.evvaro.meteogram;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import androidx.work.Configuration.Provider;

import com.google.android.material.color.DynamicColors;
import com.google.android.material.color.DynamicColorsOptions;

import java.util.regex.Pattern;

public class MyApplication extends Application implements Provider {
    /**
     * Set at the start of onCreate; registerLifecycleCallbacks and getInstance read it, so they
     * need onCreate to have run first.
     */
    public static MyApplication instance;

    /**
     * Copy of the last configuration seen, set in onCreate and replaced after each change;
     * onConfigurationChanged reads its uiMode, so it must be set before the first change arrives.
     */
    public Configuration lastConfiguration;

    // Registers dynamic colours for the activities that useSystemColors allows, where available
    public static void registerLifecycleCallbacks() {
        // The precondition is checked per activity, so useSystemColors can keep dynamic colours
        // off for single activities.
        if(DynamicColors.isDynamicColorAvailable()) {
            DynamicColorsOptions options = new DynamicColorsOptions.Builder()
                    .setPrecondition((activity, theme) -> MeteogramUtils.useSystemColors(activity))
                    .build();
            DynamicColors.applyToActivitiesIfAvailable(instance, options);
        }
    }

    /** WorkManager initialises itself on first use with this configuration. */
    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        return new androidx.work.Configuration.Builder().build();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Update UI mode - only if night mode has actually changed
        if (newConfig != null) {
            // Example: switching from light to dark sets the UI mode bit in the diff and flips the
            // night test, so dark theme resources reload; a UI mode change that leaves night mode
            // as it was does not.
            int configDiff = newConfig.diff(lastConfiguration);
            boolean imageReload = (configDiff & ActivityInfo.CONFIG_UI_MODE) != 0
                    && ((newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)
                    != ((lastConfiguration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
            if(imageReload) {
                MeteogramUtils.refreshDarkTheme(MyApplication.instance);
            }
        }
        // The copy is taken after the comparison, so the next change is compared with this one.
        lastConfiguration = new Configuration(newConfig);
    }

    @Override
    public final void onCreate() {
        instance = this;

        // Apply the saved app locale once
        String syncedLocale = SettingsHelper.getStringPreference(this,
                Integer.MAX_VALUE,
                "syncedLocale", SettingsHelper.getDefaultStringResId(this, "syncedLocale"));
        // Once "syncedLocale" is stored as "true", this block is skipped on later starts.
        if(syncedLocale.equals("false")) {
            String currentAppLocale = SettingsHelper.getStringPreference(this,
                    Integer.MAX_VALUE,
                    "appLocale", SettingsHelper.getDefaultStringResId(this, "appLocale"));
            LocaleContextWrapper.setAppLocale(this, currentAppLocale);
            SettingsHelper.putPreferenceString(Integer.MAX_VALUE, this,
                    "syncedLocale", "true");
        }

        // Initialise baseConfig
        this.lastConfiguration = new Configuration(getResources().getConfiguration());

        super.onCreate();

        registerLifecycleCallbacks();

        Pattern pattern = MeteogramUtils.numberPattern;
        MeteogramUtils.setUiMode(SettingsHelper.getStringPreference(MyApplication.instance,
                Integer.MAX_VALUE,
                "appTheme",
                R.string.default_appTheme));

        // Reactivate notifications
        boolean notifications = SettingsHelper.getStringPreference(this,
                Integer.MAX_VALUE,
                "notifications",
                R.string.default_notifications).equals("true");
        if(notifications) {
            // With notifications on, a one-time restart request under Integer.MAX_VALUE is queued
            // with a 30000 ms delay.
            MeteogramWorker.enqueueOneTime(this,
                new PendingResultHolder(Integer.MAX_VALUE,
                        "restart", 30000L, null));
        }
        IntegrityResult.start(this, null);

        // Writes an "app restart" debug entry for each widget plus one under Integer.MAX_VALUE.
        MeteogramWidget.refreshAllWidgets(this, null,
                "app restart");
    }
}
