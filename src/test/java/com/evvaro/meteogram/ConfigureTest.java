package com.evvaro.meteogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerImplExtKt;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import androidx.work.testing.SynchronousExecutor;

import app.snackbar.ActionClickListener;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The configure screen: its starts, the section list and its rules, a section, save and place, the live preview. */
@RunWith(RobolectricTestRunner.class)
public class ConfigureTest {
    static final int APP = Integer.MAX_VALUE;
    static final int WORK = 2147483644;
    static final int WIDGET = 42;
    static Process server;
    static String serverUrl;
    final Context context = ApplicationProvider.getApplicationContext();

    @BeforeClass
    public static void startServer() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        server = new ProcessBuilder("node", "stubs/server/server.js", String.valueOf(port)).redirectErrorStream(true).start();
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        serverUrl = "http://127.0.0.1:" + port;
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void setUp() {
        Configuration config = new Configuration.Builder().setDefaultProcessName(context.getPackageName())
                .setExecutor(new SynchronousExecutor()).setTaskExecutor(new SynchronousExecutor()).build();
        WorkManagerImpl.setDelegate(WorkManagerImplExtKt.createTestWorkManager(context, config,
                new WorkManagerTaskExecutor(config.getTaskExecutor())));
        SettingsHelper.setWidgetString(context, "serverUrl", serverUrl);
        SettingsHelper.setWidgetString(context, "locationMethod", "choose");
    }

