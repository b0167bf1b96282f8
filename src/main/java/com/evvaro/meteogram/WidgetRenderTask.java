/*
 * Renders a widget image by loading a page in an off-screen WebView, then publishes or reports the
 * outcome. onValue builds the page URL from urlPrefix and creates the WebView with a client and a
 * JavaScript bridge that both hold this task. It then attaches the WebView to a zero-sized overlay
 * window. onBitmapReady rotates and saves the image and updates the widget, notification and usage
 * counters; showError and showStatus handle failures. onBitmapReady and showStatus call
 * destroyWebView before SettingsHelper.finishRequest, and the Object-typed fields are cast to
 * their real types at each use.
 */
package com.evvaro.meteogram;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import model.WeatherData;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Pattern;

public final class WidgetRenderTask implements ResultCallback {
    public int widgetId;
    public final Serializable baseUrl;
    public final Object urlPrefix;
    public Object webView;
    public final Object request;
    public Object webClient;
    public Object container;
    public Object signalBuilder;
    public boolean forceUpdate;
    /**
     * The no-argument form fills every Object field with an empty collection or Bundle, marks the
     * widget id as -1 and uses the 60-second timeout.
     */
    public WidgetRenderTask() {
        this.webView = new HashSet<>();
        this.webClient = new Bundle();
        this.container = new HashMap<>();
        this.baseUrl = new HashSet<>();
        this.urlPrefix = new Bundle();
        this.request = new HashSet<>();
        this.signalBuilder = new ArrayList<>();
        this.widgetId = -1;
        this.timeoutMillis = TIME_OUT_MILLIS;
    }
    public int timeoutMillis;
    private static final int TIME_OUT_MILLIS = 60000;


