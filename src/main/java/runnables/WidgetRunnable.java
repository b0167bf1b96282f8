package runnables;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.evvaro.meteogram.R;
import com.evvaro.meteogram.SettingsHelper;

/**
 * A delayed widget step. Kind 2 ends the window that a first click opens: the canvas that takes
 * the first click is shown again over the widget's buttons.
 */
public final class WidgetRunnable implements Runnable {
    public final int widgetId;
    public final int kind;
    public final Context context;

    public WidgetRunnable(int widgetId, int kind, Context context) {
        this.widgetId = widgetId;
        this.kind = kind;
        this.context = context;
    }

    @Override
    public void run() {
        if (kind == 2) {
            RemoteViews views = SettingsHelper.createWidgetViews(context);
            views.setViewVisibility(R.id.weather_canvas, View.VISIBLE);
            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetId, views);
        }
    }
}
