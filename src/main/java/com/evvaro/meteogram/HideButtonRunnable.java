/*
 * Hides a button and its companion text view in one widget by building a fresh RemoteViews for the
 * widget's layout and sending it as a partial update, so the widget's other views keep their
 * current content.
 */
package com.evvaro.meteogram;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

// Hide the given button + text views in the widget's RemoteViews and
// push the partial update to the AppWidgetManager.
final class HideButtonRunnable implements Runnable {
    final Context context;
    final MeteogramService.WidgetState widgetState;
    final int buttonId;
    final int textId;
    final AppWidgetManager appWidgetManager;
    final int widgetId;

    HideButtonRunnable(Context context, MeteogramService.WidgetState widgetState,
                       int buttonId, int textId,
                       AppWidgetManager appWidgetManager, int widgetId) {
        this.context = context;
        this.widgetState = widgetState;
        this.buttonId = buttonId;
        this.textId = textId;
        this.appWidgetManager = appWidgetManager;
        this.widgetId = widgetId;
    }

    @Override
    public final void run() {
        // This RemoteViews holds only the changes set below, and partiallyUpdateAppWidget merges
        // them instead of replacing the whole widget.
        RemoteViews views = new RemoteViews(context.getPackageName(), widgetState.layoutId);
        views.setViewVisibility(buttonId, View.GONE);
        // Empties the button's text as well as hiding it, so an old label is gone if the button is
        // shown again.
        views.setTextViewText(buttonId, "");
        views.setViewVisibility(textId, View.GONE);
        appWidgetManager.partiallyUpdateAppWidget(widgetId, views);
    }
}