    /** As the launcher starts it for a new widget. */
    ConfigureActivity launchForWidget() {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET);
        return settle(Robolectric.buildActivity(ConfigureActivity.class, intent).setup().get());
    }

    /** As the app's menu starts it. */
    ConfigureActivity launchFromApp() {
        Intent intent = new Intent(context, ConfigureActivity.class).setAction("ConfigureWidget").putExtra("appWidgetId", APP);
        return settle(Robolectric.buildActivity(ConfigureActivity.class, intent).setup().get());
    }

    static ConfigureActivity settle(ConfigureActivity activity) {
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    /** Runs the main looper until background work (filters, requests) has answered and cond holds. */
    static void await(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue("timed out", cond.getAsBoolean());
    }

    static List<String> names(ConfigureActivity activity) {
        List<String> names = new ArrayList<>();
        for (Object section : activity.sectionAdapter.sections) {
            names.add(((SectionInfo) section).name);
        }
        return names;
    }

    @Test
    public void launcherStartListsTheSectionsAndLeavesTheResultCancelled() {
        ConfigureActivity activity = launchForWidget();
        assertEquals(SettingsHelper.SETTING_KEYS.length, activity.sectionAdapter.getItemCount());
        assertEquals(Arrays.asList(SettingsHelper.SETTING_KEYS), names(activity));
        assertEquals(activity.getString(R.string.title_widget_configure), activity.getSupportActionBar().getTitle());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(WIDGET, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void appMenuStartEditsTheAppsOwnSettings() {
        ConfigureActivity activity = launchFromApp();
        assertEquals(APP, activity.appWidgetId);
        assertEquals(activity.getString(R.string.label_title_activity), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void widgetIdZeroFinishesAtOnce() {
        ConfigureActivity activity = Robolectric.buildActivity(ConfigureActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(null, activity.findViewById(R.id.list_view));
    }

    @Test
    public void backLeavesTheResultCancelledAndTheWidgetUnconfigured() {
        ConfigureActivity activity = launchForWidget();
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(null, SettingsHelper.getPreference(context, WIDGET, "configured", null));
    }

    @Test
    public void saveAndPlaceCopiesTheWorkingCopyToTheWidget() {
        ConfigureActivity activity = launchForWidget();
        SettingsHelper.putGlobalString(context, "fog", "true");
        activity.findViewById(R.id.main_fab).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(WIDGET, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals("true", SettingsHelper.getPreference(context, WIDGET, "fog", null));
        assertEquals("true", SettingsHelper.getPreference(context, WIDGET, "configured", null));
    }

    @Test
    public void savedOrderAndHiddenSectionsShapeTheList() throws Exception {
        SettingsHelper.saveList(context, "sectionList", Arrays.asList("fog", "location"));
        SettingsHelper.saveList(context, "sectionFilter", Arrays.asList("gfs"));
        ConfigureActivity activity = launchForWidget();
        await(() -> !names(activity).contains("gfs"));
        List<String> names = names(activity);
        // A section missing from the saved order goes right after the one before it by default.
        assertEquals(Arrays.asList("fog", "cloudBaseHeight"), names.subList(0, 2));
        assertEquals(names.indexOf("location") + 1, names.indexOf("generalSettings"));
        assertEquals(SettingsHelper.SETTING_KEYS.length - 1, names.size());
        // Sections added since the order was saved are merged in and the merged order is kept.
        assertEquals(SettingsHelper.SETTING_KEYS.length,
                MeteogramUtils.parseStringList(SettingsHelper.getWidgetString(context, "sectionList")).size());
    }

    @Test
    public void searchFiltersTheSections() throws Exception {
        ConfigureActivity activity = launchForWidget();
        assertNotNull(activity.searchView);
        activity.searchView.setQuery("wind", false);
        await(() -> names(activity).size() == 4);
        assertEquals(Arrays.asList("windSpeed", "windSpeedGust", "windDirection", "windArrows"), names(activity));
        activity.searchView.setQuery("", false);
        await(() -> names(activity).size() == SettingsHelper.SETTING_KEYS.length);
    }

    @Test
    public void reorderSwipeHideAndUndo() throws Exception {
        ConfigureActivity activity = launchForWidget();
        SectionListAdapter adapter = activity.sectionAdapter;
        adapter.onRangeChanged(0, 1);
        assertEquals(Arrays.asList("generalSettings", "location"),
                MeteogramUtils.parseStringList(SettingsHelper.getWidgetString(context, "sectionList")).subList(0, 2));
        // generalSettings can't be hidden; fog can, and undo brings it back.
        adapter.onItemSelected(0);
        assertEquals("generalSettings", adapter.getItem(0).name);
        int fog = SectionListAdapter.findSectionIndex(adapter.sections, "fog");
        adapter.onItemSelected(fog);
        assertFalse(names(activity).contains("fog"));
        assertTrue(MeteogramUtils.parseStringList(SettingsHelper.getDefaultString(context, "sectionFilter")).contains("fog"));
        new ActionClickListener(11, adapter, "fog").onClick(null);
        await(() -> names(activity).contains("fog"));
        assertFalse(MeteogramUtils.parseStringList(SettingsHelper.getDefaultString(context, "sectionFilter")).contains("fog"));
    }

    @Test
    public void upgradeSectionsHideForPaidUsersUnlessShown() throws Exception {
        SettingsHelper.setWidgetString(context, "premium", "true");
        SettingsHelper.setWidgetString(context, "showUpgradeSection", "false");
        ConfigureActivity activity = launchFromApp();
        await(() -> !names(activity).contains("upgrade"));
        assertFalse(names(activity).contains("credits"));
        assertTrue(names(activity).contains("cacheBust"));
    }

    @Test
    public void rowTitleOpensTheSectionAndBackClosesIt() {
        ConfigureActivity activity = launchForWidget();
        RecyclerView list = activity.findViewById(R.id.list_view);
        int misc = SectionListAdapter.findSectionIndex(activity.sectionAdapter.sections, "misc");
        list.scrollToPosition(misc);
        idle();
        HighlightViewHolder row = (HighlightViewHolder) list.findViewHolderForAdapterPosition(misc);
        row.background.performClick();
        idle();
        Fragment open = activity.getSupportFragmentManager().findFragmentById(R.id.sectionSelectLayout);
        assertEquals("misc", ((SettingsFragment) open).tag);
        assertNotNull(row.divider.findViewById(R.id.custom_config_save));
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void copyWithoutLocationKeepsTheTargetsPlace() {
        SettingsHelper.putPreferenceString(2147483645, context, "fog", "true");
        SettingsHelper.putPreferenceString(2147483645, context, "placeName", "Elsewhere");
        SettingsHelper.putPreferenceString(WORK, context, "placeName", "Home");
        SettingsHelper.putPreferenceString(WORK, context, "rain", "true");
        SettingsHelper.copyWidgetSettings(context, 2147483645, false, WORK, false, false, false);
        assertEquals("Home", SettingsHelper.getPreference(context, WORK, "placeName", null));
        assertEquals("true", SettingsHelper.getPreference(context, WORK, "fog", null));
        assertEquals(null, SettingsHelper.getPreference(context, WORK, "rain", null));
    }

    @Test
    public void livePreviewShowsTheServersChart() throws Exception {
        ConfigureActivity activity = launchFromApp();
        activity.findViewById(R.id.livePreviewToggleButton).performClick();
        idle();
        assertEquals("true", SettingsHelper.getDefaultString(context, "livePreview"));
        CustomImageView preview = activity.getPreviewView();
        assertEquals(View.VISIBLE, preview.getVisibility());
        await(() -> preview.getDrawable() != null);
        activity.findViewById(R.id.livePreviewToggleButton).performClick();
        assertTrue(preview.refreshing);
    }
}
