/*
 * Runs the render step of a widget update. It moves the session into the update state, which
 * closes the previous state's timing, then sends the widget_update_screen status message for the
 * widget, and finally loads encodedHtml into the render task's WebView.
 */
package com.evvaro.meteogram;

import android.appwidget.AppWidgetManager;
import android.webkit.WebView;

/**
 * Loads the widget's page into the render task's off-screen WebView, on the WebView's thread.
 */
public final class WidgetUpdateRunnable2 implements Runnable {
    public final WidgetRenderTask owner;
    public final LocaleContextWrapper localeContext;
    public final AppWidgetManager appWidgetManager;
    public final WidgetLayout widgetState;
    public final String widgetTag;
    public final String encodedHtml;

    public WidgetUpdateRunnable2(WidgetRenderTask owner, LocaleContextWrapper localeContext, AppWidgetManager appWidgetManager, WidgetLayout widgetState, String widgetTag, String encodedHtml) {
        this.owner = owner;
        this.localeContext = localeContext;
        this.appWidgetManager = appWidgetManager;
        this.widgetState = widgetState;
        this.widgetTag = widgetTag;
        this.encodedHtml = encodedHtml;
    }

    @Override
    public void run() {
        // owner.request must be a WidgetUpdateSession, or this cast throws.
        WidgetUpdateSession session = (WidgetUpdateSession) owner.request;

        // Marking before the load counts the rendering time under update rather than under the
        // previous state.
        session.markState("update");
        SettingsHelper.sendMessage(localeContext, localeContext.getString(R.string.widget_update_screen), owner.widgetId, appWidgetManager, 0, "", widgetState, widgetTag);
        ((WebView) owner.webView).loadUrl(encodedHtml);
    }
}
