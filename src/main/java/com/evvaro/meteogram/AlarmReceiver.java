/*
 * Schedules and handles per-widget timed broadcasts that rewrite temporary widget settings.
 * createAlarmIntent builds a PendingIntent keyed by the widget ID and an operation name, and
 * hasAlarmIntent rebuilds the same intent to test whether one exists. When the broadcast fires,
 * onReceive reads the widget ID and operation back from the extras, updates the matching
 * preferences through SettingsHelper and requests one refresh. Callers must pass the same
 * operation string to create, check and cancel, because it is both the action and an extra.
 */
package com.evvaro.meteogram;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;

public class AlarmReceiver extends BroadcastReceiver {
    public static PendingIntent createAlarmIntent(int widgetId, Context context, String operation) {
        Context setContext = context.getApplicationContext();
        final int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        Intent alarmIntent = new Intent(setContext, AlarmReceiver.class);
        alarmIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        alarmIntent.putExtra("AlarmReceiver", operation);

        // Restrict the intent to this app's package
        alarmIntent.setPackage(setContext.getPackageName());
        alarmIntent.setAction(operation);

        // The widget ID is the request code. Extras are ignored when matching PendingIntents, but
        // the action is not, so each widget has one PendingIntent per operation, and
        // FLAG_UPDATE_CURRENT overwrites its extras.
        return PendingIntent.getBroadcast(setContext, widgetId, alarmIntent, flags);
    }

    /**
     * Builds an intent that matches createAlarmIntent's in component, package, action and request
     * code. FLAG_NO_CREATE makes getBroadcast return null instead of creating one, so this only
     * reports whether one is pending.
     */
    public static boolean hasAlarmIntent(int widgetId, Context context, String operation) {
        Context checkContext = context.getApplicationContext();
        final int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE;
        Intent alarmIntent = new Intent(checkContext, AlarmReceiver.class);
        alarmIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        alarmIntent.putExtra("AlarmReceiver", operation);

        // Restrict the intent to this app's package
        alarmIntent.setPackage(checkContext.getPackageName());
        alarmIntent.setAction(operation);

        PendingIntent alarm = PendingIntent.getBroadcast(checkContext, widgetId, alarmIntent, flags);

        return(alarm != null);
    }

    /**
     * Clears all three shift preferences, then cancels the ShiftTimer PendingIntent so
     * hasAlarmIntent reports false afterwards. onReceive also calls it when the timer fires.
     */
    public static void cancelShiftTimer(Context context, int widgetId) {
        SettingsHelper.removePreference(widgetId, context, "timeRangeHoursShifted");
        SettingsHelper.removePreference(widgetId, context, "timeRangeDaysShifted");
        SettingsHelper.removePreference(widgetId, context, "timeRangeShifted");

        PendingIntent shiftTimerIntent = createAlarmIntent(widgetId, context, "ShiftTimer");
        shiftTimerIntent.cancel();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        int widgetId = 0;
        String operation = "";
        String screen;
        BaseBundle extras = intent.getExtras();
        if(extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
            operation = extras.getString("AlarmReceiver");
        }

        // getString returns null when the key is absent, and a switch on a null String throws
        // NullPointerException.
        if (operation == null) return;

        switch (operation) {
            case "ShiftTimer":
                cancelShiftTimer(context, widgetId);
                screen = "shift_timer";
                break;
            case "TimePicker":
                SettingsHelper.putPreferenceString(widgetId, context, "timeMachine", "false");
                screen = "time_picker";
                break;
            case "PlacePicker":
                SettingsHelper.putPreferenceString(widgetId, context, "locationMethod", "detect");
                screen = "place_picker";
                break;
            // Unrecognized operations return without a refresh.
            default:
                return;
        }

        // Each recognized operation ends with one refresh of that widget, passed the screen name
        // chosen above.
        SettingsHelper.refreshOneTime(widgetId, context, screen);
    }
}
