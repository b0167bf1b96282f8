/*
 * Robolectric tests open the main meteogram screen, either as a launcher start through
 * MeteogramMain or as a widget start through Meteogram, chosen by isAppFromWidget. They check how
 * settings shape the toolbar, ad area and orientation, and the page URL loaded into the WebView.
 * They also cover the Android JavaScript bridge, the options and page menus, results from screens
 * it starts, and WebViewActivity's map and alerts pages. Settings are written under APP through
 * set before launch, and paid behaviour comes only from setting premium. Page loads don't start by
 * themselves here: loadedUrl reports a size to the WebView and polls the main looper until a URL
 * is recorded, and requestOf decodes the JSON request carried in that URL.
 */
package com.evvaro.meteogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/** The main screen: opening, the page URL, the JS bridge, the menu, results, and the map/alerts screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Id of the launcher start; set writes settings under it, and the page request reports it as
     * widgetId.
     */
    private static final int APP = Integer.MAX_VALUE;
    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() {
        // WorkManager is set up per test, since the app_open test reads work by tag.
        WidgetTest.initWorkManager(context);
        set("locationMethod", "choose");
        ConfigureActionsTest.clearSnackbars();
    }

    private void set(String key, String value) {
        // Every set call writes under APP; settings for another id use putPreferenceString
        // directly.
        SettingsHelper.putPreferenceString(APP, context, key, value);
    }

    /** Paid, as the billing stand-in never reports it: only tests set it. */
    private void setPaid() {
        set("premium", "true");
    }

    private Meteogram launch(Intent intent) {
        // An intent marked isAppFromWidget runs Meteogram; any other runs MeteogramMain, the
        // screen that restarts in these tests go to.
        Class<? extends Meteogram> screen = intent.getBooleanExtra("isAppFromWidget", false) ? Meteogram.class : MeteogramMain.class;
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private Meteogram launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    /**
     * Reports the WebView's size as a layout pass would (Robolectric's WebView keeps no frame),
     * which starts the page load (integrity check, then place), and waits for the URL.
     */
    private static String loadedUrl(MeteogramWebView webView) throws InterruptedException {
        View parent = (View) webView.getParent();
        // The height is the parent's minus its vertical padding, the room the WebView gets inside
        // it; an old size of 0 by 0 marks a first layout.
        webView.onSizeChanged(parent.getWidth(), parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom(), 0, 0);
        // Up to 300 rounds of 50 ms, about 15 seconds, because the integrity check and place
        // lookup answer in the background; on timeout it returns null and the caller's asserts
        // fail.
        for (int i = 0; i < 300 && shadowOf(webView).getLastLoadedUrl() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        return shadowOf(webView).getLastLoadedUrl();
    }

    private static JSONObject requestOf(String url) throws Exception {
        // Everything after the 17-character marker #getMeteogram/?p= is the URL-encoded JSON
        // request, decoded as UTF-8.
        String query = url.substring(url.indexOf("#getMeteogram/?p=") + "#getMeteogram/?p=".length());
        return new JSONObject(URLDecoder.decode(query, StandardCharsets.UTF_8));
    }

    private static boolean showsText(View view, String text) {
        // A depth-first walk of the view tree for a TextView whose text is exactly equal, which
        // finds snackbar text shown inside the activity's window.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static boolean showsText(Activity activity, int resId) {
        // Idles first, so text posted through the looper, such as a snackbar, is on screen before
        // the search.
        idle();
        return showsText(activity.getWindow().getDecorView(), activity.getString(resId));
    }

    @Test
    public void launcherOpensMainScreenForFreeUser() {
        Meteogram activity = launch();
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adLayout).getVisibility());
        // For a free user the ad container holds one child view.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.ad_view)).getChildCount());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(activity.webView).getJavascriptInterface("Android") instanceof JsBridge);
        // Without an appRotate setting, the screen asks for FULL_USER orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_USER, activity.getRequestedOrientation());
    }

    @Test
    public void settingsShapeTheScreenForPaidUserFromWidget() {
        setPaid();
        set("showToolbar", "false");
        // appRotate is stored under 7, the id this intent passes, while premium and showToolbar
        // are stored under APP; both take effect on this widget start.
        SettingsHelper.putPreferenceString(7, context, "appRotate", "portrait");
        Meteogram activity = launch(new Intent().putExtra("appWidgetId", 7).putExtra("isAppFromWidget", true));
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adLayout).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void pageUrlIsBuiltFromSettingsAndLoaded() throws Exception {
        set("serverUrl", "http://127.0.0.1:9999/");
        SettingsHelper.savePlaceInfo(context, APP, new LocationInfo("Zurich, Switzerland", "Zurich", "47.376887", "8.541694", "CH"));
        Meteogram activity = launch();
        String url = loadedUrl(activity.webView);
        assertTrue(url, url.startsWith("http://127.0.0.1:9999/app/meteogram.html#getMeteogram/?p="));
        JSONObject request = requestOf(url);
        // Compared as a number with tolerance 1e-9, since the request carries lat as a JSON
        // number, not the saved string.
        assertEquals(47.376887, request.getDouble("lat"), 1e-9);
        assertEquals("Zurich", request.getString("place"));
        // width is the value loadedUrl reported through onSizeChanged.
        assertEquals(activity.webView.width, request.getInt("width"));
        assertEquals(APP, request.getInt("widgetId"));
    }

    @Test
    public void detectedPositionIsTheRequestedPlace() throws Exception {
        set("locationMethod", "detect");
        // Both location permissions granted and an enabled GPS provider with a recent last-known
        // fix let detect resolve without a prompt.
        shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext())
                .grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(60.5);
        fix.setLongitude(10.25);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = context.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        JSONObject request = requestOf(loadedUrl(launch().webView));
        assertEquals(60.5, request.getDouble("lat"), 1e-9);
        // The fix is stored as the last location with its longitude formatted to six decimals, so
        // 10.25 becomes 10.250000.
        assertEquals("10.250000", SettingsHelper.lastLocation(context).longitude);
    }

    @Test
    public void requestParamsFollowTheServerContract() throws Exception {
        JSONObject extras = new JSONObject().put("configId", "3");
        // params[0] is the ?p= query, params[1] the extras JSON and params[2] the raw request
        // body.
        String[] params = MeteogramUtils.buildRequestParams(context, 5, new LocationInfo("a", "b", "1.5", "2.5", "GB"),
                400, 300, 2f, "90", "serverWidget", "manual", extras, false, true);
        JSONObject body = new JSONObject(params[2]);
        // URL-decoding the query gives the body back exactly, so the URL and the body carry the
        // same JSON.
        assertEquals(params[2], URLDecoder.decode(params[0].substring("?p=".length()), StandardCharsets.UTF_8));
        assertEquals(extras.toString(), params[1]);
        assertEquals(300, body.getInt("height"));
        assertEquals("90", body.getString("rotation"));
        assertTrue(body.has("settings"));
        assertFalse(MeteogramUtils.exceedsSizeLimit(params[2]));
        // A 3000-character chartFontCustom, built by replacing the NULs of a new char[3000] with
        // x, pushes the body over the size limit.
        SettingsHelper.putPreferenceString(5, context, "chartFontCustom", new String(new char[3000]).replace('\0', 'x'));
        assertTrue(MeteogramUtils.exceedsSizeLimit(MeteogramUtils.buildRequestParams(context, 5, null, 1, 1, 1f, "0", "app", "t", null, false, true)[2]));
        // With the last flag false and null extras, params[1] is the empty object {}.
        assertEquals("{}", MeteogramUtils.buildRequestParams(context, 5, null, 1, 1, 1f, "0", "app", "t", null, false, false)[1]);
    }

    @Test
    public void doneLoadingStoresAlertsAndShowsAlertItem() {
        Meteogram activity = launch();
        JsBridge bridge = (JsBridge) shadowOf(activity.webView).getJavascriptInterface("Android");
        // The page's result comes in as JSON with a temperature, one alert URL and a URL-encoded
        // message.
        bridge.doneLoading("{\"temperature\":\"12\",\"alerts\":[\"http://127.0.0.1:8790/alerts/1\"],\"message\":\"Rain%20later\"}");
        idle();
        assertTrue(SettingsHelper.hasAlerts(context, APP));
        // The first finished load sets the data-usage count to 1.
        assertEquals("1", SettingsHelper.getPreference(context, APP, "countForDataUsage", null));
        // A stored alert makes the alert item visible in the options menu.
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_global_alert).isVisible());
    }

    @Test
    public void failedLoadingShowsTheError() {
        Meteogram activity = launch();
        ((JsBridge) shadowOf(activity.webView).getJavascriptInterface("Android")).failedLoading("Server busy");
        idle();
        assertTrue(showsText(activity.getWindow().getDecorView(), "Server busy"));
    }

    @Test
    public void aReportedFailureEndsTheLoadWithoutATimeoutMessage() {
        Meteogram activity = launch();
        ((JsBridge) shadowOf(activity.webView).getJavascriptInterface("Android")).failedLoading("Server busy");
        // The watchdog that the page start runs on a thread of its own.
        new tasks.Envelope(16, activity.webViewClient, activity.webView).run();
        idle();
        assertTrue(showsText(activity.getWindow().getDecorView(), "Server busy"));
        assertFalse(showsText(activity, R.string.message_reasonTimeout));
    }

    @Test
    public void aFailedResourceOfTheLoadedPageIsNoPageError() {
        Meteogram activity = launch();
        // The page error shows as the web error text followed by the detail text in parentheses.
        String message = activity.getString(R.string.checkLocationWebError) + " (" + activity.getString(R.string.checkLocationDetailError) + ")";
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return android.webkit.WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // A failed subresource, with isForMainFrame false, shows no page error; the same error on
        // the main-frame page request does.
        activity.webViewClient.onReceivedError(activity.webView, request("http://127.0.0.1:8790/icon.png", false), error);
        idle();
        assertFalse(showsText(activity.getWindow().getDecorView(), message));
        activity.webViewClient.onReceivedError(activity.webView, request("http://127.0.0.1:8790/app/meteogram.html", true), error);
        idle();
        assertTrue(showsText(activity.getWindow().getDecorView(), message));
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        // Only the URL and the main-frame flag vary; the other members return fixed values.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        };
    }

    @Test
    public void pageMenuRefreshLoadsPageAgain() throws Exception {
        Meteogram activity = launch();
        String url = loadedUrl(activity.webView);
        // Blanking the page makes a reload visible: lastLoadedUrl returns to url only if refresh
        // loads the page again.
        activity.webView.loadUrl("about:blank");
        // The page calls the bridge on a thread of its own: the menu opens on the main thread.
        Thread page = new Thread(((JsBridge) shadowOf(activity.webView).getJavascriptInterface("Android"))::showMenu);
        page.start();
        page.join();
        // Right after join no popup exists yet, so the menu was posted to the main thread and
        // appears only once the looper runs.
        assertNull(ShadowPopupMenu.getLatestPopupMenu());
        idle();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_refresh));
        idle();
        assertEquals(url, shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void bridgeShowsButtonAndToolbar() {
        set("showToolbar", "false");
        Meteogram activity = launch();
        JsBridge bridge = (JsBridge) shadowOf(activity.webView).getJavascriptInterface("Android");
        // showButton reveals menu_button, whose click opens the popup menu.
        bridge.showButton();
        idle();
        activity.findViewById(R.id.menu_button).performClick();
        assertNotNull(ShadowPopupMenu.getLatestPopupMenu());
        // showToolbar saves showToolbar as true and finishes the screen.
        bridge.showToolbar();
        assertEquals("true", SettingsHelper.getWidgetString(context, "showToolbar"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bridgeReportsConnectionShowsToastAndOpensSettings() {
        Meteogram activity = launch();
        JsBridge bridge = (JsBridge) shadowOf(activity.webView).getJavascriptInterface("Android");
        assertTrue(bridge.isConnected());
        set("wifiOnly", "true");
        // Setting wifiOnly is enough to turn isConnected false here.
        assertFalse(bridge.isConnected());
        bridge.showToast("Updated");
        assertEquals("Updated", ShadowToast.getTextOfLatestToast());
        bridge.openConfigActivity();
        // openConfigActivity starts ConfigureActivity.
        assertEquals(ConfigureActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuNeedsEntitlementExceptSettingsAndRefresh() {
        Meteogram activity = launch();
        // For a free user the location item starts nothing and shows the entitlement message
        // instead.
        shadowOf(activity).clickMenuItem(R.id.menu_location);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(showsText(activity, R.string.entitlement_message_location_change));
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // Settings needs no entitlement; its intent uses the ConfigureWidget action.
        Intent configure = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfigureActivity.class.getName(), configure.getComponent().getClassName());
        assertEquals("ConfigureWidget", configure.getAction());
        // The configure intent carries the WebView's width as intentWidth.
        assertEquals(activity.webView.width, configure.getIntExtra("intentWidth", -1));
    }

    @Test
    public void paidMenuOpensPickersAndAlerts() {
        setPaid();
        Meteogram activity = launch();
        shadowOf(activity).clickMenuItem(R.id.menu_location);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyPlacePickerActivity.class.getName(), picker.getComponent().getClassName());
        // For a paid user the location item opens the place picker, marked as started from the app
        // menu.
        assertTrue(picker.getBooleanExtra("fromAppMenu", false));
        shadowOf(activity).clickMenuItem(R.id.menu_global_alert);
        // The alert item opens the web page screen with PAGE_TYPE 1, the type
        // openWebViewActivity(1) loads as the alerts page.
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("PAGE_TYPE", -1));
    }

    @Test
    public void toolbarMenuItemsRestartWithSettingUnlessHidingHeaderOnly() {
        set("headerOnly", "true");
        Meteogram activity = launch();
        // With headerOnly true, hiding the toolbar is refused: the screen stays open and shows the
        // failed notice.
        shadowOf(activity).clickMenuItem(R.id.menu_hide_toolbar);
        assertFalse(activity.isFinishing());
        assertTrue(showsText(activity, R.string.notify_hide_toolbar_failed));
        set("headerOnly", "false");
        // With headerOnly false, the setting is saved as false and the screen restarts as
        // MeteogramMain.
        shadowOf(activity).clickMenuItem(R.id.menu_hide_toolbar);
        assertEquals("false", SettingsHelper.getWidgetString(context, "showToolbar"));
        assertTrue(activity.isFinishing());
        assertEquals(MeteogramMain.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Showing the toolbar saves true and starts a screen again, with no headerOnly check.
        shadowOf(activity).clickMenuItem(R.id.menu_show_toolbar);
        assertEquals("true", SettingsHelper.getWidgetString(context, "showToolbar"));
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void okResultFromLaunchedScreenRestartsMainScreen() {
        Meteogram activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // Settings was started for a result; handing back RESULT_OK finishes this screen and
        // starts MeteogramMain again.
        ShadowActivity.IntentForResult launched = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(launched.intent, Activity.RESULT_OK, new Intent());
        assertTrue(activity.isFinishing());
        assertEquals(MeteogramMain.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detectAsksForLocationAndDenialIsReported() {
        set("locationMethod", "detect");
        Meteogram activity = launch();
        idle();
        // With detect and no permission granted, the screen asks on start and marks firstTime for
        // the fine-location permission as false.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals("false", SettingsHelper.getWidgetString(context, "firstTime_" + Manifest.permission.ACCESS_FINE_LOCATION));
        // Both permissions denied after the request leads to the permanently-denied message.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(showsText(activity, R.string.location_permission_permanently_denied));
    }

    @Test
    public void appOpenWorkRefreshesPageWhileStartedAndStopsWithScreen() throws Exception {
        ActivityController<MeteogramMain> controller = Robolectric.buildActivity(MeteogramMain.class).setup();
        MeteogramWebView webView = controller.get().webView;
        String url = loadedUrl(webView);
        // Twenty 50 ms rounds with a zero advance let the app_open work queued by the start be
        // scheduled before time moves on.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            WidgetTest.advance(0);
        }
        webView.loadUrl("about:blank");
        // Advancing by one update interval fires the periodic refresh, which loads the same URL
        // again.
        WidgetTest.advance(MeteogramWorker.getUpdateIntervalMillis(context, APP));
        WidgetTest.await(() -> url.equals(shadowOf(webView).getLastLoadedUrl()));
        // Pausing and stopping the screen ends the app_open work; each matching info is checked
        // for a finished state.
        controller.pause().stop();
        for (WorkInfo info : WorkManager.getInstance(context).getWorkInfosByTag("trigger:app_open").get()) {
            assertTrue(info.getState().isFinished());
        }
    }

    private WebView openWebViewActivity(int pageType) {
        Intent intent = new Intent(context, WebViewActivity.class).putExtra("PAGE_TYPE", pageType).putExtra("appWidgetId", APP);
        // WebViewActivity is started directly with PAGE_TYPE and the APP id; its WebView is the wv
        // view.
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get().findViewById(R.id.wv);
    }

    @Test
    public void mapPageUsesSavedPlaceAndUnits() {
        setPaid();
        SettingsHelper.savePlaceInfo(context, APP, new LocationInfo("Oslo, Norway", "Oslo", "59.91", "10.75", "NO"));
        set("temperatureUnit", "fahrenheit");
        // PAGE_TYPE 0 loads a map URL built from the saved lat and lon and the URL-encoded °F
        // unit.
        String url = shadowOf(openWebViewActivity(0)).getLastLoadedUrl();
        assertTrue(url, url.contains("lat=59.91&lon=10.75"));
        assertTrue(url, url.contains("&metricTemp=%C2%B0F"));
    }

    @Test
    public void alertsPageOpensFirstStoredAlertOverHttps() {
        setPaid();
        set("alerts", "[\"http://alerts.example/warn/1\",\"http://alerts.example/warn/2\"]");
        // Of the two stored alerts the first loads, with http turned into https.
        assertEquals("https://alerts.example/warn/1", shadowOf(openWebViewActivity(1)).getLastLoadedUrl());
    }

    @Test
    public void freeUserGetsNoMapPage() {
        WebView webView = openWebViewActivity(1);
        // Without premium no URL is loaded and the alerts error text is shown instead.
        assertNull(shadowOf(webView).getLastLoadedUrl());
        assertTrue(showsText((Activity) webView.getContext(), R.string.webview_alerts_error));
    }
}
