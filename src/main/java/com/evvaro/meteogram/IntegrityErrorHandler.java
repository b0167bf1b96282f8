/*
 * Handles an integrity check failure for one of three owners, chosen by kind. A ConfigureActivity
 * owner (0) logs the URL under its widget id, and a Context owner (1) refreshes all widgets with
 * the URL. Any other kind casts the owner to MeteogramWebView, logs the URL, then resolves the
 * detected location again. Each branch casts the owner, so the owner's type must match the kind.
 */
package com.evvaro.meteogram;

import android.content.Context;

import callbacks.WebViewCallback;

import java.util.function.BiConsumer;

// Handles the result of an integrity check
public final class IntegrityErrorHandler implements BiConsumer {
    /**
     * 0 and 1 select their own branches; every other value falls to the web view branch.
     */
    public final int kind;
    public final Object owner;

    public IntegrityErrorHandler(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void accept(Object urlString, Object error) {
        switch (kind) {
            case 0:
                final String url = (String) urlString;
                final Throwable t = (Throwable) error;
                SettingsHelper.logDebugMessage(((ConfigureActivity) owner).activity, ((ConfigureActivity) owner).appWidgetId, "integrity check", null, null, url, true);
                break;
            case 1:
                final String url1 = (String) urlString;
                final Throwable t1 = (Throwable) error;
                MeteogramWidget.refreshAllWidgets((Context) owner, "integrity check", url1);
                break;
            default:
                final String url2 = (String) urlString;
                final Throwable t2 = (Throwable) error;
                SettingsHelper.logDebugMessage(((MeteogramWebView) owner).context, ((MeteogramWebView) owner).appWidgetId, "integrity check", null, null, url2, true);
                // Resolution here runs with the third argument true and no session or widget name,
                // unlike DownloadErrorHandler.
                WebViewCallback callback = new WebViewCallback(((MeteogramWebView) owner), 21);
                MeteogramUtils.resolveDetectedLocation(((MeteogramWebView) owner).context, ((MeteogramWebView) owner).appWidgetId, true, callback, null, null);
                break;
        }
    }
}
