/*
 * Clears a widget's text views for the given layout and label, then hides the buttons background
 * resolved for that layout. If hideText is set, it also hides and empties one more text view. All
 * of this goes to a single widget as one partial update.
 */
package com.evvaro.meteogram;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

// Task to update widget UI
public final class WidgetUpdateTask implements Runnable {
    public final Context context;
    public final int widgetId;
    public final int layoutId;
    public final String label;
    /**
     * When true, textViewId is hidden and emptied; when false, that view is left untouched.
     */
    public final boolean hideText;
    public final int textViewId;
    public final AppWidgetManager appWidgetManager;
    public WidgetUpdateTask(Context context, int widgetId, int layoutId, String label, boolean hideText, int textViewId, AppWidgetManager appWidgetManager) {
        this.context = context;
        this.widgetId = widgetId;
        this.layoutId = layoutId;
        this.label = label;
        this.hideText = hideText;
        this.textViewId = textViewId;
        this.appWidgetManager = appWidgetManager;
    }

    @Override
    public void run() {
        RemoteViews updateViews = SettingsHelper.createWidgetViews(context);
        SettingsHelper.clearTextViews(context, updateViews, layoutId, label);
        // The background view id is resolved from the layout, the context and the name
        // widget_buttons_background, not taken as a fixed id.
        updateViews.setViewVisibility(SettingsHelper.getOrientationViewId(layoutId, context, "widget_buttons_background"), View.GONE);
        if (hideText) {
            updateViews.setViewVisibility(textViewId, View.GONE);
            updateViews.setTextViewText(textViewId, "");
        }
        // Only the views changed above are sent; the widget's other views keep their current
        // state.
        appWidgetManager.partiallyUpdateAppWidget(widgetId, updateViews);
    }
}
