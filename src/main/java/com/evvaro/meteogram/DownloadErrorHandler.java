/*
 * Reacts to a failed download in a widget update session. It logs the URL as an integrity check
 * message under the session's widget id, then starts detected-location resolution again. The
 * request id comes from the pending result holder, and a new SessionCallback is tied to the same
 * session.
 */
package com.evvaro.meteogram;

import android.content.Context;

import updates.SessionCallback;

import java.util.function.BiConsumer;

public final class DownloadErrorHandler implements BiConsumer {
    public final Context context;
    public final WidgetUpdateSession state;
    public final PendingResultHolder callback;


    public DownloadErrorHandler(Context context, WidgetUpdateSession state, PendingResultHolder callback) {
        this.context = context;
        this.state = state;
        this.callback = callback;
    }

    @Override
    public void accept(Object urlString, Object error) {
        final String url = (String) urlString;
        final Throwable t = (Throwable) error;
        WidgetUpdateSession s = this.state;
        Context ctx = this.context;
        SettingsHelper.logDebugMessage(ctx, s.widgetId, "integrity check", null, null, url, true);
        // The same request id goes to both the resolution call and the new SessionCallback, so the
        // retry and its callback refer to one request.
        int requestId = this.callback.requestId;
        // The third argument is false here, while the web view branch of IntegrityErrorHandler
        // passes true.
        MeteogramUtils.resolveDetectedLocation(ctx, requestId, false, new SessionCallback(requestId, s), s, s.widgetName);
    }
}
