/*
 * Resets a widget's buttons in one partial update. clearButtonViews is given the widget's label
 * colour, then both given views are hidden and the second one's text is emptied.
 */
package com.evvaro.meteogram;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

// Resets the button views to the widget's label colour, hides both
// given views and clears the second one's text.
final class ResetButtonsRunnable implements Runnable {
    final Context context;
    final MeteogramService.WidgetState widgetState;
    final int firstViewId;
    final int secondViewId;
    final AppWidgetManager appWidgetManager;
    final int widgetId;

    ResetButtonsRunnable(Context context, MeteogramService.WidgetState widgetState,
                         int firstViewId, int secondViewId,
                         AppWidgetManager appWidgetManager, int widgetId) {
        this.context = context;
        this.widgetState = widgetState;
        this.firstViewId = firstViewId;
        this.secondViewId = secondViewId;
        this.appWidgetManager = appWidgetManager;
        this.widgetId = widgetId;
    }

    @Override
    public final void run() {
        RemoteViews views = new RemoteViews(context.getPackageName(), widgetState.layoutId);
        // Runs before the visibility changes, because RemoteViews applies its actions in order and
        // the GONE settings below must be the last ones for these two views.
        MeteogramService.clearButtonViews(views, widgetState.info.labelColor);
        views.setViewVisibility(firstViewId, View.GONE);
        views.setViewVisibility(secondViewId, View.GONE);
        // Only the second view's text is cleared, so the first keeps its text while hidden.
        views.setTextViewText(secondViewId, "");
        appWidgetManager.partiallyUpdateAppWidget(widgetId, views);
    }
}
