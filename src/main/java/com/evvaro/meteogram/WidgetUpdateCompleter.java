/*
 * Resolver that starts a direct widget update when the CallbackToFutureAdapter future is created.
 * It does not set the completer itself. It wraps the completer in a WidgetUpdateSession together
 * with the work data's pending result, request id and source, type "direct", the layout's
 * orientation and attempt 0. It then logs the update and hands the session to
 * SettingsHelper.updateWidget.
 */
package com.evvaro.meteogram;

import android.content.Context;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;

public final class WidgetUpdateCompleter implements CallbackToFutureAdapter.Resolver<ListenableWorker.Result> {
    public final Context context;
    public final PendingResultHolder workData;
    public final WidgetLayout widgetInfo;
    public final boolean forceUpdate;

    public WidgetUpdateCompleter(Context context, PendingResultHolder workData, WidgetLayout widgetInfo, boolean forceUpdate) {
        this.context = context;
        this.workData = workData;
        this.widgetInfo = widgetInfo;
        this.forceUpdate = forceUpdate;
    }

    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer) {

        WidgetUpdateSession session = new WidgetUpdateSession(context, completer, workData.pendingResult, workData.requestId, workData.source, "direct", widgetInfo.orientation, 0);
        SettingsHelper.logDebugMessage(context, workData.requestId, "direct", workData.source,  widgetInfo.orientation, "update", true);
        SettingsHelper.updateWidget(context, workData, forceUpdate, session);
        // The returned string is only the future's debug label; the work's result comes through
        // the completer.
        return "finished";
    }
}
