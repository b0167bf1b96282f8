/*
 * Robolectric tests that write app-wide preferences, call MyApplication.onCreate directly and then
 * check its effects. They cover the application instance, the locale applied through LocaleManager
 * and recorded in syncedLocale, the night mode taken from appTheme, and whether restart work
 * tagged trigger:restart is queued depending on the notifications setting.
 */
package com.evvaro.meteogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.LocaleManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The app start, MyApplication.onCreate, as Android runs it before any screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * This is the id the preferences below are written under.
     */
    private static final int APP = Integer.MAX_VALUE;
    private final MyApplication app = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() {
        // WorkManager is initialised first so that WorkManager.getInstance works when onCreate
        // queues work under Robolectric.
        WidgetTest.initWorkManager(app);
    }

    @Test
    public void startAppliesLocaleOnceThemeAndRestartsNotifications() throws Exception {
        SettingsHelper.putPreferenceString(APP, app, "syncedLocale", "false");
        SettingsHelper.putPreferenceString(APP, app, "appLocale", "de");
        SettingsHelper.putPreferenceString(APP, app, "appTheme", "dark");
        SettingsHelper.putPreferenceString(APP, app, "notifications", "true");
        app.onCreate();
        assertEquals(app, MyApplication.instance);
        assertEquals("de", app.getSystemService(LocaleManager.class).getApplicationLocales().toLanguageTags());
        // The first start records syncedLocale as "true", and the second start below depends on
        // that.
        assertEquals("true", SettingsHelper.getWidgetString(app, "syncedLocale"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // get() blocks on the returned future; exactly one restart work item is expected.
        List<WorkInfo> restart = WorkManager.getInstance(app).getWorkInfosByTag("trigger:restart").get();
        assertEquals(1, restart.size());

        // Once synced, a later start leaves the locale alone.
        SettingsHelper.putPreferenceString(APP, app, "appLocale", "fr");
        SettingsHelper.putPreferenceString(APP, app, "appTheme", "system");
        app.onCreate();
        assertEquals("de", app.getSystemService(LocaleManager.class).getApplicationLocales().toLanguageTags());
        // appTheme "system" maps to MODE_NIGHT_FOLLOW_SYSTEM, just as "dark" mapped to
        // MODE_NIGHT_YES.
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void startWithoutNotificationsQueuesNoWork() throws Exception {
        SettingsHelper.putPreferenceString(APP, app, "notifications", "false");
        app.onCreate();
        // Robolectric gives each test a fresh application, so no work queued by the other test is
        // present here.
        assertTrue(WorkManager.getInstance(app).getWorkInfosByTag("trigger:restart").get().isEmpty());
    }
}
