/*
 * Wraps one widget message send as a Runnable so it can be posted or scheduled for later. The
 * constructor captures the context, widget manager, layout data and identifiers, and run passes
 * them unchanged to SettingsHelper.sendMessage with code 0 and an empty message string.
 */
package com.evvaro.meteogram;

import android.appwidget.AppWidgetManager;
import android.content.Context;

public final class WidgetUpdateRunnable implements Runnable {
   public final Context context;
   public final String widgetName;
   public final int appWidgetId;
   public final AppWidgetManager appWidgetManager;
   public final WidgetLayout widgetData;
   public final String widgetTag;

   public WidgetUpdateRunnable(Context context, String widgetName, int appWidgetId, AppWidgetManager appWidgetManager, WidgetLayout widgetData, String widgetTag) {
      this.context = context;
      this.widgetName = widgetName;
      this.appWidgetId = appWidgetId;
      this.appWidgetManager = appWidgetManager;
      this.widgetData = widgetData;
      this.widgetTag = widgetTag;
   }

   /**
    * Runs on whatever thread or handler it is posted to.
    */
   @Override
   public final void run() {
      SettingsHelper.sendMessage(this.context, this.widgetName, this.appWidgetId, this.appWidgetManager, 0, "", this.widgetData, this.widgetTag);
   }
}
