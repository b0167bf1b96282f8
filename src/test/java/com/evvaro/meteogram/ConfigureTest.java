/*
 * Robolectric tests drive ConfigureActivity through its two starts: a launcher configure intent
 * for widget 42 and the app's own ConfigureWidget action with id APP. They check its result code,
 * the section list with its saved order, filter and search, drag and swipe, section fragments, the
 * save-and-place copy and the live preview. The class-level hooks start and stop the shared local
 * server through WidgetTest, and setUp points serverUrl at it, resets WorkManager and clears
 * snackbars. Settings are written through SettingsHelper and read back by widget id. Background
 * work such as filtering and server requests is awaited by polling the main looper with await,
 * while settle and idle only advance it by one second.
 */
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The configure screen: its starts, the section list and its rules, a section, save and place, the live preview. */
@RunWith(RobolectricTestRunner.class)
public class ConfigureTest {
    /**
     * Id the app's menu passes to edit the app's own settings; appMenuStartEditsTheAppsOwnSettings
     * checks that the activity keeps it as appWidgetId.
     */
    static final int APP = Integer.MAX_VALUE;
    /**
     * A second widget id, used here only as the target of copyWidgetSettings.
     */
    static final int WORK = 2147483644;
    /**
     * Bound through WidgetTest.addWidget before a launcher start; the result intent must echo this
     * same id back as EXTRA_APPWIDGET_ID.
     */
    static final int WIDGET = 42;
    final Context context = ApplicationProvider.getApplicationContext();

