/*
 * Drives MeteogramWidget through its broadcasts and click actions, with a local Node server from
 * stubs/server/server.js answering its chart requests and WorkManager running synchronously on the
 * test thread. Two shadows make partial RemoteViews updates land on the widget's view and record
 * URI grants, so tests can inspect the shown widget and who may read the chart file. Tests add
 * widget 7 with addWidget, send a broadcast, then wait through await or run, which call advance
 * again and again to move WorkManager's private clock, fire due delayed runnables and idle the
 * main looper. Work is found by unique names such as "onetime-7-1-immediate", and
 * lastChartSettings reads the server's request log to see what the last chart request carried.
 */
package com.evvaro.meteogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.RunnableScheduler;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerImplExtKt;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import androidx.work.testing.SynchronousExecutor;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The widget provider's broadcasts, clicks and a configured widget's update from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {WidgetTest.PartialUpdateShadow.class, WidgetTest.UriGrantShadow.class})
public class WidgetTest {
    static final int ID = 7;
    // Set once in startServer for the whole class; stopServer destroys the process.
    static Process server;
    static String serverUrl;
    Context context;

    /**
     * Applies partial widget updates to the widget's view, as a launcher does; from any context,
     * since Robolectric keeps the widgets per AppWidgetManager instance.
     */
    @Implements(AppWidgetManager.class)
    public static class PartialUpdateShadow extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            // Looks up the view Robolectric holds for the id on the application's manager and
            // reapplies the partial RemoteViews onto it; with no view for the id the update is
            // dropped.
            Context app = ApplicationProvider.getApplicationContext();
            View view = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(appWidgetId);
            if (view != null) views.reapply(app, view);
        }
    }

    /** Records the read grants that the app gives on its content URIs. */
    @Implements(className = "android.app.ContextImpl")
    public static class UriGrantShadow extends ShadowContextImpl {
        /**
         * Static, since Robolectric builds the shadow itself; entries read "package uri", and only
         * the test that checks them clears the list first.
         */
        static final List<String> grants = new ArrayList<>();

        @Implementation
        protected void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
            grants.add(toPackage + " " + uri);
        }
    }

    /** The stand-in server (stubs/server/server.js) on a free port. */
    @BeforeClass
    public static void startServer() throws Exception {
        int port;
        // Port 0 makes the system pick a free loopback port; the socket is closed again so node
        // can bind that number.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        // stderr is merged into stdout so the single readLine below sees output from either.
        server = new ProcessBuilder("node", "stubs/server/server.js", String.valueOf(port)).redirectErrorStream(true).start();
        // Blocks until the server writes its first line, so no test sends a request before the
        // server has started writing output.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        serverUrl = "http://127.0.0.1:" + port;
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void setUp() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        // WorkManager is set up before anything that can enqueue work.
        initWorkManager(context);
        installFileProvider();
        // Stored at widget level so every chart request in these tests goes to the local server.
        SettingsHelper.setWidgetString(context, "serverUrl", serverUrl);
    }

    /** Installs the app's file provider, which Robolectric leaves out, with FileProvider's path cache of an earlier test's folders dropped. */
    static void installFileProvider() throws Exception {
        // Reads FileProvider's private static path cache by reflection and empties it, so roots
        // built for an earlier test's data folder are not reused.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        Robolectric.setupContentProvider(AppWidgetFileProvider.class);
    }

    static long clockOffset;
    static final List<Object[]> delayed = new ArrayList<>();

    /** WorkManager on this thread, with a clock that advance() moves on and runs delayed work by. */
    static void initWorkManager(Context context) {
        // FileProvider keeps its path roots in a static cache, which outlives each test's data folder.
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                androidx.core.content.FileProvider.class, "sCache")).clear();
        // Both are reset per test so a delayed runnable queued by an earlier test cannot fire in
        // this one.
        clockOffset = 0;
        delayed.clear();
        // SynchronousExecutor for both executors makes work run on the calling thread, during
        // enqueue or advance, instead of in the background.
        Configuration config = new Configuration.Builder().setDefaultProcessName(context.getPackageName())
                .setExecutor(new SynchronousExecutor()).setTaskExecutor(new SynchronousExecutor())
                .setClock(() -> System.currentTimeMillis() + clockOffset)
                .setRunnableScheduler(new RunnableScheduler() {
                    @Override
                    public void scheduleWithDelay(long delay, Runnable runnable) {
                        // The due time uses the same shifted clock: queued at offset 0 with a
                        // 3600000 ms delay, an entry is due once advance has moved the offset by
                        // 3600000.
                        delayed.add(new Object[]{System.currentTimeMillis() + clockOffset + delay, runnable});
                    }

                    @Override
                    public void cancel(Runnable runnable) {
                        // Cancels by identity, matching the exact runnable that was scheduled.
                        delayed.removeIf(entry -> entry[1] == runnable);
                    }
                }).build();
        // setDelegate makes WorkManager.getInstance return this test instance for the rest of the
        // test.
        WorkManagerImpl.setDelegate(WorkManagerImplExtKt.createTestWorkManager(context, config,
                new WorkManagerTaskExecutor(config.getTaskExecutor())));
    }

    /**
     * Moves WorkManager's clock on by millis, tells its network listeners of a validated Wi-Fi
     * network (Robolectric sends none), runs the work then due and lets the main thread go on.
     */
    static void advance(long millis) {
        clockOffset += millis;
        // Network-constrained work waits for a callback, so each call reports a validated,
        // unmetered Wi-Fi network.
        ConnectivityManager connectivity = ApplicationProvider.getApplicationContext().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        for (int capability : new int[]{NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
                NetworkCapabilities.NET_CAPABILITY_NOT_METERED, NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED,
                NetworkCapabilities.NET_CAPABILITY_TRUSTED, NetworkCapabilities.NET_CAPABILITY_NOT_VPN}) {
            shadowOf(wifi).addCapability(capability);
        }
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Iterates over a copy because a callback may unregister itself while being called.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
            callback.onCapabilitiesChanged(ShadowNetwork.newInstance(1), wifi);
        }
        for (Object[] entry : new ArrayList<>(delayed)) {
            // Runs over a copy; remove is true only the first time, so an entry cancelled by an
            // earlier runnable in this pass is skipped and none runs twice. Runnables queued
            // during this pass wait for the next advance.
            if ((long) entry[0] <= System.currentTimeMillis() + clockOffset && delayed.remove(entry)) ((Runnable) entry[1]).run();
        }
        // Lets posted main-thread work, such as widget updates, finish before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits, up to 10 s, until condition holds. */
    static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Up to 200 tries with 50 ms sleeps, about 10 s; advance(0) runs work already due without
        // moving the clock.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            advance(0);
            Thread.sleep(50);
        }
        // Checks once more so a timeout fails the test.
        assertTrue(condition.call());
    }

    /** A widget of the provider with a 300 x 150 dp size, configured for a fixed place unless told. */
    static void addWidget(Context context, int id, boolean configured) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(context, MeteogramWidget.class);
        // Binds widget id to the provider so the manager lists and shows it.
        shadowOf(AppWidgetManager.getInstance(context)).addBoundWidget(id, info);
        Bundle options = new Bundle();
        // Min and max are equal so the widget has one size, 300 by 150 dp, in both orientations.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 300);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 300);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 150);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 150);
        AppWidgetManager.getInstance(context).updateAppWidgetOptions(id, options);
        // The place is set to fixed whether or not the widget is configured, so updates never wait
        // for location.
        if (configured) SettingsHelper.putPreferenceString(id, context, "configured", "true");
        SettingsHelper.putPreferenceString(id, context, "locationMethod", "fixed");
    }

    /** Sends an explicit broadcast to the provider, as the launcher and the widget's clicks do. */
    static void broadcast(Context context, String action, Bundle extras) {
        // setClass makes the intent explicit so it reaches the provider.
        Intent intent = new Intent(action).setClass(context, MeteogramWidget.class);
        if (extras != null) intent.putExtras(extras);
        context.sendBroadcast(intent);
        // Idles so the receiver's main-thread work is done before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Bundle idExtra(int id) {
        Bundle extras = new Bundle();
        extras.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        return extras;
    }

    static List<WorkInfo> unique(Context context, String name) throws Exception {
        // With synchronous executors the future is already complete, so get returns at once.
        return WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get();
    }

    /** Waits until the unique work has ended. */
    static WorkInfo run(Context context, String name) throws Exception {
        // The unique work must already exist: with no entry, get(0) throws inside the condition.
        await(() -> unique(context, name).get(0).getState().isFinished());
        return unique(context, name).get(0);
    }

    View widgetView(int id) {
        return shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id);
    }

    @Test
    public void enabledQueuesKeepAliveAndHealthCheckAndDisabledCancelsThemAndClearsFiles() throws Exception {
        broadcast(context, AppWidgetManager.ACTION_APPWIDGET_ENABLED, null);
        assertEquals(WorkInfo.State.ENQUEUED, unique(context, "keep_alive").get(0).getState());
        WorkInfo health = unique(context, "health_check").get(0);
        // Health checks repeat every 21600000 ms, six hours.
        assertEquals(21600000L, health.getPeriodicityInfo().getRepeatIntervalMillis());
        assertTrue(health.getTags().contains("name:health_check"));

        addWidget(context, ID, true);
        // A chart file for widget 7 is made so the disable broadcast can be seen to delete it.
        File chart = new File(MeteogramUtils.getBitmapDir(context), "widget_" + ID + "_825x413_1_A.png");
        assertTrue(chart.createNewFile());
        broadcast(context, AppWidgetManager.ACTION_APPWIDGET_DISABLED, null);
        assertEquals(WorkInfo.State.CANCELLED, unique(context, "keep_alive").get(0).getState());
        assertEquals(WorkInfo.State.CANCELLED, unique(context, "health_check").get(0).getState());
        assertFalse(chart.exists());
        assertFalse(MeteogramWidget.isConfigured(context, ID));
    }

    @Test
    public void deletedCancelsTheWidgetsWorkAndClearsItsSettingsAndFiles() throws Exception {
        addWidget(context, ID, true);
        MeteogramWorker.enqueueWork(context, new PendingResultHolder(ID, "test", null, null));
        File mine = new File(MeteogramUtils.getBitmapDir(context), "widget_" + ID + "_1x1_1_A.png");
        // A file for widget 8 is made alongside, so deletion can be seen to remove only the
        // deleted widget's files.
        File other = new File(MeteogramUtils.getBitmapDir(context), "widget_" + (ID + 1) + "_1x1_1_A.png");
        assertTrue(mine.createNewFile() && other.createNewFile());
        broadcast(context, AppWidgetManager.ACTION_APPWIDGET_DELETED, idExtra(ID));
        // Every job tagged "widget:7" must end cancelled.
        for (WorkInfo info : WorkManager.getInstance(context).getWorkInfosByTag("widget:" + ID).get()) {
            assertEquals(WorkInfo.State.CANCELLED, info.getState());
        }
        assertFalse(MeteogramWidget.isConfigured(context, ID));
        assertFalse(mine.exists());
        assertTrue(other.exists());
    }

    @Test
    public void optionsChangedStoresTheSizeAndQueuesAnUpdateOnlyOnAChange() throws Exception {
        addWidget(context, ID, true);
        Bundle extras = idExtra(ID);
        extras.putBundle(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, AppWidgetManager.getInstance(context).getAppWidgetOptions(ID));
        broadcast(context, AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED, extras);
        // The first broadcast stores the four sizes joined by "|" and, since they match
        // addWidget's, queues no immediate update.
        assertEquals("300|300|150|150", SettingsHelper.getPreference(context, ID, "widgetSize", null));
        assertTrue(unique(context, "onetime-" + ID + "-1-immediate").isEmpty());

        // Raising the max height to 200 is a real change: hasResized is stored in the
        // Integer.MAX_VALUE slot, an immediate update tagged options_changed is queued and
        // periodic work is enqueued.
        extras.getBundle(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS).putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 200);
        broadcast(context, AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED, extras);
        assertEquals("true", SettingsHelper.getPreference(context, Integer.MAX_VALUE, "hasResized", null));
        assertTrue(unique(context, "onetime-" + ID + "-1-immediate").get(0).getTags().contains("trigger:options_changed"));
        assertEquals(WorkInfo.State.ENQUEUED, unique(context, "periodic-" + ID + "-1").get(0).getState());
    }

    @Test
    public void updateRevertsAPlaceChangeButQueuesNoUpdateOfItsOwn() throws Exception {
        addWidget(context, ID, true);
        // With a place change active, an update broadcast sets the place method back to detect and
        // queues a place_revert update, but no plain immediate update.
        SettingsHelper.putPreferenceString(ID, context, "placeChangeActive", "true");
        Bundle extras = new Bundle();
        extras.putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{ID});
        broadcast(context, AppWidgetManager.ACTION_APPWIDGET_UPDATE, extras);
        assertEquals("detect", SettingsHelper.getPreference(context, ID, "locationMethod", null));
        assertEquals(1, unique(context, "onetime-" + ID + "-1-place_revert-immediate").size());
        assertTrue(unique(context, "onetime-" + ID + "-1-immediate").isEmpty());
    }

    @Test
    public void configuredWidgetFetchesItsChartFromTheServerAndShowsItThroughTheFileProvider() throws Exception {
        addWidget(context, ID, true);
        SettingsHelper.putPreferenceString(ID, context, "notifications", "true");
        // A home app is registered for the HOME intent so the chart's read grant has a package to
        // go to.
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.home";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        UriGrantShadow.grants.clear();
        broadcast(context, "com.evvaro.meteogram.WIDGET_CLICK_top_left", idExtra(ID));
        WorkInfo work = run(context, "onetime-" + ID + "-1-immediate");
        assertEquals(WorkInfo.State.SUCCEEDED, work.getState());

        WidgetLayout layout = new WidgetLayout(context, ID);
        File chart = new File(MeteogramUtils.getBitmapDir(context), SettingsHelper.getImageFileName(context, ID, layout));
        // Shown layouts end in "B" here, and the file must not be empty.
        assertTrue(chart.getName(), chart.getName().matches("widget_7_\\d+x\\d+_1_B\\.png") && chart.length() > 0);
        Drawable shown = ((ImageView) widgetView(ID).findViewById(R.id.imageView_port)).getDrawable();
        assertNotNull(shown);
        // The drawable's width equals the layout width, so the chart file is shown through the
        // provider at full size.
        assertEquals(layout.width, shown.getIntrinsicWidth());
        Uri uri = AppWidgetFileProvider.getUriForFile(context, SettingsHelper.getWidgetFileAuthority(context), chart);
        // The home app is granted read access to the chart's provider URI.
        assertTrue(UriGrantShadow.grants.toString(), UriGrantShadow.grants.contains("com.example.home " + uri));
        assertEquals(View.GONE, widgetView(ID).findViewById(R.id.widgetBackground_port).getVisibility());
        assertNotNull(SettingsHelper.getPreference(context, ID, "lastFetchPortrait", null));
        assertNull(SettingsHelper.getPreference(context, ID, "isUpdating", null));
        // Notifications are on but, without premium, none is posted.
        assertTrue(shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void entitledUserWithNotificationsGetsTheWeatherNotification() throws Exception {
        addWidget(context, ID, true);
        SettingsHelper.setWidgetString(context, "premium", "true");
        SettingsHelper.putPreferenceString(ID, context, "notifications", "true");
        // A place name too long for a URL: the chart is asked for by POST.
        SettingsHelper.putPreferenceString(ID, context, "placeName", "Place ".repeat(400));
        broadcast(context, "com.evvaro.meteogram.WIDGET_CLICK_top_left", idExtra(ID));
        assertEquals(WorkInfo.State.SUCCEEDED, run(context, "onetime-" + ID + "-1-immediate").getState());
        // The notification is posted with tag "1" and the widget id.
        Notification notification = shadowOf(context.getSystemService(NotificationManager.class)).getNotification("1", ID);
        String temperature = SettingsHelper.getPreference(context, ID, "notificationTemperaturePortrait", null);
        // The small icon name is "ic_no_" plus the stored temperature with "-" turned to "m", so
        // "-3" gives "ic_no_m3".
        assertEquals("ic_no_" + temperature.replace("-", "m"), context.getResources().getResourceEntryName(notification.getSmallIcon().getResId()));
        assertEquals("with-temperature", notification.getChannelId());
        assertNotNull(notification.contentView);
    }

    @Test
    public void failedFetchShowsTheServersProblemOnTheWidget() throws Exception {
        addWidget(context, ID, true);
        // A latitude of 123 is out of range, so the server's error text is shown on the widget and
        // the update is marked missed.
        SettingsHelper.putPreferenceString(ID, context, "latitude", "123");
        broadcast(context, "com.evvaro.meteogram.WIDGET_CLICK_top_right", idExtra(ID));
        assertEquals(WorkInfo.State.FAILED, run(context, "onetime-" + ID + "-1-immediate").getState());
        TextView message = widgetView(ID).findViewById(R.id.message_port);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertTrue(message.getText().toString(), message.getText().toString().contains("lat is missing or not a latitude"));
        assertEquals("true", SettingsHelper.getPreference(context, ID, "missedUpdatePortrait", null));
    }

    @Test
    public void deviceWidgetWithTheOverlayPermissionLoadsItsChartPageOffscreen() throws Exception {
        addWidget(context, ID, true);
        // A device widget with the overlay permission loads its chart page in a WebView added as a
        // window.
        SettingsHelper.putPreferenceString(ID, context, "deviceWidget", "true");
        ShadowSettings.setCanDrawOverlays(true);
        broadcast(context, "com.evvaro.meteogram.WIDGET_CLICK_top_right", idExtra(ID));
        ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(WindowManager.class));
        await(() -> !windows.getViews().isEmpty());
        WebView page = (WebView) ((ViewGroup) windows.getViews().get(0)).getChildAt(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(serverUrl + "/app/meteogram.html#getMeteogram/{"));
        ((JsBridge) shadowOf(page).getJavascriptInterface("Android")).doneLoading("{\"temperature\":\"5\"}");
        // Robolectric's WebView draws nothing: the blank capture is retried, then given up, and the widget says it has no chart.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertEquals(WorkInfo.State.FAILED, run(context, "onetime-" + ID + "-1-immediate").getState());
        // The overlay window is removed once the work ends.
        assertTrue(windows.getViews().isEmpty());
        assertEquals(context.getString(R.string.update_status_no_data), ((TextView) widgetView(ID).findViewById(R.id.message_port)).getText().toString());
    }

    @Test
    public void firstClickUncoversTheButtonsForAMoment() {
        addWidget(context, ID, true);
        // Builds the widget's views first so the partial updates have a view to reapply onto.
        SettingsHelper.setUpWidget(context, ID, AppWidgetManager.getInstance(context));
        broadcast(context, "com.evvaro.meteogram.WIDGET_CLICK_first_click", idExtra(ID));
        assertEquals(View.GONE, widgetView(ID).findViewById(R.id.weather_canvas).getVisibility());
        assertEquals(View.VISIBLE, widgetView(ID).findViewById(R.id.widget_buttons_background_port).getVisibility());
        // After 1500 ms the chart shows again and the buttons are hidden.
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, widgetView(ID).findViewById(R.id.weather_canvas).getVisibility());
        assertEquals(View.GONE, widgetView(ID).findViewById(R.id.widget_buttons_background_port).getVisibility());
    }

    @Test
    public void middleClickShiftsTheTimeTemporarilyWithARevertOrForGood() throws Exception {
        addWidget(context, ID, true);
        // The shift moves the default 0 to 48 range by six hours to [6, 54], kept apart in
        // timeRangeHoursShifted, and queues a revert job.
        broadcast(context, "com.evvaro.meteogram.WIDGET_CLICK_middle_right", idExtra(ID));
        assertEquals("true", SettingsHelper.getPreference(context, ID, "timeChangeActive", null));
        assertEquals("[6, 54]", SettingsHelper.getPreference(context, ID, "timeRangeHoursShifted", null));
        WorkInfo revert = unique(context, "onetime-" + ID + "-1-time_revert").get(0);
        // The revert delay is an hour, less up to a second that has passed since the click.
        assertTrue(revert.getInitialDelayMillis() >= 3599000L);
        assertEquals(1, unique(context, "onetime-" + ID + "-1-immediate").size());
        // One hour on, the revert job is due; it clears the shifted range.
        advance(3600000L);
        assertEquals(WorkInfo.State.SUCCEEDED, run(context, "onetime-" + ID + "-1-time_revert").getState());
        assertNull(SettingsHelper.getPreference(context, ID, "timeRangeHoursShifted", null));

        // With "remain", middle_left writes a six-hour shift back into timeRangeHours itself ([0,
        // 48] to [-6, 42]) and no time change stays active.
        SettingsHelper.putPreferenceString(ID, context, "shiftRevertInterval", "remain");
        broadcast(context, "com.evvaro.meteogram.WIDGET_CLICK_middle_left", idExtra(ID));
        assertEquals("[-6, 42]", SettingsHelper.getPreference(context, ID, "timeRangeHours", null));
        assertNull(SettingsHelper.getPreference(context, ID, "timeChangeActive", null));
    }

    @Test
    public void topLeftClickRevertsTimeShiftPlaceAndDate() throws Exception {
        addWidget(context, ID, true);
        SettingsHelper.putPreferenceString(ID, context, "timeChangeActive", "true");
        SettingsHelper.putPreferenceString(ID, context, "placeChangeActive", "true");
        SettingsHelper.putPreferenceString(ID, context, "dateChangeActive", "true");
        SettingsHelper.putPreferenceString(ID, context, "timeMachine", "true");
        // A top_left click undoes the time shift, sets the place back to detect, ends the time
        // machine, queues place and date revert updates and an immediate update tagged top_left.
        broadcast(context, "com.evvaro.meteogram.WIDGET_CLICK_top_left", idExtra(ID));
        assertNull(SettingsHelper.getPreference(context, ID, "timeChangeActive", null));
        assertEquals("detect", SettingsHelper.getPreference(context, ID, "locationMethod", null));
        assertEquals("false", SettingsHelper.getPreference(context, ID, "timeMachine", null));
        assertEquals(1, unique(context, "onetime-" + ID + "-1-place_revert-immediate").size());
        assertEquals(1, unique(context, "onetime-" + ID + "-1-date_revert-immediate").size());
        assertTrue(unique(context, "onetime-" + ID + "-1-immediate").get(0).getTags().contains("trigger:top_left"));
    }

    /** The settings that the last chart request the stand-in server saw carried. */
    static org.json.JSONObject lastChartSettings() throws Exception {
        // Fetches the server's request log and scans from the newest entry back.
        org.json.JSONArray requests = new org.json.JSONArray(ConfigureActionsTest.get("/__requests"));
        for (int i = requests.length() - 1; i >= 0; i--) {
            String path = requests.getJSONObject(i).getString("path");
            if (path.startsWith("/getMeteogram/?p=")) {
                // substring(17) drops the 17 characters of "/getMeteogram/?p="; the rest is
                // URL-decoded JSON whose "settings" object is returned.
                return new org.json.JSONObject(java.net.URLDecoder.decode(path.substring(17), "UTF-8")).optJSONObject("settings");
            }
        }
        // Null when the log holds no such request.
        return null;
    }

    static String chartHours() throws Exception {
        org.json.JSONObject settings = lastChartSettings();
        // Null until a chart request has been seen, so await keeps polling.
        return settings == null ? null : settings.optString("timeRangeHours");
    }

    @Test
    public void chartRequestsCarryTheWidgetsSettingsAndItsTimeShift() throws Exception {
        addWidget(context, ID, true);
        SettingsHelper.putPreferenceString(ID, context, "timeRangeHours", "[0, 36]");
        broadcast(context, "com.evvaro.meteogram.WIDGET_CLICK_top_left", idExtra(ID));
        // The first request carries the widget's own range.
        await(() -> "[0, 36]".equals(chartHours()));
        broadcast(context, "com.evvaro.meteogram.WIDGET_CLICK_middle_right", idExtra(ID));
        // A middle_right click shifts it by six hours, to [6, 42].
        await(() -> "[6, 42]".equals(chartHours()));
        // An hour on, the revert runs and the next request carries [0, 36] again.
        advance(3600000L);
        await(() -> "[0, 36]".equals(chartHours()));
    }
}