    /**
     * The container is emptied before it is removed from the WindowManager, and only then is the
     * WebView destroyed. Nothing happens when webView is null, and because the fields are nulled,
     * a second call does nothing.
     */
    public void destroyWebView() {
        // Detach and drop the off-screen WebView
        Context context = LocaleContextWrapper.wrapContext(MyApplication.instance);

        if (webView != null) {
            if (container != null) {
                ((FrameLayout) container).removeAllViews();
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    // The container was added to this window manager in onValue, so it has to be
                    // removed here for the overlay window to go away.
                    wm.removeView((FrameLayout) container);
                }
                container = null;
            }
            if (webView != null) {
                ((WebView) webView).destroy();
                webView = null;
            }
            webClient = null;
        }
    }

    /**
     * Here timeoutMillis is 0 and forceUpdate false; webView, webClient and container stay null
     * until onValue runs, and signalBuilder starts as a new WeatherData that onBitmapReady reads.
     */
    public WidgetRenderTask(int widgetId, String baseUrl, String urlPrefix, WidgetUpdateSession request) {
        this.signalBuilder = new WeatherData();
        this.forceUpdate = false;
        this.timeoutMillis = 0;
        this.widgetId = widgetId;
        this.baseUrl = baseUrl;
        this.urlPrefix = urlPrefix;
        this.request = request;
    }

    public void showError(String error) {
        if (webView == null) {
            // No webView yet, so just finish the request
            Context context = LocaleContextWrapper.wrapContext(MyApplication.instance);
            // With no WebView the request is finished at once, with the third argument true as in
            // onBitmapReady.
            SettingsHelper.finishRequest(context, (WidgetUpdateSession) request, true, false);
        } else {
            // Handle the error on the WebView's thread
            ((WebView)webView).post(new StringCallRunnable(this, error));
        }
    }

    public void showStatus(String refreshing) {
        Context context = LocaleContextWrapper.wrapContext(MyApplication.instance);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        WidgetUpdateSession request =  (WidgetUpdateSession) this.request;
        int widgetId = this.widgetId;

        // Set missedUpdate flags so the update is retried later
        if (!SettingsHelper.isUpdateIntervalDisabled(context, widgetId)) {
            SettingsHelper.putPreferenceString(widgetId, context, "missedUpdateLandscape", "true");
            SettingsHelper.putPreferenceString(widgetId, context, "missedUpdatePortrait", "true");
        }
        MeteogramUtils.isNetworkAllowed(context, widgetId, true);
        MeteogramUtils.isOfflineMode(context, widgetId);
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        SettingsHelper.isUnmeteredNetworkAllowed(context, connectivityManager);
        SettingsHelper.isNetworkConnected(context);

        boolean offlineScheduled;
        // A retry is queued only when offline mode is on and the network is not allowed;
        // offlineScheduled carries that outcome into finishRequest.
        if (MeteogramUtils.isOfflineMode(context, widgetId) && !MeteogramUtils.isNetworkAllowed(context, widgetId, true)) {
            // Schedule a retry with the work manager
            MeteogramWorker.enqueueWithPolicy(context, new PendingResultHolder(widgetId, "offline", 0L,  null), true,false, true);
            offlineScheduled = true;
        } else {
            offlineScheduled = false;
        }
        WidgetLayout widgetLayout = request.widgetRenderer;
        boolean hasSavedFile = SettingsHelper.hasSavedFile(context, widgetId, widgetLayout);
        String message;
        // A null or empty text falls back to the generic refreshing string.
        if (refreshing != null && !refreshing.isEmpty()) {
            message = refreshing;
        } else {
            message = context.getString(R.string.update_status_refreshing);
        }

        String noData;
        // The no-data line is added only when no image has been saved for this widget and layout,
        // so an existing picture is not labelled as missing.
        if (!hasSavedFile) {
            noData = context.getString(R.string.update_status_no_data);
        } else {
            noData = "";
        }
        // Show the status on the widget for 2.5 seconds
        SettingsHelper.sendMessage(context, message, this.widgetId, appWidgetManager, 2500, noData, widgetLayout, request.widgetName);
        // Clean up the webview
        destroyWebView();
        // And allow others to use it
        SettingsHelper.finishRequest(context, request, offlineScheduled, false);
    }

    public void onBitmapReady(Bitmap bitmap) {
        LocaleContextWrapper context = LocaleContextWrapper.wrapContext(MyApplication.instance);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // We have no error so rotate the image if it needs it then copy it into the widget
        WidgetUpdateSession request = (WidgetUpdateSession) this.request;
        // The rotation is stored as text; for "90" the matrix turns the image a quarter turn and
        // createBitmap returns a copy with width and height swapped, after which the source is
        // recycled.
        float rotation = Float.parseFloat((String) request.widgetLoader.rotation);
        Bitmap rotatedBitmap;
        if (rotation != 0.0f) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);

            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
        } else {
            // With no rotation the same bitmap is used, and it is recycled at the end of this
            // method instead.
            rotatedBitmap = bitmap;
        }
        if (rotatedBitmap == null) {
            showError("null rotated bitmap");
            return;
        }

        // Save the bitmap for this widget
        WidgetLayout widgetLayout = request.widgetRenderer;
        boolean saved = SettingsHelper.saveBitmap(context, widgetId, rotatedBitmap, widgetLayout);
        // The request is marked finished whether or not saving succeeded; only a successful save
        // updates the widget image and notification.
        request.markState("finish");
        if (saved) {
            SettingsHelper.updateWidgetImage(context, widgetId, appWidgetManager, (String) this.baseUrl, widgetLayout, this.forceUpdate);
            // The update time is the current clock as hours and minutes, such as 14:05, formatted
            // in the current locale of the wrapped context.
            String updateText = new SimpleDateFormat("HH:mm", LocaleContextWrapper.getCurrentLocale(context)).format(new Date());
            WeatherData sb = (WeatherData) this.signalBuilder;
            NotificationHelper.showWeatherNotification(context, widgetId, (String) sb.temperature, (String) sb.header, (String) sb.location, updateText,request.lastEvent, widgetLayout);
        }
        // Recycled only after saveBitmap and updateWidgetImage have run.
        rotatedBitmap.recycle();
        SettingsHelper.sendMessage(context, (String) ((WeatherData) signalBuilder).payload, widgetId, appWidgetManager, 2500, "", widgetLayout, request.widgetName);
        // Count the update for the usage statistics
        Pattern patt = MeteogramUtils.numberPattern;
        // Both counters are kept as strings under the id Integer.MAX_VALUE rather than this
        // widget's id, and each update adds one, so "41" becomes "42"; a non-numeric value throws
        // NumberFormatException.
        String countForDataUsage = String.valueOf(Integer.parseInt(SettingsHelper.getStringPreference(context, Integer.MAX_VALUE, "countForDataUsage", R.string.default_countForDataUsage))+1);
        SettingsHelper.putPreferenceString(Integer.MAX_VALUE, context, "countForDataUsage", countForDataUsage);
        String updateCount = String.valueOf(Integer.parseInt(SettingsHelper.getStringPreference(context, Integer.MAX_VALUE, "updateCount", R.string.default_updateCount))+1);
        SettingsHelper.putPreferenceString(Integer.MAX_VALUE, context,"updateCount", updateCount);
        // Tidy up the WebView
        destroyWebView();
        // And allow others to use it
        SettingsHelper.finishRequest(context, request, true, false);
    }

    @Override
    public void onValue(Object object) {
        String[] strings = (String[]) object;
        String langCode = strings[0];
        String isPlacemark = strings[1];
        String fileName = strings[2];

        // Only the third string, the file name, is used here; it is appended to urlPrefix with no
        // separator added.
        String fileUrl = (String) urlPrefix + fileName;
        LocaleContextWrapper context = LocaleContextWrapper.wrapContext(MyApplication.instance);
        // Set up an off-screen WebView to render the file
        webView = new WebView(context);
        ((WebView) webView).setBackgroundColor(Color.TRANSPARENT);
        ((WebView) webView).setVerticalScrollBarEnabled(false);
        ((WebView) webView).setHorizontalScrollBarEnabled(false);
        ((WebView) webView).setWebChromeClient(new ConsoleLogChromeClient(0));
        MeteogramWebViewClient client = new MeteogramWebViewClient(context, this, widgetId);
        webClient = client;
        ((WebView) webView).setWebViewClient(client);
        ((WebView) webView).setInitialScale(100);
        WebSettings s = ((WebView) webView).getSettings();
        // When the network may not be used, the WebView reads only from its cache and never
        // fetches.
        if (MeteogramUtils.isNetworkAllowed(context, widgetId, true)) {
            // Use the cache normally when the network may be used
            s.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            s.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
        // JavaScript and DOM storage are on so the page can run scripts, which reach this task
        // through the bridge registered as "Android".
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);

        ((WebView) webView).addJavascriptInterface(new JsBridge(this, context), "Android");

        WindowManager.LayoutParams params;

        // On API 26 and above apps use TYPE_APPLICATION_OVERLAY and the window is neither
        // focusable nor touchable; older releases use TYPE_SYSTEM_OVERLAY and the window is only
        // not touchable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT
            );
        } else {
            params = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT
            );
        }

        // Zero-sized window keeps the WebView invisible
        params.x = 0;
        params.y = 0;
        params.width = 0;
        params.height = 0;

        // The container is created even when no WindowManager is available, and destroyWebView
        // uses it to tear everything down.
        container = new FrameLayout(context);
        ((FrameLayout) container).addView((WebView) webView);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.addView((FrameLayout) container, params);
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        WidgetUpdateSession request = (WidgetUpdateSession) this.request;
        // Posting with no delay queues the update runnable on the UI thread after this setup
        // finishes, handing it the built file URL.
        String widgetName = request.widgetName;
        ((WebView) webView).postDelayed(new WidgetUpdateRunnable2(this, context, appWidgetManager,
                request.widgetRenderer, widgetName,
                fileUrl), 0);
    }
}
