package com.evvaro.meteogram;

import android.content.Context;

import java.util.Calendar;

/**
 * A widget's sleep plan: with "widgetSleep" on, no updates run from "stopAtTime" until
 * "resumeAtTime" (both "HH:mm", the period may span midnight). The plan tells whether the widget
 * sleeps now, and whether a run due delayMillis from now falls in a sleep period and must be moved:
 * while the widget is still awake, to the stop time for a last run under the trigger "stop"; while
 * it sleeps, to the sleep's end under the trigger "resume".
 */
public final class RetryPlan {
    public final boolean isSleeping;
    public final long sleepEnd;
    public final boolean shouldDelay;
    public long timeToPause;
    public final String triggerType;
    private final long pauseUntil;

    public RetryPlan(Context context, int appWidgetId, long delayMillis) {
        long now = System.currentTimeMillis();
        long end = 0L;
        long wake = 0L;
        if (SettingsHelper.isSettingTrue(appWidgetId, context, "widgetSleep")) {
            String stopAt = SettingsHelper.getStringPreference(context, appWidgetId, "stopAtTime", R.string.default_stopAtTime);
            String resumeAt = SettingsHelper.getStringPreference(context, appWidgetId, "resumeAtTime", R.string.default_resumeAtTime);
            end = sleepEnd(now, stopAt, resumeAt);
            wake = sleepEnd(now + delayMillis, stopAt, resumeAt);
            if (end == 0L && wake != 0L) wake = nextStop(now, stopAt);
        }
        this.triggerType = end == 0L && wake != 0L ? "stop" : "resume";
        this.isSleeping = end != 0L;
        this.sleepEnd = end;
        this.shouldDelay = wake != 0L;
        this.pauseUntil = wake;
        this.timeToPause = wake - now;
    }

    /** Measures the wait until the planned time (the stop or the sleep's end) again from the current time. */
    public void reset() {
        timeToPause = Math.max(0L, pauseUntil - System.currentTimeMillis());
    }

    /** The end of the sleep period that time falls in, 0 when time is outside every one. */
    public static long sleepEnd(long time, String stopAt, String resumeAt) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(time);
        Calendar stop = timeOfDay(at, stopAt);
        Calendar resume = timeOfDay(at, resumeAt);
        if (stop.before(resume)) {
            return !at.before(stop) && at.before(resume) ? resume.getTimeInMillis() : 0L;
        }
        if (at.before(resume)) return resume.getTimeInMillis();
        if (!at.before(stop)) {
            resume.add(Calendar.DATE, 1);
            return resume.getTimeInMillis();
        }
        return 0L;
    }

    /** The first stop time after time. */
    private static long nextStop(long time, String stopAt) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(time);
        Calendar stop = timeOfDay(at, stopAt);
        if (!stop.after(at)) stop.add(Calendar.DATE, 1);
        return stop.getTimeInMillis();
    }

    private static Calendar timeOfDay(Calendar day, String hoursMinutes) {
        String[] parts = hoursMinutes.split(":");
        Calendar calendar = (Calendar) day.clone();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