    /**
     * Runs once before any test, so WidgetTest.serverUrl is set by the time setUp copies it into
     * the settings; stopServer pairs with it after the last test.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        WidgetTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        WidgetTest.stopServer();
    }

    @Before
    public void setUp() {
        // A fresh WorkManager per test, so the save test's lookup by tag sees only work queued by
        // its own click.
        WidgetTest.initWorkManager(context);
        SettingsHelper.setWidgetString(context, "serverUrl", WidgetTest.serverUrl);
        // Pinned to choose so launches don't take the detect path, which MainScreenTest shows
        // asking for location permission.
        SettingsHelper.setWidgetString(context, "locationMethod", "choose");
        // Cleared so the snackbar_action that the undo test clicks belongs to this test's own
        // swipe.
        ConfigureActionsTest.clearSnackbars();
    }

    /** As the launcher starts it for a new widget, which it has bound with a size. */
    ConfigureActivity launchForWidget() {
        // The widget is bound before the configure intent is sent, in the same order a launcher
        // uses.
        WidgetTest.addWidget(context, WIDGET, false);
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET);
        // setup() runs create, start and resume; settle then drains one second of main-looper
        // tasks so the section list is filled before the test looks at it.
        return settle(Robolectric.buildActivity(ConfigureActivity.class, intent).setup().get());
    }

    /** As the app's menu starts it. */
    ConfigureActivity launchFromApp() {
        // The literal key appWidgetId is the string behind AppWidgetManager.EXTRA_APPWIDGET_ID,
        // and ConfigureWidget is the action the main screen's settings item also sends.
        Intent intent = new Intent(context, ConfigureActivity.class).setAction("ConfigureWidget").putExtra("appWidgetId", APP);
        return settle(Robolectric.buildActivity(ConfigureActivity.class, intent).setup().get());
    }

    static ConfigureActivity settle(ConfigureActivity activity) {
        idle();
        return activity;
    }

    static void idle() {
        // Advances looper time by one second and runs what falls due; it doesn't wait for real
        // background threads, which is what await adds.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    /** Runs the main looper until background work (filters, requests) has answered and cond holds. */
    static void await(BooleanSupplier cond) throws InterruptedException {
        // Up to 100 rounds of a 50 ms sleep plus an idle, about five seconds of real time; cond is
        // checked before each round, so an already true condition costs nothing.
        for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Checked once more after the loop, so a condition met during the last round still passes.
        assertTrue("timed out", cond.getAsBoolean());
    }

    static List<String> names(ConfigureActivity activity) {
        List<String> names = new ArrayList<>();
        // The adapter holds sections as Object; casting to SectionInfo gives an order-sensitive
        // name list to compare with SETTING_KEYS.
        for (Object section : activity.sectionAdapter.sections) {
            names.add(((SectionInfo) section).name);
        }
        return names;
    }

    @Test
    public void launcherStartListsTheSectionsAndLeavesTheResultCancelled() {
        ConfigureActivity activity = launchForWidget();
        // With no saved order or filter, the list shows each key of SETTING_KEYS once and in that
        // order.
        assertEquals(SettingsHelper.SETTING_KEYS.length, activity.sectionAdapter.getItemCount());
        assertEquals(Arrays.asList(SettingsHelper.SETTING_KEYS), names(activity));
        assertEquals(activity.getString(R.string.title_widget_configure), activity.getSupportActionBar().getTitle());
        // The result is set to cancelled, carrying the widget id, as soon as the screen starts, so
        // leaving without a save reports cancel for this widget.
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
        // Id 0 is AppWidgetManager.INVALID_APPWIDGET_ID; the activity finishes before its layout
        // is inflated, which is why list_view is absent.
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
        // No configured flag is written; the save test shows that flag being set to true.
        assertEquals(null, SettingsHelper.getPreference(context, WIDGET, "configured", null));
    }

    @Test
    public void saveAndPlaceCopiesTheWorkingCopyToTheWidget() throws Exception {
        ConfigureActivity activity = launchForWidget();
        // Changed after launch in the global working copy; saving copies it onto the widget's own
        // preferences.
        SettingsHelper.putGlobalString(context, "fog", "true");
        // main_fab is the save-and-place button; its click sets RESULT_OK, copies the settings,
        // marks the widget configured and queues work tagged trigger:config_activity.
        activity.findViewById(R.id.main_fab).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(WIDGET, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals("true", SettingsHelper.getPreference(context, WIDGET, "fog", null));
        assertEquals("true", SettingsHelper.getPreference(context, WIDGET, "configured", null));
        // get() blocks on WorkManager's future; a non-empty list shows the save queued an update.
        assertFalse(WorkManager.getInstance(context).getWorkInfosByTag("trigger:config_activity").get().isEmpty());
    }

    @Test
    public void saveResetsPaidOptionsAndShortIntervalsForFreeUsers() {
        ConfigureActivity activity = launchForWidget();
        // Without premium, these are paid bars, notifications, a time range and a short interval,
        // all changed before the save.
        SettingsHelper.putGlobalString(context, "temperatureBar", "true");
        SettingsHelper.putGlobalString(context, "weatherBar", "true");
        SettingsHelper.putGlobalString(context, "notifications", "true");
        SettingsHelper.putGlobalString(context, "timeRangeHours", "[-12, 47.6]");
        SettingsHelper.putGlobalString(context, "updateInterval", "10 minutes");
        activity.findViewById(R.id.main_fab).performClick();
        // temperatureBar and notifications come back false while weatherBar stays true, so the
        // reset covers only some of the bars.
        assertEquals("false", SettingsHelper.getPreference(context, WIDGET, "temperatureBar", null));
        assertEquals("true", SettingsHelper.getPreference(context, WIDGET, "weatherBar", null));
        assertEquals("false", SettingsHelper.getPreference(context, WIDGET, "notifications", null));
        // The range [-12, 47.6] is saved as [0, 48] and the 10 minute interval as 30 minutes.
        assertEquals("[0, 48]", SettingsHelper.getPreference(context, WIDGET, "timeRangeHours", null));
        assertEquals("30 minutes", SettingsHelper.getPreference(context, WIDGET, "updateInterval", null));
    }

    @Test
    public void savedOrderAndHiddenSectionsShapeTheList() throws Exception {
        // Both lists are written before launch so the activity reads them at start: the order
        // names only fog and location, and the filter hides gfs.
        SettingsHelper.saveList(context, "sectionList", Arrays.asList("fog", "location"));
        SettingsHelper.saveList(context, "sectionFilter", Arrays.asList("gfs"));
        ConfigureActivity activity = launchForWidget();
        // Hiding is applied in the background, so the test waits until gfs has left the list.
        await(() -> !names(activity).contains("gfs"));
        List<String> names = names(activity);
        // A section missing from the saved order goes right after the one before it by default.
        assertEquals(Arrays.asList("fog", "cloudBaseHeight"), names.subList(0, 2));
        // generalSettings isn't in the saved order, so it lands right after location, the section
        // that precedes it in the default order.
        assertEquals(names.indexOf("location") + 1, names.indexOf("generalSettings"));
        // One fewer than SETTING_KEYS because gfs is filtered out.
        assertEquals(SettingsHelper.SETTING_KEYS.length - 1, names.size());
        // Sections added since the order was saved are merged in and the merged order is kept.
        assertEquals(SettingsHelper.SETTING_KEYS.length,
                MeteogramUtils.parseStringList(SettingsHelper.getWidgetString(context, "sectionList")).size());
    }

    @Test
    public void searchFiltersTheSections() throws Exception {
        ConfigureActivity activity = launchForWidget();
        assertNotNull(activity.searchView);
        // submit is false, so only the change of query text drives the filter.
        activity.searchView.setQuery("wind", false);
        await(() -> names(activity).size() == 4);
        assertEquals(Arrays.asList("windSpeed", "windSpeedGust", "windDirection", "windArrows"), names(activity));
        activity.searchView.setQuery("", false);
        // An empty query brings back the full, unfiltered list once the background filter answers.
        await(() -> names(activity).size() == SettingsHelper.SETTING_KEYS.length);
    }

    /** A finger pressed at (x, y) of list, moved by (dx, dy) in steps, and lifted. */
    static void touch(RecyclerView list, float x, float y, float dx, float dy) {
        // All events share start as their down time and carry times 16 ms apart, so the list reads
        // them as one continuous gesture.
        long start = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten MOVE events, each adding a tenth of (dx, dy); for dy = 150 the finger sits at y
            // + 15, y + 30, and so on up to y + 150.
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 16, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
            // One frame a step: a pause of the long-press timeout would start a drag instead.
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 200, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
        // A frame drawn: the touch helper drops a finished drag's animation only while drawing.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Drags the row at from by its handle onto the row at to. */
    static void drag(RecyclerView list, View handle, int from, int to) {
        // The row must be laid out: findViewHolderForAdapterPosition returns null for a position
        // that has no attached view holder.
        View row = list.findViewHolderForAdapterPosition(from).itemView;
        int[] at = new int[2];
        int[] origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // Window coordinates of handle and list are subtracted to get the handle's place inside
        // the list, plus one pixel to land within it. The finger moves (to - from) rows and half a
        // row more, so with 100 px rows a drag from 0 to 1 moves 150 px and passes the target's
        // midpoint.
        touch(list, at[0] - origin[0] + 1, at[1] - origin[1] + 1, 0, (to - from) * row.getHeight() + row.getHeight() / 2f);
    }

    /** Swipes the row at position off to the right. */
    static void swipe(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Starts one pixel from the list's left edge, at the row's vertical centre, and moves the
        // full list width to the right.
        touch(list, 1, row.getTop() + row.getHeight() / 2f, list.getWidth(), 0);
    }

    @Test
    public void dragReordersAndSwipeHidesWithUndo() throws Exception {
        ConfigureActivity activity = launchForWidget();
        RecyclerView list = activity.findViewById(R.id.list_view);
        // image is the first row's drag handle; dragging it one row down swaps location and
        // generalSettings.
        drag(list, ((HighlightViewHolder) list.findViewHolderForAdapterPosition(0)).image, 0, 1);
        assertEquals(Arrays.asList("generalSettings", "location"), names(activity).subList(0, 2));
        // The new order is saved to sectionList at once, without a save click.
        assertEquals(Arrays.asList("generalSettings", "location"),
                MeteogramUtils.parseStringList(SettingsHelper.getWidgetString(context, "sectionList")).subList(0, 2));
        // generalSettings can't be swiped away; the next section can, and undo brings it back.
        swipe(list, 0);
        assertEquals("generalSettings", names(activity).get(0));
        swipe(list, 1);
        await(() -> !names(activity).contains("location"));
        // The swiped section is written into the default-scope sectionFilter; the snackbar's undo
        // action takes it out again and brings the row back.
        assertTrue(MeteogramUtils.parseStringList(SettingsHelper.getDefaultString(context, "sectionFilter")).contains("location"));
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        await(() -> names(activity).contains("location"));
        assertFalse(MeteogramUtils.parseStringList(SettingsHelper.getDefaultString(context, "sectionFilter")).contains("location"));
    }

    @Test
    public void upgradeSectionsHideForPaidUsersUnlessShown() throws Exception {
        // Premium with showUpgradeSection false removes upgrade and credits from the list, while
        // cacheBust stays.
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
        // misc may sit below the visible rows, so the list scrolls to it before its view holder is
        // looked up.
        int misc = SectionListAdapter.findSectionIndex(activity.sectionAdapter.sections, "misc");
        list.scrollToPosition(misc);
        idle();
        HighlightViewHolder row = (HighlightViewHolder) list.findViewHolderForAdapterPosition(misc);
        // background is the row's clickable title area; the click opens a SettingsFragment in
        // sectionSelectLayout, tagged with the section's name.
        row.background.performClick();
        idle();
        Fragment open = activity.getSupportFragmentManager().findFragmentById(R.id.sectionSelectLayout);
        assertEquals("misc", ((SettingsFragment) open).tag);
        // The open row's divider then holds a custom_config_save view.
        assertNotNull(row.divider.findViewById(R.id.custom_config_save));
        // With a section open, back pops its fragment instead of finishing the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void selectingAnotherSectionReplacesTheOpenOne() {
        ConfigureActivity activity = launchForWidget();
        // location, then generalSettings, then location again: the top fragment follows each
        // choice while the back stack stays at one entry, so a new choice replaces the open one
        // instead of stacking on it.
        for (String section : new String[] {"location", "generalSettings", "location"}) {
            activity.selectSection(section);
            idle();
            assertEquals(section, ((SettingsFragment) ConfigureActivity.topFragment(activity.getSupportFragmentManager())).tag);
        }
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void copyWithoutLocationKeepsTheTargetsPlace() {
        // The source holds fog and its own placeName; the target WORK holds placeName Home and
        // rain.
        SettingsHelper.putPreferenceString(2147483645, context, "fog", "true");
        SettingsHelper.putPreferenceString(2147483645, context, "placeName", "Elsewhere");
        SettingsHelper.putPreferenceString(WORK, context, "placeName", "Home");
        SettingsHelper.putPreferenceString(WORK, context, "rain", "true");
        // With these flags the target's place survives the copy, fog arrives from the source, and
        // rain, set only on the target, is removed.
        SettingsHelper.copyWidgetSettings(context, 2147483645, false, WORK, false, false, false);
        assertEquals("Home", SettingsHelper.getPreference(context, WORK, "placeName", null));
        assertEquals("true", SettingsHelper.getPreference(context, WORK, "fog", null));
        assertEquals(null, SettingsHelper.getPreference(context, WORK, "rain", null));
    }

    @Test
    public void livePreviewShowsTheServersChart() throws Exception {
        ConfigureActivity activity = launchForWidget();
        // The toggle writes livePreview true into the default scope and makes the preview view
        // visible.
        activity.findViewById(R.id.livePreviewToggleButton).performClick();
        idle();
        assertEquals("true", SettingsHelper.getDefaultString(context, "livePreview"));
        CustomImageView preview = activity.getPreviewView();
        assertEquals(View.VISIBLE, preview.getVisibility());
        // The chart comes from the test server through a background request, so the drawable is
        // polled until it arrives.
        await(() -> preview.getDrawable() != null);
        activity.findViewById(R.id.livePreviewToggleButton).performClick();
        // After the second click on the toggle, the preview reports refreshing.
        assertTrue(preview.refreshing);
    }
}
