/*
 * Exposes callbacks that JavaScript in a WebView can call, for one of two hosts: a
 * WidgetRenderTask that renders a widget, or the Meteogram activity. Each constructor sets only
 * one host, so every method checks which host is non-null and acts for that one. doneLoading turns
 * the page's JSON into WeatherData, then either stores it on the render task and posts a capture
 * step, or refreshes alerts, the menu and a load counter in the activity. Bridge methods run on a
 * WebView background thread, so view work is posted to the WebView or run through runOnUiThread.
 */
package com.evvaro.meteogram;

import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import model.WeatherData;

import org.json.JSONException;
import org.json.JSONObject;

import tasks.Envelope;

import viewtasks.ViewTask;

public final class JsBridge {

    /**
     * Non-null only when the bridge is created for widget rendering; doneLoading and failedLoading
     * then drive the capture or error path.
     */
    public WidgetRenderTask pageHolder;
    /**
     * Non-null only when the bridge is created by the activity.
     */
    public Meteogram meteogram;
    /**
     * Used by isConnected and showToast; when it is null, both do nothing and isConnected returns
     * false.
     */
    public final ContextWrapper context;

    @JavascriptInterface
    public void logMessageInAndroid(final String s) {
    }

    @JavascriptInterface
    public void startedLoading() {
    }

