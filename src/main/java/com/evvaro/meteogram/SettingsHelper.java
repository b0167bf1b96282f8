package com.evvaro.meteogram;
import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import java.util.ArrayList;
import java.util.Map;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store: every setting is a string kept per slot in its own
 * SharedPreferences file. Slot Integer.MAX_VALUE is the app itself, 2147483644 the configure
 * screen's working copy, 2147483645 import staging, a widget's id that widget. Defaults are the
 * string resources "default_&lt;key&gt;".
 */
public class SettingsHelper {
    public static SharedPreferences getWidgetPreferences(Context context, int widgetId) {
        return context.getSharedPreferences("settings_" + widgetId, Context.MODE_PRIVATE);
    }

    /** The stored value, else the string resource defResId, else null. */
    public static String getStringPreference(Context context, int widgetId, String key, int defResId) {
        String value = getWidgetPreferences(context, widgetId).getString(key, null);
        if (value == null && defResId != 0) value = context.getString(defResId);
        return value;
    }

    public static String getPreference(Context context, int widgetId, String key, String defValue) {
        return getWidgetPreferences(context, widgetId).getString(key, defValue);
    }

    public static void putPreferenceString(int widgetId, Context context, String key, String value) {
        getWidgetPreferences(context, widgetId).edit().putString(key, value).apply();
    }

    public static void removePreference(int widgetId, Context context, String key) {
        getWidgetPreferences(context, widgetId).edit().remove(key).apply();
    }

    public static void removeSetting(int widgetId, Context context, String key) {
        removePreference(widgetId, context, key);
    }

    public static boolean isSettingTrue(int widgetId, Context context, String key) {
        return "true".equals(getStringPreference(context, widgetId, key, getDefaultStringResId(context, key)));
    }

    public static void clearPreferences(Context context, int widgetId) {
        getWidgetPreferences(context, widgetId).edit().clear().apply();
    }

    /** The id of the string resource "default_&lt;key&gt;", 0 when there is none. */
    public static int getDefaultStringResId(Context context, String key) {
        return context.getResources().getIdentifier("default_" + key, "string", context.getPackageName());
    }

    public static int getDefaultResId(Context context, String key) {
        return getDefaultStringResId(context, key);
    }

    /** A setting of the configure screen's working copy (slot 2147483644), with its default. */
    public static String getDefaultString(Context context, String key) {
        return getStringPreference(context, 2147483644, key, getDefaultStringResId(context, key));
    }

    public static void putGlobalString(Context context, String key, String value) {
        putPreferenceString(2147483644, context, key, value);
    }

    /** Whether the working copy's value of key matches regex. */
    public static boolean matchesSetting(Context context, String key, String regex) {
        String value = getDefaultString(context, key);
        return value != null && value.matches(regex);
    }

    /** An app-wide setting (slot Integer.MAX_VALUE), with its default. */
    public static String getWidgetString(Context context, String key) {
        return getStringPreference(context, Integer.MAX_VALUE, key, getDefaultStringResId(context, key));
    }

    public static void setWidgetString(Context context, String key, String value) {
        putPreferenceString(Integer.MAX_VALUE, context, key, value);
    }

    /** Stores a place for slot widgetId under longPlaceName, placeName, latitude, longitude, countryCode. */
    public static void savePlaceInfo(Context context, int widgetId, LocationInfo place) {
        if (place == null) return;
        getWidgetPreferences(context, widgetId).edit()
                .putString("longPlaceName", place.longPlaceName)
                .putString("placeName", place.placeName)
                .putString("latitude", place.latitude)
                .putString("longitude", place.longitude)
                .putString("countryCode", place.countryCode)
                .apply();
    }

    /** The place stored for slot widgetId, each missing value from its default. */
    public static LocationInfo getPlace(Context context, int widgetId) {
        return new LocationInfo(
                getStringPreference(context, widgetId, "longPlaceName", getDefaultStringResId(context, "longPlaceName")),
                getStringPreference(context, widgetId, "placeName", getDefaultStringResId(context, "placeName")),
                getStringPreference(context, widgetId, "latitude", getDefaultStringResId(context, "latitude")),
                getStringPreference(context, widgetId, "longitude", getDefaultStringResId(context, "longitude")),
                getStringPreference(context, widgetId, "countryCode", getDefaultStringResId(context, "countryCode")));
    }

    /** Slot of the last detected place (app-wide, apart from any widget's chosen place). */
    public static final int LAST_PLACE_SLOT = 2147483642;

    /** Remembers the last detected place. */
    public static void saveLastPlace(Context context, LocationInfo place) {
        savePlaceInfo(context, LAST_PLACE_SLOT, place);
    }

    /** The last detected place, or the default place before any detection. */
    public static LocationInfo lastLocation(Context context) {
        return getPlace(context, LAST_PLACE_SLOT);
    }

    /**
     * Checks a purchase's signature (SHA1withRSA) with the base64 X.509 public key. A key that
     * can't be read throws IOException; a signature that doesn't match gives false.
     */
    public static boolean verifySignature(String base64PublicKey, String signedData, String signature) throws java.io.IOException {
        if (signedData == null || signature == null || base64PublicKey == null || base64PublicKey.isEmpty()) {
            throw new java.io.IOException("no public key or signed data");
        }
        try {
            java.security.PublicKey key = java.security.KeyFactory.getInstance("RSA").generatePublic(
                    new java.security.spec.X509EncodedKeySpec(android.util.Base64.decode(base64PublicKey, android.util.Base64.DEFAULT)));
            java.security.Signature verifier = java.security.Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return verifier.verify(android.util.Base64.decode(signature, android.util.Base64.DEFAULT));
        } catch (IllegalArgumentException | java.security.GeneralSecurityException e) {
            throw new java.io.IOException(e);
        }
    }

    /** Whether the platform geocoder is there to look places up. */
    public static boolean isGeocodingEnabled(Context context) {
        return android.location.Geocoder.isPresent();
    }

    /** The configure screen's 87 sections in their default order. */
    public static final String[] SETTING_KEYS = {"location", "generalSettings", "tokenSystem", "optionSets", "chartStyle", "provider", "gfs",
            "timeSettings", "header", "headerMetar", "weatherSymbols", "weatherBar", "indicesBar", "airAndPollenBar", "trendsBar",
            "alertsBar", "dayAndNight", "temperature", "feelslike", "dewpoint", "wetBulb", "groundTemp", "smart", "uvi", "kpi", "aqi",
            "pollenTree", "pollenWeed", "pollenGrass", "precipitation", "precipitationTotals", "precipitationSummed",
            "precipitationSnow", "precipitationSnowTotals", "precipitationSnowSummed", "precipitationProb", "thunderProb", "lpi",
            "cape", "hailProb", "freezingRainProb", "convectivePrecipProb", "snowProb", "freezingLevel", "snowDepth", "pressure",
            "cloudiness", "clearness", "cloudLayers", "fog", "cloudBaseHeight", "humidity", "humAbs", "windSpeed", "windSpeedGust",
            "windDirection", "windArrows", "visibility", "ozone", "carbon", "sunshine", "sunshineTotals", "irradiance", "tide",
            "seaTemp", "waveHeight", "wavePeriod", "waveDirection", "sunElevation", "sunAzimuth", "moonElevation", "moonAzimuth",
            "moonPhase", "planetElevation", "planetAzimuth", "compression", "advancedSettings", "apiKey", "fileSettings",
            "backupSettings", "defaultSettings", "upgrade", "cacheBust", "credits", "support", "misc", "appInfo"};

    /** Stores a list as a JSON array in the working copy and app-wide, as the section list is read from both. */
    public static void saveList(Context context, String key, java.util.List list) {
        String value = new org.json.JSONArray(list).toString();
        putGlobalString(context, key, value);
        setWidgetString(context, key, value);
    }

    /** The place settings that copyWidgetSettings leaves in the target when the location is not copied. */
    public static final java.util.List<String> LOCATION_KEYS = java.util.Arrays.asList(
            "locationMethod", "longPlaceName", "placeName", "latitude", "longitude", "countryCode", "favouriteLocations");

