/*
 * Builds fresh widget RemoteViews, hides the first view and empties its text, and hides a second
 * view. These changes are sent as a partial update to one widget.
 */
package com.evvaro.meteogram;

import android.appwidget.AppWidgetManager;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.RemoteViews;

// Hides and clears widget views
public final class WidgetHideTask implements Runnable {
    public final ContextWrapper context;
    public final int viewId;
    public final int otherViewId;
    public final AppWidgetManager appWidgetManager;
    public final int widgetId;

    public WidgetHideTask(ContextWrapper context, int viewId, int otherViewId, AppWidgetManager appWidgetManager, int widgetId) {
        this.context = context;
        this.viewId = viewId;
        this.otherViewId = otherViewId;
        this.appWidgetManager = appWidgetManager;
        this.widgetId = widgetId;
    }

    @Override
    public void run() {
        RemoteViews updateViews = SettingsHelper.createWidgetViews(context);
        updateViews.setViewVisibility(viewId, View.GONE);
        // The first view must be a text view, since its text is set to empty; otherViewId only has
        // its visibility changed.
        updateViews.setTextViewText(viewId, "");
        updateViews.setViewVisibility(otherViewId, View.GONE);
        // A partial update merges these changes into the widget's current views and does not
        // replace its whole layout.
        appWidgetManager.partiallyUpdateAppWidget(widgetId, updateViews);
    }
}
