/*
 * WebViewClient that watches a page load for either the app's Meteogram screen or a widget render
 * task, and reports failures back to that owner. The first onPageStarted starts a background
 * thread with this client and the view. Main-frame load errors and every attempt to navigate away
 * go through notifyResult. notifyResult sets hasError and posts the message to the owner's view,
 * or finishes the widget request directly when the render task has no view.
 */
package com.evvaro.meteogram;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tasks.Envelope;

public final class MeteogramWebViewClient extends WebViewClient {
    public final ContextWrapper context;
    public Meteogram meteogram;
    public WidgetRenderTask widgetHolder;
    public final boolean isFromWidget;
    /**
     * Set by the first page start and never cleared in this class, so each client starts the
     * background thread at most once.
     */
    public boolean pageLoaded;
    public boolean hasError;

    /**
     * App constructor: the Meteogram serves as both the context and the owner, and widgetHolder
     * stays null.
     */
    public MeteogramWebViewClient(Meteogram meteogram) {
        this.isFromWidget = false;
        this.pageLoaded = false;
        this.hasError = false;
        this.context = meteogram;
        this.meteogram = meteogram;
    }

    /**
     * Widget constructor: widgetId is accepted but not stored, and meteogram stays null, so
     * notifyResult relies on isFromWidget being true here.
     */
    public MeteogramWebViewClient(LocaleContextWrapper localeContextWrapper, WidgetRenderTask widgetRenderTask, int widgetId) {
        this.pageLoaded = false;
        this.hasError = false;
        this.isFromWidget = true;
        this.context = localeContextWrapper;
        this.widgetHolder = widgetRenderTask;
    }

    public final void notifyResult(String message) {
        this.hasError = true;
        if (this.isFromWidget) {
            WidgetRenderTask widgetRenderTask = this.widgetHolder;
            WebView webView = (WebView) widgetRenderTask.webView;
            // With no view to post to, the widget request is finished directly and the message is
            // not delivered.
            if (webView == null) {
                SettingsHelper.finishRequest(LocaleContextWrapper.wrapContext(MyApplication.instance), (WidgetUpdateSession) widgetRenderTask.request, true, false);
                return;
            } else {
                webView.post(new StringCallRunnable(widgetRenderTask, message, false));
                return;
            }
        }
        Meteogram meteogram = this.meteogram;
        meteogram.webView.post(new Envelope(14, meteogram, message));
    }

    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        if (this.pageLoaded) {
            return;
        }
        this.pageLoaded = true;
        this.hasError = false;
        new Thread(new Envelope(16, this, webView)).start();
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        Context context = this.context;
        notifyResult(context.getString(R.string.checkLocationWebError) + " (" + context.getString(R.string.checkLocationDetailError) + ")");
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        // Returning true blocks every navigation, and each attempt is reported with a null
        // message.
        notifyResult(null);
        return true;
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        notifyResult(null);
        return true;
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        // Failures of subresources are ignored, and only a failed main document is reported.
        if (!webResourceRequest.isForMainFrame()) {
            return;
        }
        onReceivedError(webView, webResourceError.getErrorCode(), webResourceError.getDescription().toString(), webResourceRequest.getUrl().toString());
    }
}