    /** The purchase state that only BillingManager.updateState writes: every copy leaves the target's own. */
    public static final java.util.List<String> PURCHASE_KEYS = java.util.Arrays.asList(
            "premium", "platinum", "cacheBust", "failedVerifyPurchaseCount", "deepLinkPlatinum", "deepLinkCacheBust");

    /**
     * Replaces slot toId's settings with slot fromId's. With seedFromApp the app's own settings
     * stand in for any that the source lacks (a widget takes the app's settings as its base);
     * commit writes at once (the widget's work reads them next); without copyLocation the target
     * keeps its own place settings. The target always keeps its own PURCHASE_KEYS.
     * fromBackup marks a copy from an imported backup and changes nothing in the copy itself.
     */
    public static void copyWidgetSettings(Context context, int fromId, boolean seedFromApp, int toId, boolean commit, boolean fromBackup, boolean copyLocation) {
        java.util.Map<String, ?> source = getWidgetPreferences(context, fromId).getAll();
        if (seedFromApp) {
            java.util.Map<String, Object> merged = new java.util.HashMap<>(getWidgetPreferences(context, Integer.MAX_VALUE).getAll());
            merged.putAll(source);
            source = merged;
        }
        SharedPreferences target = getWidgetPreferences(context, toId);
        java.util.Map<String, ?> kept = new java.util.HashMap<>(target.getAll());
        SharedPreferences.Editor editor = target.edit().clear();
        for (java.util.Map.Entry<String, ?> entry : source.entrySet()) {
            if ((copyLocation || !LOCATION_KEYS.contains(entry.getKey())) && !PURCHASE_KEYS.contains(entry.getKey())) {
                editor.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        for (java.util.Map.Entry<String, ?> entry : kept.entrySet()) {
            if (PURCHASE_KEYS.contains(entry.getKey()) || (!copyLocation && LOCATION_KEYS.contains(entry.getKey()))) {
                editor.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /**
     * Stores, once per slot, the app version that its settings were written by
     * ("appVersionCode"), which importing a backup reads to migrate older settings.
     */
    public static void applyDefaults(Context context, int widgetId) {
        if (getWidgetPreferences(context, widgetId).contains("appVersionCode")) return;
        long versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always found.
        }
        putPreferenceString(widgetId, context, "appVersionCode", String.valueOf(versionCode));
    }

    public static final long PERMISSION_CHECK_DELAY_MILLIS = 500L;

    /**
     * After a short delay on the main thread, hands callback the location-permission state of
     * slot widgetId as a ChoiceEntry (see locationPermissionState).
     */
    public static void runOnMainDelayed(Activity activity, int widgetId, ResultCallback callback) {
        new Handler(Looper.getMainLooper()).postDelayed(new PermissionRequestTask(activity, widgetId, callback, 0), PERMISSION_CHECK_DELAY_MILLIS);
    }

    /**
     * The location permissions that slot widgetId still lacks (background location too for a
     * widget on Android 10+, once the others are granted), as a ChoiceEntry: index 0 all granted,
     * 2 not asked yet (no "firstTime_" flag is "false"), 3 asked and Android advises a rationale,
     * 1 asked and denied for good.
     */
    public static ChoiceEntry locationPermissionState(Activity activity, int widgetId) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) missing.add(permission);
        }
        if (missing.isEmpty() && !MeteogramUtils.isDefaultWidgetId(widgetId) && Build.VERSION.SDK_INT >= 29
                && activity.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        if (missing.isEmpty()) return new ChoiceEntry(0, null, missing);
        boolean asked = false;
        boolean rationale = false;
        for (String permission : missing) {
            asked |= "false".equals(getPreference(activity, Integer.MAX_VALUE, "firstTime_" + permission, null));
            rationale |= activity.shouldShowRequestPermissionRationale(permission);
        }
        return new ChoiceEntry(!asked ? 2 : (rationale ? 3 : 1), null, missing);
    }

    /** Whether every requested permission in a permission-launcher result was granted. */
    public static boolean allValuesTrue(Map<String, Boolean> results) {
        for (Boolean granted : results.values()) {
            if (!Boolean.TRUE.equals(granted)) return false;
        }
        return true;
    }

    /** Cancels the queued work of slot widgetId that was started by trigger. */
    public static void cancelWidgetWork(Context context, int widgetId, String trigger) {
        WorkManager workManager = MeteogramWorker.getWorkManagerOrNull(context);
        if (workManager == null) return;
        try {
            for (WorkInfo info : workManager.getWorkInfosByTag(MeteogramWorker.widgetTag(widgetId)).get()) {
                if (info.getTags().contains("trigger:" + trigger)) workManager.cancelWorkById(info.getId());
            }
        } catch (Exception e) {
            // The work list could not be read; nothing is cancelled.
        }
    }

    /**
     * Fills the ad container adViewId. No ad network is reached: the container shows a plain
     * placeholder banner in the ad space kept for users who have not paid.
     */
    public static void initAds(Activity activity, int adViewId) {
        ViewGroup container = activity.findViewById(adViewId);
        if (container == null || container.getChildCount() > 0) return;
        TextView placeholder = new TextView(activity);
        placeholder.setText(R.string.ad_placeholder);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.BLACK);
        placeholder.setBackgroundColor(Color.rgb(255, 213, 79));
        container.addView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Whether slot widgetId has stored alerts (a JSON array with at least one entry). */
    public static boolean hasAlerts(Context context, int widgetId) {
        try {
            return new JSONArray(getPreference(context, widgetId, "alerts", "[]")).length() > 0;
        } catch (JSONException e) {
            return false;
        }
    }

    /** A setting from overrides when it names key, else the stored value with its default. */
    public static String lookupString(Context context, int widgetId, String key, int defResId, JSONObject overrides) {
        if (overrides != null && overrides.has(key)) return overrides.optString(key);
        return getStringPreference(context, widgetId, key, defResId);
    }

    // ---- The home-screen widget: views, messages, saved charts and the update pipeline ----

    /** A debug line for a slot's log (pref "debugLog", newest first, 100 lines), kept while "debugMode" is on. */
    public static void logDebugMessage(Context context, int widgetId, String type, String trigger, Integer orientation, String message, boolean withTime) {
        if (!isSettingTrue(widgetId, context, "debugMode")) return;
        String line = (withTime ? new java.text.SimpleDateFormat("MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date()) + " " : "")
                + type + " " + trigger + " " + orientation + " " + message;
        String log = getPreference(context, widgetId, "debugLog", "");
        String[] lines = (line + "\n" + log).split("\n", 101);
        putPreferenceString(widgetId, context, "debugLog", String.join("\n", java.util.Arrays.copyOf(lines, Math.min(lines.length, 100))));
    }

    /** Whether a slot's initialisation under key is due: more than a minute since the last, which is then recorded. */
    public static boolean isInitialisationDue(int widgetId, Context context, String trigger, String key) {
        long now = System.currentTimeMillis();
        String last = getPreference(context, widgetId, key, null);
        if (last != null && now - Long.parseLong(last) < 60000L) return false;
        putPreferenceString(widgetId, context, key, String.valueOf(now));
        return true;
    }

    /** Sets the widget's views up again; true when its chart for the current orientation is missing or missed an update. */
    public static boolean updateWidget(Context context, int widgetId, android.appwidget.AppWidgetManager appWidgetManager) {
        // Integer.MAX_VALUE is the app itself, which has no widget views to set up.
        if (MeteogramUtils.isDefaultWidgetId(widgetId)) return false;
        setUpWidget(context, widgetId, appWidgetManager);
        WidgetLayout layout = new WidgetLayout(context, widgetId);
        return !layout.invalid && (!hasSavedFile(context, widgetId, layout) || isUpdateMissed(context, widgetId, layout.orientation));
    }

    public static boolean isUpdateMissed(Context context, int widgetId, int orientation) {
        return isSettingTrue(widgetId, context, orientation == 2 ? "missedUpdateLandscape" : "missedUpdatePortrait");
    }

    /**
     * The widget update: sets up the views, then (unless the saved chart is current and no update
     * is forced) runs the integrity check, whose handler resolves the place and fetches the chart
     * (updates.SessionCallback). Every path ends in finishRequest.
     */
    public static void updateWidget(Context context, PendingResultHolder holder, boolean forceUpdate, WidgetUpdateSession session) {
        int widgetId = holder.requestId;
        WidgetLayout layout = session.widgetRenderer;
        boolean isApp = MeteogramUtils.isDefaultWidgetId(widgetId);
        if (layout.invalid || !(isApp || MeteogramWidget.isConfigured(context, widgetId))) {
            finishRequest(context, session, false, false);
            return;
        }
        if (!isApp) setUpWidget(context, widgetId, android.appwidget.AppWidgetManager.getInstance(context));
        if (!forceUpdate && hasSavedFile(context, widgetId, layout) && !isUpdateMissed(context, widgetId, layout.orientation)) {
            finishRequest(context, session, true, false);
            return;
        }
        session.markState("integrity");
        java.util.concurrent.CompletableFuture<String> integrity = new java.util.concurrent.CompletableFuture<>();
        IntegrityResult.check(context, integrity, false);
        integrity.whenComplete(new DownloadErrorHandler(context, session, holder));
    }

    /** Ends an update: clears "isUpdating", finishes the broadcast and completes the work (success, retry or failure). */
    public static void finishRequest(Context context, WidgetUpdateSession session, boolean success, boolean retry) {
        if (session == null || session.finished) return;
        session.finished = true;
        session.markState("done");
        removeSetting(session.widgetId, context, "isUpdating");
        if (session.pendingResult != null) session.pendingResult.finish();
        if (session.updater != null) {
            session.updater.set(retry ? androidx.work.ListenableWorker.Result.retry()
                    : success ? androidx.work.ListenableWorker.Result.success() : androidx.work.ListenableWorker.Result.failure());
        }
    }

    /** Whether the chart is drawn on the device: the "deviceWidget" setting with the overlay permission. */
    public static boolean isDeviceWidget(Context context, int widgetId) {
        return isSettingTrue(widgetId, context, "deviceWidget") && hasOverlayPermission(context);
    }

    public static android.widget.RemoteViews createWidgetViews(Context context) {
        return new android.widget.RemoteViews(context.getPackageName(), R.layout.meteogram_widget);
    }

    /** The id of view name + "_land" for orientation 2, else + "_port". */
    public static int getOrientationViewId(int orientation, Context context, String name) {
        return context.getResources().getIdentifier(name + (orientation == 2 ? "_land" : "_port"), "id", context.getPackageName());
    }

    public static final String[] WIDGET_BUTTONS = {"top_left", "top_right", "middle_left", "middle_right"};

    /** Clears the button labels of one orientation. */
    public static void clearTextViews(Context context, android.widget.RemoteViews views, int orientation, String tag) {
        for (String button : WIDGET_BUTTONS) {
            views.setTextViewText(getOrientationViewId(orientation, context, button), "");
        }
    }

    /**
     * Builds and pushes the widget's whole view set: each orientation's chart URI, the button
     * clicks (a first click on the canvas, then the buttons) and hidden messages.
     */
    public static void setUpWidget(Context context, int widgetId, android.appwidget.AppWidgetManager appWidgetManager) {
        android.widget.RemoteViews views = createWidgetViews(context);
        views.setOnClickPendingIntent(R.id.weather_canvas, getClickIntent(context, widgetId, "first_click"));
        for (int orientation = 1; orientation <= 2; orientation++) {
            for (String button : WIDGET_BUTTONS) {
                views.setOnClickPendingIntent(getOrientationViewId(orientation, context, button), getClickIntent(context, widgetId, button));
            }
            views.setViewVisibility(getOrientationViewId(orientation, context, "message"), android.view.View.GONE);
            views.setViewVisibility(getOrientationViewId(orientation, context, "infoMessage"), android.view.View.GONE);
            views.setViewVisibility(getOrientationViewId(orientation, context, "widget_buttons_background"), android.view.View.GONE);
            WidgetLayout layout = new WidgetLayout(context, widgetId, orientation);
            if (!layout.invalid) {
                boolean saved = hasSavedFile(context, widgetId, layout);
                views.setImageViewUri(getOrientationViewId(orientation, context, "imageView"), getImageUri(context, widgetId, layout));
                views.setViewVisibility(getOrientationViewId(orientation, context, "widgetBackground"), saved ? android.view.View.GONE : android.view.View.VISIBLE);
            }
        }
        appWidgetManager.updateAppWidget(widgetId, views);
    }

    public static android.app.PendingIntent getClickIntent(Context context, int widgetId, String area) {
        android.content.Intent intent = new android.content.Intent(context, MeteogramWidget.class);
        intent.setAction("com.evvaro.meteogram.WIDGET_CLICK_" + area);
        intent.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra("fromWidgetClick", true);
        return android.app.PendingIntent.getBroadcast(context, widgetId, intent,
                android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);
    }

    /** Opens the app: the widget's own screen for a widget, the main screen for the app itself. */
    public static android.app.PendingIntent getOpenAppPendingIntent(Context context, int widgetId) {
        android.content.Intent intent = new android.content.Intent(context, Meteogram.class);
        intent.putExtra("appWidgetId", widgetId);
        intent.putExtra("isAppFromWidget", !MeteogramUtils.isDefaultWidgetId(widgetId));
        intent.putExtra("fromWidgetClick", true);
        return android.app.PendingIntent.getActivity(context, widgetId, intent,
                android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Shows message on the widget (an empty one hides the message view). With a duration,
     * followUp replaces it after that many ms, unless it is the same text.
     */
    public static void sendMessage(Context context, String message, int widgetId, android.appwidget.AppWidgetManager appWidgetManager, int duration, String followUp, WidgetLayout layout, String trigger) {
        if (MeteogramUtils.isDefaultWidgetId(widgetId) || layout == null) return;
        if (message == null) message = "";
        android.widget.RemoteViews views = createWidgetViews(context);
        int messageId = getOrientationViewId(layout.orientation, context, "message");
        views.setTextViewText(messageId, message);
        views.setViewVisibility(messageId, message.isEmpty() ? android.view.View.GONE : android.view.View.VISIBLE);
        appWidgetManager.partiallyUpdateAppWidget(widgetId, views);
        if (duration > 0 && followUp != null && !followUp.equals(message)) {
            new Handler(Looper.getMainLooper()).postDelayed(new WidgetUpdateRunnable(context, followUp, widgetId, appWidgetManager, layout, trigger), duration);
        }
    }

    /**
     * The first click's hint: the button background, labels and the info message, shown for
     * duration ms and then cleared (WidgetUpdateTask), unless persistent.
     */
    public static void updateWidgetMessage(Context context, int widgetId, android.appwidget.AppWidgetManager appWidgetManager, int duration, WidgetLayout layout, boolean persistent) {
        int orientation = layout.orientation;
        android.widget.RemoteViews views = createWidgetViews(context);
        String[] labels = context.getResources().getStringArray(R.array.widget_button_labels);
        for (int i = 0; i < WIDGET_BUTTONS.length; i++) {
            views.setTextViewText(getOrientationViewId(orientation, context, WIDGET_BUTTONS[i]), labels[i]);
        }
        int infoId = getOrientationViewId(orientation, context, "infoMessage");
        views.setTextViewText(infoId, context.getString(R.string.info_widget_buttons));
        views.setViewVisibility(infoId, android.view.View.VISIBLE);
        views.setViewVisibility(getOrientationViewId(orientation, context, "widget_buttons_background"), android.view.View.VISIBLE);
        appWidgetManager.partiallyUpdateAppWidget(widgetId, views);
        if (!persistent) {
            new Handler(Looper.getMainLooper()).postDelayed(new WidgetUpdateTask(context, widgetId, orientation, "", true, infoId, appWidgetManager), duration);
        }
    }

    /** Points the widget at its newly saved chart; a full set-up when everything is to be redrawn. */
    public static void updateWidgetImage(Context context, int widgetId, android.appwidget.AppWidgetManager appWidgetManager, String trigger, WidgetLayout layout, boolean fullUpdate) {
        logDebugMessage(context, widgetId, "image", trigger, layout.orientation, "updated", true);
        if (MeteogramUtils.isDefaultWidgetId(widgetId)) return;
        if (fullUpdate) {
            setUpWidget(context, widgetId, appWidgetManager);
            return;
        }
        android.widget.RemoteViews views = createWidgetViews(context);
        views.setImageViewUri(getOrientationViewId(layout.orientation, context, "imageView"), getImageUri(context, widgetId, layout));
        views.setViewVisibility(getOrientationViewId(layout.orientation, context, "widgetBackground"), android.view.View.GONE);
        appWidgetManager.partiallyUpdateAppWidget(widgetId, views);
    }

    public static String getWidgetFileAuthority(Context context) {
        return context.getPackageName() + ".appwidgetfileprovider";
    }

    /** The chart's content URI, which the home screens (the widget's hosts) may read: the provider is not exported. */
    public static android.net.Uri getImageUri(Context context, int widgetId, WidgetLayout layout) {
        java.io.File file = new java.io.File(MeteogramUtils.getBitmapDir(context), getImageFileName(context, widgetId, layout));
        android.net.Uri uri = AppWidgetFileProvider.getUriForFile(context, getWidgetFileAuthority(context), file);
        android.content.Intent home = new android.content.Intent(android.content.Intent.ACTION_MAIN).addCategory(android.content.Intent.CATEGORY_HOME);
        for (android.content.pm.ResolveInfo host : context.getPackageManager().queryIntentActivities(home, 0)) {
            context.grantUriPermission(host.activityInfo.packageName, uri, android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return uri;
    }

    /**
     * "widget_&lt;id&gt;_&lt;w&gt;x&lt;h&gt;_&lt;orientation&gt;_&lt;A|B&gt;.png": each save switches
     * between A and B, so the launcher sees a new URI and loads the new chart.
     */
    public static String getImageFileName(Context context, int widgetId, WidgetLayout layout) {
        String variant = getPreference(context, widgetId, "imageVariant" + layout.orientation, "A");
        return "widget_" + widgetId + "_" + layout.width + "x" + layout.height + "_" + layout.orientation + "_" + variant + ".png";
    }

    public static boolean hasSavedFile(Context context, int widgetId, WidgetLayout layout) {
        return !layout.invalid && new java.io.File(MeteogramUtils.getBitmapDir(context), getImageFileName(context, widgetId, layout)).exists();
    }

    /** Saves the chart as PNG under the other variant's name; records the fetch time and clears the missed flag. */
    public static boolean saveBitmap(Context context, int widgetId, android.graphics.Bitmap bitmap, WidgetLayout layout) {
        String variant = "A".equals(getPreference(context, widgetId, "imageVariant" + layout.orientation, "A")) ? "B" : "A";
        String name = "widget_" + widgetId + "_" + layout.width + "x" + layout.height + "_" + layout.orientation + "_" + variant + ".png";
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(MeteogramUtils.getBitmapDir(context), name))) {
            if (!bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out)) return false;
        } catch (java.io.IOException e) {
            logDebugMessage(context, widgetId, "save", null, layout.orientation, "failed: " + e.getMessage(), true);
            return false;
        }
        putPreferenceString(widgetId, context, "imageVariant" + layout.orientation, variant);
        String now = String.valueOf(System.currentTimeMillis());
        putPreferenceString(widgetId, context, layout.orientation == 2 ? "lastFetchLandscape" : "lastFetchPortrait", now);
        putPreferenceString(widgetId, context, layout.orientation == 2 ? "missedUpdateLandscape" : "missedUpdatePortrait", "false");
        return true;
    }

    /** Deletes a widget's saved charts (every widget's for id 0), or only those a day old or more. */
    public static void deleteWidgetFiles(Context context, int widgetId, boolean onlyOld) {
        String prefix = widgetId == 0 ? "widget_" : "widget_" + widgetId + "_";
        java.io.File[] files = MeteogramUtils.getBitmapDir(context).listFiles();
        if (files == null) return;
        long now = System.currentTimeMillis();
        for (java.io.File file : files) {
            if (file.getName().startsWith(prefix) && (!onlyOld || now - file.lastModified() >= 86400000L)) {
                file.delete();
            }
        }
    }

    public static android.net.ConnectivityManager getConnectivityManager(Context context) {
        return (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** False only when the "wifiOnly" setting is on and the network is metered. */
    public static boolean isUnmeteredNetworkAllowed(Context context, android.net.ConnectivityManager connectivityManager) {
        return !"true".equals(getWidgetString(context, "wifiOnly")) || !connectivityManager.isActiveNetworkMetered();
    }

    /** An app-wide switch setting. */
    public static boolean getBooleanPreference(Context context, String key) {
        return "true".equals(getWidgetString(context, key));
    }

    /** The "bufferedStreamSize" setting, in kilobytes. */
    public static String getBufferedStreamSize(Context context) {
        return getWidgetString(context, "bufferedStreamSize");
    }

    /**
     * An interval setting in ms: "manual", "remain" and other words without a time unit give
     * Long.MAX_VALUE; else "[count] unit" with a count in digits or words ("two hours", "minute").
     */
    public static long toIntervalMillis(String interval) {
        String[] words = interval.trim().toLowerCase(java.util.Locale.ROOT).split("\\s+");
        String unit = words[words.length - 1].replaceAll("s$", "");
        long unitMillis = unit.equals("second") ? 1000L : unit.equals("minute") ? 60000L : unit.equals("hour") ? 3600000L : unit.equals("day") ? 86400000L : 0L;
        if (unitMillis == 0L) return Long.MAX_VALUE;
        if (words.length == 1) return unitMillis;
        int index = java.util.Arrays.asList("zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten", "eleven", "twelve").indexOf(words[0]);
        return (index >= 0 ? index : Long.parseLong(words[0])) * unitMillis;
    }

    public static boolean isUpdateIntervalDisabled(Context context, int widgetId) {
        return toIntervalMillis(getStringPreference(context, widgetId, "updateInterval", R.string.default_updateInterval)) == Long.MAX_VALUE;
    }

    /** Ends a temporary time shift: the shifted ranges and their flag go. */
    public static void resetTimeShiftState(Context context, int widgetId) {
        removeSetting(widgetId, context, "timeChangeActive");
        removeSetting(widgetId, context, "timeRangeHoursShifted");
        removeSetting(widgetId, context, "timeRangeDaysShifted");
    }

    /** Queues a one-time update of the widget for trigger. */
    public static void refreshOneTime(int widgetId, Context context, String trigger) {
        MeteogramWorker.enqueueOneTime(context.getApplicationContext(), new PendingResultHolder(widgetId, trigger, null, null));
    }

    /** The work tagged tag (empty when WorkManager is missing or the query fails). */
    public static java.util.List<WorkInfo> loadCloudLayerOptions(Context context, String tag) {
        WorkManager workManager = MeteogramWorker.getWorkManagerOrNull(context);
        return workManager == null ? new ArrayList<>() : getFilteredList(workManager.getWorkInfosByTag(tag), null);
    }

    /** The work infos of a query, only those in state when it is given. */
    public static java.util.List<WorkInfo> getFilteredList(com.google.common.util.concurrent.ListenableFuture<java.util.List<WorkInfo>> future, WorkInfo.State state) {
        java.util.List<WorkInfo> list = new ArrayList<>();
        try {
            for (WorkInfo info : future.get()) {
                if (state == null || info.getState() == state) list.add(info);
            }
        } catch (java.util.concurrent.ExecutionException | InterruptedException e) {
            return list;
        }
        return list;
    }

    public static void cancelWork(Context context, java.util.List<WorkInfo> infos) {
        WorkManager workManager = MeteogramWorker.getWorkManagerOrNull(context);
        if (workManager == null) return;
        for (WorkInfo info : infos) {
            workManager.cancelWorkById(info.getId());
        }
    }

    /** The value of a work request's "key:value" tag, null when it has none. */
    public static String findKeyValuePair(WorkInfo info, String key) {
        for (String tag : info.getTags()) {
            if (tag.startsWith(key + ":")) return tag.substring(key.length() + 1);
        }
        return null;
    }

    /** Whether the app may draw over other apps, which the off-screen chart window needs. */
    public static boolean hasOverlayPermission(Context context) {
        return android.provider.Settings.canDrawOverlays(context);
    }

    /** Whether the device has a connected network. */
    public static boolean isNetworkConnected(Context context) {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** The configure screen's name for toIntervalMillis ("hour" and "manual" read alike in both). */
    public static long parseIntervalMillis(String interval) {
        return toIntervalMillis(interval);
    }

    /** The last max lines of a list joined by newlines; all of them when max is null. */
    public static String joinLastLines(java.util.List lines, Integer max) {
        int from = max == null ? 0 : Math.max(0, lines.size() - max);
        StringBuilder text = new StringBuilder();
        for (int i = from; i < lines.size(); i++) text.append(lines.get(i)).append('\n');
        return text.toString();
    }

    /** One line per work item that WorkManager knows: id, state, attempts and tags. */
    public static String getWorkInfo(Context context) {
        StringBuilder text = new StringBuilder();
        try {
            for (WorkInfo info : WorkManager.getInstance(context).getWorkInfos(androidx.work.WorkQuery.fromStates(WorkInfo.State.values())).get()) {
                text.append(info.getId()).append(' ').append(info.getState()).append(" attempts=").append(info.getRunAttemptCount()).append(' ').append(info.getTags()).append('\n');
            }
        } catch (Exception e) {
            text.append("work info unavailable: ").append(e);
        }
        return text.toString();
    }

    /**
     * The work of slot widgetId (the work whose tags name it; all work for the app itself), one
     * line each; with full, each line also lists its tags and attempts.
     */
    public static String describeWorkers(Context context, int widgetId, boolean full) {
        StringBuilder text = new StringBuilder();
        for (String line : getWorkInfo(context).split("\n")) {
            if (line.isEmpty() || (!MeteogramUtils.isDefaultWidgetId(widgetId) && !lineHasTag(line, MeteogramWorker.widgetTag(widgetId)))) continue;
            text.append(full ? line : line.replaceAll(" attempts=.*", "")).append('\n');
        }
        return text.length() == 0 ? "no work" : text.toString();
    }

    /** Whether a getWorkInfo line's tag list (the bracketed end of the line) holds tag exactly. */
    private static boolean lineHasTag(String line, String tag) {
        int start = line.indexOf('[');
        if (start < 0 || !line.endsWith("]")) return false;
        return java.util.Arrays.asList(line.substring(start + 1, line.length() - 1).split(", ")).contains(tag);
    }

    /** How a widget is named on screen: its place name, with its id when withId. */
    public static String getWidgetLabel(Context context, int widgetId, boolean withId) {
        String place = getStringPreference(context, widgetId, "placeName", getDefaultStringResId(context, "placeName"));
        return (place == null ? "" : place) + (withId ? " (" + widgetId + ")" : "");
    }

    /** An OK/Cancel dialog showing message; OK runs positive. */
    public static void showConfirmDialog(Context context, String message, android.content.DialogInterface.OnClickListener positive) {
        new androidx.appcompat.app.AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(android.R.string.ok, positive).setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * The location-permission rationale: message with an allow button (positive) and a "choose the
     * place myself" button (negative); background says the background permission is the one asked.
     */
    public static void showDialogWithOptions(Activity activity, String message, android.content.DialogInterface.OnClickListener positive,
                                             android.content.DialogInterface.OnClickListener negative, boolean background) {
        new androidx.appcompat.app.AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(background ? R.string.permission_allow_background : R.string.permission_allow, positive)
                .setNegativeButton(R.string.permission_choose_place, negative).show();
    }

    /**
     * Hands callback the state of the permissions (name, why it is needed) as a ChoiceEntry:
     * index as in locationPermissionState, the missing names as items and, as label, why each
     * missing one is needed.
     */
    public static void requestPermissions(Activity activity, boolean isDefault, ArrayList<StringPair> permissions, ResultCallback callback) {
        ChoiceEntry state = locationPermissionState(activity, isDefault ? Integer.MAX_VALUE : 0);
        StringBuilder why = new StringBuilder();
        for (StringPair permission : permissions) {
            if (state.items.contains(permission.key)) why.append(permission.value).append('\n');
        }
        callback.onValue(new ChoiceEntry(state.index, why.toString().trim(), state.items));
    }

    /**
     * Finds the device's position (the freshest last known one, else one new fix) and hands
     * callback its place, geocoded, or null when there is no position.
     */
    public static void requestLocation(Context context, ResultCallback callback, int widgetId, boolean fresh) {
        android.location.LocationManager manager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        android.location.Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                android.location.Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            }
            if (best == null && !manager.getProviders(true).isEmpty()) {
                manager.requestSingleUpdate(manager.getProviders(true).get(0),
                        location -> geocodeLocation(context, location, callback, widgetId), Looper.getMainLooper());
                return;
            }
        } catch (SecurityException e) {
            best = null;
        }
        if (best == null) callback.onValue(null);
        else geocodeLocation(context, best, callback, widgetId);
    }

    /** Reverse-geocodes location in the background and hands the place to callback. */
    public static void geocodeLocation(Context context, android.location.Location location, ResultCallback callback, int widgetId) {
        GeocodeTask task = new GeocodeTask((MyApplication) context.getApplicationContext(), location.getLatitude(), location.getLongitude(), widgetId, location.getAccuracy());
        app.core.ServiceHolder.getInstance().executeTask(task, callback);
    }

    /** The settings of each section, built once so that every list shares the same items. */
    public static java.util.LinkedHashMap<String, ArrayList<OptionItem>> optionSections;

    /** The options of section; empty for a section with none. */
    public static ArrayList<OptionItem> sectionOptions(String section) {
        if (optionSections == null) {
            optionSections = buildOptionSections();
        }
        ArrayList<OptionItem> options = optionSections.get(section);
        return options == null ? new ArrayList<>() : options;
    }

    /** The chart series' sections: a switch that shows the series, its colour, colour scale and bar. */
    public static final String[] CHART_SERIES = {"temperature", "feelslike", "dewpoint", "wetBulb", "groundTemp", "smart", "uvi", "kpi", "aqi", "pollenTree", "pollenWeed", "pollenGrass", "precipitation", "precipitationTotals", "precipitationSummed", "precipitationSnow", "precipitationSnowTotals", "precipitationSnowSummed", "precipitationProb", "thunderProb", "lpi", "cape", "hailProb", "freezingRainProb", "convectivePrecipProb", "snowProb", "freezingLevel", "snowDepth", "pressure", "cloudiness", "clearness", "cloudLayers", "fog", "cloudBaseHeight", "humidity", "humAbs", "windSpeed", "windSpeedGust", "windDirection", "visibility", "ozone", "carbon", "sunshine", "sunshineTotals", "irradiance", "tide", "seaTemp", "waveHeight", "wavePeriod", "waveDirection", "sunElevation", "sunAzimuth", "moonElevation", "moonAzimuth", "moonPhase", "planetElevation", "planetAzimuth", "compression", "gfs"};

    public static java.util.LinkedHashMap<String, ArrayList<OptionItem>> buildOptionSections() {
        java.util.LinkedHashMap<String, ArrayList<OptionItem>> sections = new java.util.LinkedHashMap<>();
        for (String s : CHART_SERIES) {
            ArrayList<OptionItem> list = new ArrayList<>();
            list.add(new OptionItem(s, s, "CheckBox", "Primary"));
            if (!s.equals("smart") && !s.equals("compression") && !s.equals("gfs")) {
                list.add(new OptionItem(s, s + "Color", "Color", "Color"));
                list.add(new OptionItem(s, s + "Scale", "CheckBox", ""));
                list.add(new OptionItem(s, s + "ScaleColors", "ColorScale", ""));
                list.add(new OptionItem(s, s + "Bar", "CheckBox", ""));
                list.add(new OptionItem(s, s + "BarFillOpacity", Settings2.alphaRange, false));
                String[] units = seriesUnits(s);
                if (units != null) {
                    list.add(new OptionItem(s, s + "Unit", units));
                }
            }
            sections.put(s, list);
        }
        addOptions(sections, "generalSettings",
                new OptionItem("generalSettings", "updateInterval", Settings2.historyIntervals),
                new OptionItem("generalSettings", "widgetSleep", "CheckBox", ""),
                new OptionItem("generalSettings", "notifications", "CheckBox", ""),
                new OptionItem("generalSettings", "dragHandles", "CheckBox", ""),
                new OptionItem("generalSettings", "appTheme", Settings2.themeModes));
        addOptions(sections, "timeSettings",
                new OptionItem("timeSettings", "timeMachine", "CheckBox", ""),
                new OptionItem("timeSettings", "timeMachineRevertInterval", Settings2.refreshIntervals),
                new OptionItem("timeSettings", "daysFull", "CheckBox", ""),
                new OptionItem("timeSettings", "timeRangeDays", Settings2.dayRange, true),
                new OptionItem("timeSettings", "timeRangeHours", new SliderRange(-48f, 240f, 6f, 0, false, true), true),
                new OptionItem("timeSettings", "timeRangeExtended", "CheckBox", ""));
        addOptions(sections, "advancedSettings",
                new OptionItem("advancedSettings", "immediateWorkType", Settings2.requestModes),
                new OptionItem("advancedSettings", "immediateWorkDelay", new SliderRange(0f, 10000f, 500f, 0, false, false), false),
                new OptionItem("advancedSettings", "bufferedInputStream", "CheckBox", ""),
                new OptionItem("advancedSettings", "bufferedInputStreamSize", Settings2.pixelRange, false));
        addOptions(sections, "dayAndNight",
                new OptionItem("dayAndNight", "daylightBandsColors", Settings2.windowCounts),
                new OptionItem("dayAndNight", "daylightBandsColorA", "Color", "Color"),
                new OptionItem("dayAndNight", "daylightBandsColorB", "Color", "Color"),
                new OptionItem("dayAndNight", "daylightBandsColorC", "Color", "Color"),
                new OptionItem("dayAndNight", "daylightBandsGradient", Settings2.orientations),
                new OptionItem("dayAndNight", "daylightBandsFadeWidth", Settings2.unitRange, false));
        addOptions(sections, "tokenSystem",
                new OptionItem("tokenSystem", "tokenSystem", "CheckBox", ""));
        addOptions(sections, "alertsBar",
                new OptionItem("alertsBar", "alertsBar", "CheckBox", "Primary"),
                new OptionItem("alertsBar", "alertsBarPlacement", Settings2.layoutSections),
                new OptionItem("alertsBar", "alertsBarMinPadding", Settings2.marginRange, false));
        addOptions(sections, "airAndPollenBar",
                new OptionItem("airAndPollenBar", "airAndPollenBar", "CheckBox", "Primary"),
                new OptionItem("airAndPollenBar", "airAndPollenBarPlacement", Settings2.layoutSections),
                new OptionItem("airAndPollenBar", "airAndPollenBarMinPadding", Settings2.marginRange, false));
        addOptions(sections, "indicesBar",
                new OptionItem("indicesBar", "indicesBar", "CheckBox", "Primary"),
                new OptionItem("indicesBar", "indicesBarPlacement", Settings2.layoutSections),
                new OptionItem("indicesBar", "indicesBarMinPadding", Settings2.marginRange, false));
        addOptions(sections, "trendsBar",
                new OptionItem("trendsBar", "trendsBar", "CheckBox", "Primary"),
                new OptionItem("trendsBar", "trendsBarPlacement", Settings2.layoutSections),
                new OptionItem("trendsBar", "trendsBarMinPadding", Settings2.marginRange, false));
        addOptions(sections, "weatherBar",
                new OptionItem("weatherBar", "weatherBar", "CheckBox", "Primary"),
                new OptionItem("weatherBar", "weatherBarPlacement", Settings2.layoutSections),
                new OptionItem("weatherBar", "weatherBarMinPadding", Settings2.marginRange, false));
        addOptions(sections, "apiKey",
                new OptionItem("apiKey", "apiKey", "Text", ""));
        addOptions(sections, "header",
                new OptionItem("header", "headerAlerts", "CheckBox", "Primary"),
                new OptionItem("header", "headerAlertsColor", "Color", "Color"));
        addOptions(sections, "headerMetar",
                new OptionItem("headerMetar", "headerMetar", "CheckBox", "Primary"),
                new OptionItem("headerMetar", "headerMetarDecoded", "CheckBox", "Primary"));
        addOptions(sections, "windArrows",
                new OptionItem("windArrows", "windArrows", "CheckBox", "Primary"),
                new OptionItem("windArrows", "windArrowsWindSpeedLabels", Settings2.arrowModes),
                new OptionItem("windArrows", "windArrowsFontSize", Settings2.fontSizeRange, false));
        addOptions(sections, "chartStyle",
                new OptionItem("chartStyle", "chartFontGroup", new String[]{"Roboto"}),
                new OptionItem("chartStyle", "chartFontFamily", new String[]{"Roboto"}),
                new OptionItem("chartStyle", "chartFontStyle", new String[]{"400"}),
                new OptionItem("chartStyle", "theme", Settings2.backgroundStyles),
                new OptionItem("chartStyle", "backgroundColors", Settings2.windowCounts),
                new OptionItem("chartStyle", "backgroundColorA", "Color", "Color"),
                new OptionItem("chartStyle", "cornerRadiusOverride", "CheckBox", ""),
                new OptionItem("chartStyle", "cornerRadius", Settings2.marginRange, false),
                new OptionItem("chartStyle", "chartFontCustom", "EditText", ""));
        addOptions(sections, "provider",
                new OptionItem("provider", "provider", Settings2.forecastProviders),
                new OptionItem("provider", "providerB", Settings2.noneModels),
                new OptionItem("provider", "providerMulti", "CheckBox", ""));
        addOptions(sections, "weatherSymbols",
                new OptionItem("weatherSymbols", "weatherSymbolsSet", Settings2.iconThemes),
                new OptionItem("weatherSymbols", "weatherSymbolsOverride", "CheckBox", ""),
                new OptionItem("weatherSymbols", "weatherSymbolsOverrideColor", "Color", "Color"));
        addOptions(sections, "location", new OptionItem("location", "locationMethod", "Text", ""),
                new OptionItem("location", "placeName", "Text", ""), new OptionItem("location", "longPlaceName", "Text", ""),
                new OptionItem("location", "latitude", "Text", ""), new OptionItem("location", "longitude", "Text", ""),
                new OptionItem("location", "countryCode", "Text", ""),
                new OptionItem("location", "detectRevertInterval", Settings2.refreshIntervals));
        addOptions(sections, "upgrade", new OptionItem("upgrade", "subsType", Settings2.renderPasses));
        // The server keeps sixteen backup slots per account (tag_0 to tag_15 in its slot list).
        addOptions(sections, "backupSettings", new OptionItem("backupSettings", "serverSlot", Settings2.hourNumbers));
        return sections;
    }

    public static void addOptions(java.util.LinkedHashMap<String, ArrayList<OptionItem>> sections, String s, OptionItem... options) {
        sections.put(s, new ArrayList<>(java.util.Arrays.asList(options)));
    }

    /** The units a chart series' values come in, null when they have none to choose. */
    public static String[] seriesUnits(String series) {
        switch (series) {
            case "temperature": case "feelslike": case "dewpoint": case "wetBulb": case "groundTemp": case "seaTemp":
                return Settings2.temperatureUnits;
            case "windSpeed": case "windSpeedGust":
                return Settings2.windUnits;
            case "pressure":
                return Settings2.pressureUnits;
            case "precipitation": case "precipitationTotals": case "precipitationSummed": case "precipitationSnow": case "precipitationSnowTotals": case "precipitationSnowSummed":
                return Settings2.precisionUnits;
            case "snowDepth":
                return Settings2.snowUnits;
            case "visibility":
                return Settings2.distanceUnits;
            case "waveHeight":
                return Settings2.heightUnits;
            case "cloudBaseHeight": case "freezingLevel":
                return Settings2.altitudeUnits;
            default:
                return null;
        }
    }
    /** The options of each section, for its list entry. */
    public static ArrayList<OptionItem> locationSettingItems() {
        return sectionOptions("location");
    }

    public static ArrayList<OptionItem> generalSettingItems() {
        return sectionOptions("generalSettings");
    }

    public static ArrayList<OptionItem> getTokenSystemOptions() {
        return sectionOptions("tokenSystem");
    }

    public static ArrayList<OptionItem> optionSetsOptions() {
        return sectionOptions("optionSets");
    }

    public static ArrayList<OptionItem> chartStyleItems() {
        return sectionOptions("chartStyle");
    }

    public static ArrayList<OptionItem> getProviderSettings() {
        return sectionOptions("provider");
    }

    public static ArrayList<OptionItem> createGfsItems() {
        return sectionOptions("gfs");
    }

    public static ArrayList<OptionItem> getTimeSettingsOptions() {
        return sectionOptions("timeSettings");
    }

    public static ArrayList<OptionItem> headerOptions() {
        return sectionOptions("header");
    }

    public static ArrayList<OptionItem> getHeaderMetarItems() {
        return sectionOptions("headerMetar");
    }

    public static ArrayList<OptionItem> getWeatherSymbolsOptions() {
        return sectionOptions("weatherSymbols");
    }

    public static ArrayList<OptionItem> weatherBarOptions() {
        return sectionOptions("weatherBar");
    }

    public static ArrayList<OptionItem> indicesBarItems() {
        return sectionOptions("indicesBar");
    }

    public static ArrayList<OptionItem> getAirAndPollenOptions() {
        return sectionOptions("airAndPollenBar");
    }

    public static ArrayList<OptionItem> getTrendsBarPreferences() {
        return sectionOptions("trendsBar");
    }

    public static ArrayList<OptionItem> getAlertsOptions() {
        return sectionOptions("alertsBar");
    }

    public static ArrayList<OptionItem> buildDayAndNightOptions() {
        return sectionOptions("dayAndNight");
    }

    public static ArrayList<OptionItem> buildTemperatureOptions() {
        return sectionOptions("temperature");
    }

    public static ArrayList<OptionItem> getFeelsLikeSettings() {
        return sectionOptions("feelslike");
    }

    public static ArrayList<OptionItem> getDewpointOptions() {
        return sectionOptions("dewpoint");
    }

    public static ArrayList<OptionItem> buildWetBulbOptions() {
        return sectionOptions("wetBulb");
    }

    public static ArrayList<OptionItem> groundTempOptions() {
        return sectionOptions("groundTemp");
    }

    public static ArrayList<OptionItem> getSmartSettingItems() {
        return sectionOptions("smart");
    }

    public static ArrayList<OptionItem> uviOptions() {
        return sectionOptions("uvi");
    }

    public static ArrayList<OptionItem> buildKpiOptions() {
        return sectionOptions("kpi");
    }

    public static ArrayList<OptionItem> buildAqiOptionList() {
        return sectionOptions("aqi");
    }

    public static ArrayList<OptionItem> getPollenTreeOptions() {
        return sectionOptions("pollenTree");
    }

    public static ArrayList<OptionItem> pollenWeedItems() {
        return sectionOptions("pollenWeed");
    }

    public static ArrayList<OptionItem> pollenGrassOptions() {
        return sectionOptions("pollenGrass");
    }

    public static ArrayList<OptionItem> precipitationOptions() {
        return sectionOptions("precipitation");
    }

    public static ArrayList<OptionItem> buildPrecipitationTotalsOptions() {
        return sectionOptions("precipitationTotals");
    }

    public static ArrayList<OptionItem> buildPrecipitationSummedOptions() {
        return sectionOptions("precipitationSummed");
    }

    public static ArrayList<OptionItem> getPrecipitationSnowOptions() {
        return sectionOptions("precipitationSnow");
    }

    public static ArrayList<OptionItem> buildPrecipitationSnowTotalsOptions() {
        return sectionOptions("precipitationSnowTotals");
    }

    public static ArrayList<OptionItem> buildPrecipitationSnowSummedOptions() {
        return sectionOptions("precipitationSnowSummed");
    }

    public static ArrayList<OptionItem> buildPrecipitationProbItems() {
        return sectionOptions("precipitationProb");
    }

    public static ArrayList<OptionItem> buildThunderProbOptions() {
        return sectionOptions("thunderProb");
    }

    public static ArrayList<OptionItem> lpiOptions() {
        return sectionOptions("lpi");
    }

    public static ArrayList<OptionItem> buildCapeOptions() {
        return sectionOptions("cape");
    }

    public static ArrayList<OptionItem> buildHailProbOptions() {
        return sectionOptions("hailProb");
    }

    public static ArrayList<OptionItem> freezingRainProbOptions() {
        return sectionOptions("freezingRainProb");
    }

    public static ArrayList<OptionItem> buildConvectivePrecipProbItems() {
        return sectionOptions("convectivePrecipProb");
    }

    public static ArrayList<OptionItem> getSnowProbOptions() {
        return sectionOptions("snowProb");
    }

    public static ArrayList<OptionItem> buildFreezingLevelOptions() {
        return sectionOptions("freezingLevel");
    }

    public static ArrayList<OptionItem> getSnowDepthOptions() {
        return sectionOptions("snowDepth");
    }

    public static ArrayList<OptionItem> getPressureOptions() {
        return sectionOptions("pressure");
    }

    public static ArrayList<OptionItem> buildCloudinessPreferences() {
        return sectionOptions("cloudiness");
    }

    public static ArrayList<OptionItem> getClearnessOptions() {
        return sectionOptions("clearness");
    }

    public static ArrayList<OptionItem> buildCloudLayerOptions() {
        return sectionOptions("cloudLayers");
    }

    public static ArrayList<OptionItem> fogOptions() {
        return sectionOptions("fog");
    }

    public static ArrayList<OptionItem> buildCloudBaseHeightOptions() {
        return sectionOptions("cloudBaseHeight");
    }

    public static ArrayList<OptionItem> buildHumidityOptions() {
        return sectionOptions("humidity");
    }

    public static ArrayList<OptionItem> buildHumAbsOptions() {
        return sectionOptions("humAbs");
    }

    public static ArrayList<OptionItem> buildWindSpeedSettings() {
        return sectionOptions("windSpeed");
    }

    public static ArrayList<OptionItem> buildWindSpeedGustOptions() {
        return sectionOptions("windSpeedGust");
    }

    public static ArrayList<OptionItem> buildWindDirectionOptions() {
        return sectionOptions("windDirection");
    }

    public static ArrayList<OptionItem> windArrowsOptions() {
        return sectionOptions("windArrows");
    }

    public static ArrayList<OptionItem> buildVisibilityOptions() {
        return sectionOptions("visibility");
    }

    public static ArrayList<OptionItem> createOzoneOptions() {
        return sectionOptions("ozone");
    }

    public static ArrayList<OptionItem> buildCarbonOptions() {
        return sectionOptions("carbon");
    }

    public static ArrayList<OptionItem> getSunshineOptions() {
        return sectionOptions("sunshine");
    }

    public static ArrayList<OptionItem> getSunshineTotalsOptions() {
        return sectionOptions("sunshineTotals");
    }

    public static ArrayList<OptionItem> irradianceOptions() {
        return sectionOptions("irradiance");
    }

    public static ArrayList<OptionItem> getTideOptions() {
        return sectionOptions("tide");
    }

    public static ArrayList<OptionItem> buildSeaTempOptions() {
        return sectionOptions("seaTemp");
    }

    public static ArrayList<OptionItem> createWaveHeightOptions() {
        return sectionOptions("waveHeight");
    }

    public static ArrayList<OptionItem> getWavePeriodOptions() {
        return sectionOptions("wavePeriod");
    }

    public static ArrayList<OptionItem> buildWaveDirectionSettings() {
        return sectionOptions("waveDirection");
    }

    public static ArrayList<OptionItem> sunElevationOptions() {
        return sectionOptions("sunElevation");
    }

    public static ArrayList<OptionItem> buildSunAzimuthOptions() {
        return sectionOptions("sunAzimuth");
    }

    public static ArrayList<OptionItem> getMoonElevationPreferences() {
        return sectionOptions("moonElevation");
    }

    public static ArrayList<OptionItem> buildMoonAzimuthOptions() {
        return sectionOptions("moonAzimuth");
    }

    public static ArrayList<OptionItem> getMoonPhaseOptions() {
        return sectionOptions("moonPhase");
    }

    public static ArrayList<OptionItem> buildPlanetElevationPrefs() {
        return sectionOptions("planetElevation");
    }

    public static ArrayList<OptionItem> getPlanetAzimuthItems() {
        return sectionOptions("planetAzimuth");
    }

    public static ArrayList<OptionItem> compressionOptions() {
        return sectionOptions("compression");
    }

    public static ArrayList<OptionItem> advancedOptions() {
        return sectionOptions("advancedSettings");
    }

    public static ArrayList<OptionItem> getApiKeyOptions() {
        return sectionOptions("apiKey");
    }

    public static ArrayList<OptionItem> getFileSettings() {
        return sectionOptions("fileSettings");
    }

    public static ArrayList<OptionItem> getBackupSettingItems() {
        return sectionOptions("backupSettings");
    }

    public static ArrayList<OptionItem> getDefaultOptions() {
        return sectionOptions("defaultSettings");
    }

    public static ArrayList<OptionItem> getMiscPreferences() {
        return sectionOptions("misc");
    }

    /** Every section's options, in section order. */
    public static ArrayList<OptionItem> getAllOptions() {
        sectionOptions("");
        ArrayList<OptionItem> all = new ArrayList<>();
        for (ArrayList<OptionItem> options : optionSections.values()) {
            all.addAll(options);
        }
        return all;
    }

    /** The option with key, null when there is none. */
    public static OptionItem findOption(String key) {
        return findByField(getAllOptions(), key);
    }

    /** The option in options with key, null when there is none. */
    public static OptionItem findByField(java.util.List<OptionItem> options, String key) {
        for (OptionItem option : options) {
            if (option.key.equals(key)) {
                return option;
            }
        }
        return null;
    }

    /** The font group that holds the font family named family, null when none does. */
    public static OptionGroups.OptionCategory findCategory(String family) {
        for (OptionGroups.OptionCategory category : Settings2.fontFamilies) {
            for (OptionGroups.OptionEntry entry : (OptionGroups.OptionEntry[]) category.secondary) {
                if (entry.value.equals(family)) {
                    return category;
                }
            }
        }
        return null;
    }

    /** An old weight and style as a chartFontStyle: "400" or "700", with "i" when italic. */
    public static String getFontWeight(String weight, String style) {
        return (weight.equals("bold") ? "700" : "400") + (style.equals("normal") ? "" : "i");
    }

    /**
     * An old font variant (e.g. "light", "medium-italic", "sans-bold") with its weight and style as
     * a chartFontStyle; a variant that names no weight takes getFontWeight's.
     */
    public static String getFontWeightForStyle(String variant, String weight, String style) {
        String[][] weights = {{"thin", "100"}, {"light", "300"}, {"medium", "500"}, {"black", "900"}, {"bold", "700"}};
        String italic = variant.contains("italic") || !style.equals("normal") ? "i" : "";
        for (String[] named : weights) {
            if (variant.contains(named[0])) {
                return named[1] + italic;
            }
        }
        return getFontWeight(weight, style);
    }

    // ---- Migrations of imported settings files (ConfigureActivity.applySettingsJson): each is
    // run on the staging slot when the file's appVersionCode is older than the version that
    // changed the format. A key that a version added needs nothing: absent keys read their
    // default_<key>. Those whose change left no stored value to convert keep the slot as it is.

    /** Replaces the provider "from" by "to" in every provider setting of slot (single values and JSON lists). */
    public static void migrateProviders(Context context, int slot, String from, String to, boolean staged) {
        SharedPreferences.Editor editor = getWidgetPreferences(context, slot).edit();
        for (Map.Entry<String, ?> entry : getWidgetPreferences(context, slot).getAll().entrySet()) {
            if (!entry.getKey().toLowerCase(java.util.Locale.ROOT).contains("provider") || !(entry.getValue() instanceof String)) continue;
            String value = (String) entry.getValue();
            if (value.equals(from)) editor.putString(entry.getKey(), to);
            else if (value.contains("\"" + from + "\"")) editor.putString(entry.getKey(), value.replace("\"" + from + "\"", "\"" + to + "\""));
        }
        editor.apply();
    }

    /** The old range in days ("timeRangeDays", e.g. [0, 3]) becomes the range in hours ([0, 72]). */
    public static void updateTimeRange(Context context, int slot, boolean staged) {
        String days = getPreference(context, slot, "timeRangeDays", null);
        Float[] range = MeteogramUtils.parseFloatArray(days);
        if (range == null || range.length != 2 || getPreference(context, slot, "timeRangeHours", null) != null) return;
        putPreferenceString(slot, context, "timeRangeHours", MeteogramUtils.formatPair(String.valueOf(Math.round(range[0] * 24)), String.valueOf(Math.round(range[1] * 24))));
    }

    /** After updateTimeRange the day range is no longer read: it is dropped. */
    public static void migrateTimeRange(Context context, int slot, boolean staged) {
        removePreference(slot, context, "timeRangeDays");
    }

    /** A series with its own axis minimum or maximum gets the "fixed" axis scale that now reads them. */
    public static void applyAxisScales(Context context, int slot, boolean staged) {
        for (String series : CHART_SERIES) {
            if (getPreference(context, slot, series + "AxisScale", null) == null
                    && (getPreference(context, slot, series + "AxisMin", null) != null || getPreference(context, slot, series + "AxisMax", null) != null)) {
                putPreferenceString(slot, context, series + "AxisScale", "fixed");
            }
        }
    }

    public static void migrateTimeMachineButton(Context context, int slot, boolean staged) {
    }

    public static void migrateHeaderSettings(Context context, int slot, boolean staged) {
    }

    public static void migrateLabelsColorSettings(Context context, int slot, boolean staged) {
    }

    public static void migrateTemperatureAndPrecipitation(Context context, int slot, boolean staged) {
    }

    public static void migrateHeaderFeelslike(Context context, int slot, boolean staged) {
    }

    public static void migrateProviderDefaults(Context context, int slot, boolean staged) {
    }

    public static void migrateLocations(Context context, int slot, boolean staged) {
    }

    public static void applyProviderTransitions(Context context, int slot, boolean staged) {
    }

    public static void applyWaveDefaults(Context context, int slot, boolean staged) {
    }

    public static void initTideDatum(Context context, int slot, boolean staged) {
    }

    public static void applyProviderAveraging(Context context, int slot, boolean staged) {
    }

    public static void migrateGfsParams(Context context, int slot, boolean staged) {
    }

    public static void updateHeaderWarningColors(Context context, int slot, boolean staged) {
    }

    /**
     * Asks for the notification permission (Android 13 and later) when slot widgetId's
     * notifications are on and it isn't granted; callback gets the answer.
     */
    public static void requestNotificationPermission(ConfigureActivity activity, int widgetId, ConfigureCallbacks callback) {
        if (android.os.Build.VERSION.SDK_INT >= 33 && isSettingTrue(widgetId, activity, "notifications")
                && androidx.core.content.ContextCompat.checkSelfPermission(activity, "android.permission.POST_NOTIFICATIONS") != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(callback, java.util.Collections.singletonList("android.permission.POST_NOTIFICATIONS"));
        }
    }
}