    /**
     * Each key is read on its own, so a missing key leaves only that field unset; invalid JSON
     * leaves every field unset, but the host callbacks still run.
     */
    @JavascriptInterface
    public void doneLoading(final String jsonPayload) {
        final WeatherData holder = new WeatherData();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonPayload);
        } catch (final JSONException e) {
        }
        if (jsonObject != null) {
            try {
                holder.temperature = jsonObject.getString("temperature");
            } catch (final JSONException e) {
            }
            try {
                holder.header = jsonObject.getString("header");
            } catch (final JSONException e) {
            }
            try {
                // location and message arrive URL-encoded and are decoded before they are stored.
                holder.location = MeteogramUtils.urlDecode(jsonObject.getString("location"));
            } catch (final JSONException e) {
            }
            try {
                holder.alerts = jsonObject.getString("alerts");
            } catch (final JSONException e) {
            }
            try {
                holder.payload = MeteogramUtils.urlDecode(jsonObject.getString("message"));
            } catch (final JSONException e) {
            }
        }
        holder.toString();
        final WidgetRenderTask pageHolder = this.pageHolder;
        if (pageHolder != null) {
            // setAlerts receives the application instance wrapped by LocaleContextWrapper.
            final LocaleContextWrapper wrapContext = LocaleContextWrapper.wrapContext(MyApplication.instance);
            if (pageHolder.webView != null) {
                // The data is stored on the task and the error flag is set before the capture step
                // is posted to the WebView's queue.
                pageHolder.signalBuilder = holder;
                // The return value of setAlerts becomes the task's forceUpdate.
                pageHolder.forceUpdate = MeteogramUtils.setAlerts(wrapContext, pageHolder.widgetId, (String) holder.alerts);
                ((MeteogramWebViewClient) pageHolder.webClient).hasError = true;
                ((WebView) pageHolder.webView).post(new CaptureStep(pageHolder, 0));
            } else {
                // Without a WebView nothing can be captured, so the task reports an error instead.
                pageHolder.showError("null webview in captureWebView");
            }
        }
        final Meteogram meteogram = this.meteogram;
        if (meteogram != null) {
            MeteogramUtils.setAlerts(meteogram.activity, meteogram.appWidgetId, (String) holder.alerts);
            // The alerts menu item is shown when alerts for this widget id exist after the update.
            meteogram.menuItemVisible = SettingsHelper.hasAlerts(meteogram.activity, meteogram.appWidgetId);
            meteogram.invalidateOptionsMenu();
            meteogram.webViewClient.hasError = true;
            // Increments the countForDataUsage preference, which is read as a string defaulting to
            // number_zero; a stored "7" is written back as "8".
            SettingsHelper.putPreferenceString(Integer.MAX_VALUE, meteogram.activity, "countForDataUsage", String.valueOf(Integer.parseInt(SettingsHelper.getStringPreference(meteogram.activity, Integer.MAX_VALUE, "countForDataUsage", R.string.number_zero)) + 1));
            final View toolbar = meteogram.findViewById(R.id.toolbar);
            meteogram.webView.post(new ViewTask(toolbar, 1));
        }
    }

    /**
     * Reports a page load failure, with message s, to whichever host is set.
     */
    @JavascriptInterface
    public void failedLoading(final String s) {
        final WidgetRenderTask pageHolder = this.pageHolder;
        if (pageHolder != null) {
            final View webView = (WebView) pageHolder.webView;
            // If the task has no WebView, the request is finished straight away through
            // finishRequest.
            if (webView == null) {
                final LocaleContextWrapper wrapContext = LocaleContextWrapper.wrapContext(MyApplication.instance);
                final WidgetUpdateSession session = (WidgetUpdateSession) pageHolder.request;
                SettingsHelper.finishRequest(wrapContext, session, true, false);
            } else {
                ((MeteogramWebViewClient) pageHolder.webClient).hasError = true;
                // Otherwise the failure message is posted to the WebView thread in a
                // StringCallRunnable.
                webView.post(new StringCallRunnable(pageHolder, s, true));
            }
        }
        if (this.meteogram != null) {
            final Meteogram meteogram = this.meteogram;
            meteogram.webViewClient.hasError = true;
            // The activity receives the failure message in an Envelope posted to its WebView.
            meteogram.webView.post(new Envelope(14, meteogram, s));
        }
    }

    @JavascriptInterface
    public boolean isConnected() {
        // Returns false without a context; otherwise asks isConnectionAllowed, passing the stored
        // wifiOnly preference.
        return this.context != null && MeteogramUtils.isConnectionAllowed(this.context, SettingsHelper.getStringPreference(this.context, Integer.MAX_VALUE, "wifiOnly", R.string.pref_wifiOnly_defVal), false, false);
    }

    @JavascriptInterface
    public void showToast(final String s) {
        if (this.context != null) {
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(this.context, s, 0).show();
        }
    }

    @JavascriptInterface
    public void showButton() {
        // Only acts in the activity, and only while the showToolbar setting is "false".
        if (this.meteogram != null && SettingsHelper.getStringPreference(this.meteogram.activity, Integer.MAX_VALUE, "showToolbar", R.string.pref_showToolbar_defVal).equals("false")) {
            final Meteogram meteogram = this.meteogram;
            meteogram.webView.post(new ViewTask(meteogram.webView, 12));
        }
    }

    @JavascriptInterface
    public void showMenu() {
        if (this.meteogram != null) {
            // showPopupMenu works on views, so it is run on the UI thread.
            this.meteogram.runOnUiThread(this.meteogram::showPopupMenu);
        }
    }

    @JavascriptInterface
    public void showToolbar() {
        if (this.meteogram != null) {
            // Saves showToolbar as true and restarts the activity with its own intent so that the
            // new setting takes effect.
            SettingsHelper.setWidgetString(this.meteogram.activity, "showToolbar", "true");
            final Intent intent = this.meteogram.getIntent();
            this.meteogram.finish();
            this.meteogram.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void openConfigActivity() {
        if (this.meteogram != null) {
            this.meteogram.startConfigure(null);
        }
    }

    /**
     * Widget render constructor; meteogram stays null.
     */
    public JsBridge(final WidgetRenderTask pageHolder, final LocaleContextWrapper context) {
        this.pageHolder = pageHolder;
        this.context = context;
    }

    /**
     * Activity constructor; the same activity is both the host and the context.
     */
    public JsBridge(final Meteogram meteogram, final Meteogram context) {
        this.meteogram = meteogram;
        this.context = context;
    }
}
