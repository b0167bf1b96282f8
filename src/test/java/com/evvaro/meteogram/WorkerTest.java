/*
 * Robolectric tests of MeteogramWorker's scheduling. setUp readies WorkManager and a file
 * provider, adds one widget and sets its debugMode. Each test then queues work, either through
 * MeteogramWorker.enqueueWork or as a hand-built OneTimeWorkRequest. It checks the resulting
 * WorkInfo tags, constraints or states, or text in the widget's debugLog preference. Tests that
 * wait on time move it with advance and poll with await until the expected state or log line shows
 * up.
 */
package com.evvaro.meteogram;

import static com.evvaro.meteogram.WidgetTest.ID;
import static com.evvaro.meteogram.WidgetTest.addWidget;
import static com.evvaro.meteogram.WidgetTest.advance;
import static com.evvaro.meteogram.WidgetTest.await;
import static com.evvaro.meteogram.WidgetTest.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/** MeteogramWorker's rules: names, tags and constraints of its work, and when a run does nothing. */
@RunWith(RobolectricTestRunner.class)
public class WorkerTest {
    Context context;

    @Before
    public void setUp() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        WidgetTest.initWorkManager(context);
        WidgetTest.installFileProvider();
        addWidget(context, ID, true);
        // The tests below look for the worker's messages in debugLog, so debugMode is on for
        // widget ID before any work is queued.
        SettingsHelper.putPreferenceString(ID, context, "debugMode", "true");
    }

    /** Lets the widget's periodic work come due, after millis, and waits for its log line. */
    void runPeriodic(long millis, String expectedLog) throws Exception {
        // The work comes due only once time is moved forward, so await alone would never see the
        // log line.
        advance(millis);
        await(() -> SettingsHelper.getPreference(context, ID, "debugLog", "").contains(expectedLog));
    }

    WorkInfo.State state(UUID work) throws Exception {
        // get() blocks on WorkManager's lookup; callers poll this inside await rather than
        // expecting a finished state at once.
        return WorkManager.getInstance(context).getWorkInfoById(work).get().getState();
    }

    @Test
    public void workCarriesItsTagsConstraintsAndUniqueNames() throws Exception {
        // With wifiOnly set, the tags must include network:unmetered and the constraint must be
        // UNMETERED.
        SettingsHelper.setWidgetString(context, "wifiOnly", "true");
        MeteogramWorker.enqueueWork(context, new PendingResultHolder(ID, "test", null, null));
        // The expected tags fix ID at 7 and the cycle at 1, so this unique name is
        // onetime-7-1-immediate.
        WorkInfo oneTime = unique(context, "onetime-" + ID + "-1-immediate").get(0);
        for (String tag : new String[]{"widget:7", "cycle:1", "name:onetime-7-1-immediate", "type:onetime", "trigger:test",
                "network:unmetered", "version:1913", "reference:1"}) {
            assertTrue(tag, oneTime.getTags().contains(tag));
        }
        assertEquals(NetworkType.UNMETERED, oneTime.getConstraints().getRequiredNetworkType());
        WorkInfo periodic = unique(context, "periodic-" + ID + "-1").get(0);
        // 3600000 ms is 60 minutes, the same period the interval:60 tag names.
        assertEquals(3600000L, periodic.getPeriodicityInfo().getRepeatIntervalMillis());
        assertTrue(periodic.getTags().contains("interval:60"));
    }

    /** The work that the app queues for the widget, with its work data. */
    UUID enqueue(String cycle, int widgetId) {
        // Built by hand so the cycle and widget can take values enqueueWork would not give. In the
        // test below, cycle "0" is behind the widget's cycle 1, and ID + 1 is a widget that was
        // never added.
        Data data = new Data.Builder().putInt("appWidgetId", widgetId).putString("type", "onetime")
                .putString("trigger", "test").putString("cycle", cycle).build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(MeteogramWorker.class).setInputData(data).build();
        WorkManager.getInstance(context).enqueue(request);
        return request.getId();
    }

    @Test
    public void workOfAnEarlierCycleOrForARemovedWidgetEndsWithoutAnUpdate() throws Exception {
        UUID stale = enqueue("0", ID);
        UUID removed = enqueue("1", ID + 1);
        // Both requests must reach a finished state before their states and the log are read.
        await(() -> state(stale).isFinished() && state(removed).isFinished());
        assertEquals(WorkInfo.State.CANCELLED, state(stale));
        assertEquals(WorkInfo.State.CANCELLED, state(removed));
        String log = SettingsHelper.getPreference(context, ID, "debugLog", "");
        // Both runs must log "redundant", and neither may reach an update.
        assertTrue(log, log.contains("redundant") && !log.contains("update"));
    }

    @Test
    public void periodicRunSkipsAFetchWithinTenMinutesOfTheLast() throws Exception {
        // 540000 ms is nine minutes before now, inside the ten-minute window. The advance of
        // 3601000 ms is one second past the 60-minute period, so the periodic run comes due and
        // should log "recent".
        SettingsHelper.putPreferenceString(ID, context, "lastFetchPortrait", String.valueOf(System.currentTimeMillis() - 540000L));
        MeteogramWorker.enqueueWork(context, new PendingResultHolder(ID, "reschedule", null, null));
        runPeriodic(3601000L, "recent");
    }

    @Test
    public void sleepPlanMovesThePeriodicRunToTheResumeTimeAndSleepingRunsDoNothing() throws Exception {
        // Locale.US keeps the HH:mm digits plain whatever the default locale is.
        SimpleDateFormat hoursMinutes = new SimpleDateFormat("HH:mm", Locale.US);
        long now = System.currentTimeMillis();
        SettingsHelper.putPreferenceString(ID, context, "widgetSleep", "true");
        // Stop an hour ago and resume two hours ahead puts now inside the sleep, which
        // plan.isSleeping confirms.
        SettingsHelper.putPreferenceString(ID, context, "stopAtTime", hoursMinutes.format(new Date(now - 3600000L)));
        SettingsHelper.putPreferenceString(ID, context, "resumeAtTime", hoursMinutes.format(new Date(now + 7200000L)));
        SettingsHelper.setWidgetString(context, "rescheduleAroundSleep", "true");
        RetryPlan plan = new RetryPlan(context, ID, 0L);
        assertTrue(plan.isSleeping);

        MeteogramWorker.enqueueWork(context, new PendingResultHolder(ID, "reschedule", null, null));
        WorkInfo periodic = unique(context, "periodic-" + ID + "-1").get(0);
        // A missing tag falls back to "resume:0", so the assertion fails instead of throwing.
        // substring(7) drops the "resume:" prefix, and the time may be off by up to a second.
        String resumeTag = periodic.getTags().stream().filter(tag -> tag.startsWith("resume:")).findFirst().orElse("resume:0");
        assertEquals(plan.sleepEnd, Long.parseLong(resumeTag.substring(7)), 1000L);
        // Moves time to one second past the end of the sleep, when the moved periodic run should
        // log "sleeping".
        runPeriodic(plan.sleepEnd - now + 1000L, "sleeping");
    }

    @Test
    public void sleepPlanMovesARunDueInTheSleepToTheStopTimeWhileAwake() throws Exception {
        SimpleDateFormat hoursMinutes = new SimpleDateFormat("HH:mm", Locale.US);
        // A whole minute, as "stopAtTime" keeps only hours and minutes.
        long stop = (System.currentTimeMillis() + 1800000L) / 60000L * 60000L;
        // Stop is 30 minutes ahead and resume two hours after that. The widget is awake now, but a
        // run 60 minutes ahead would fall inside the sleep.
        SettingsHelper.putPreferenceString(ID, context, "widgetSleep", "true");
        SettingsHelper.putPreferenceString(ID, context, "stopAtTime", hoursMinutes.format(new Date(stop)));
        SettingsHelper.putPreferenceString(ID, context, "resumeAtTime", hoursMinutes.format(new Date(stop + 7200000L)));
        SettingsHelper.setWidgetString(context, "rescheduleAroundSleep", "true");
        MeteogramWorker.enqueueWork(context, new PendingResultHolder(ID, "reschedule", null, null));
        WorkInfo periodic = unique(context, "periodic-" + ID + "-1").get(0);
        String stopTag = periodic.getTags().stream().filter(tag -> tag.startsWith("stop:")).findFirst().orElse("stop:0");
        // substring(5) drops "stop:", and up to a minute's difference is allowed.
        assertEquals(stop, Long.parseLong(stopTag.substring(5)), 60000L);
    }

    @Test
    public void healthCheckReschedulesAWidgetWithoutPeriodicWork() throws Exception {
        // No periodic work exists yet; 31 seconds later the health check should have queued it
        // with trigger missing_work.
        WidgetTest.broadcast(context, AppWidgetManager.ACTION_APPWIDGET_ENABLED, null);
        advance(31000L);
        await(() -> !unique(context, "periodic-" + ID + "-1").isEmpty());
        assertTrue(unique(context, "periodic-" + ID + "-1").get(0).getTags().contains("trigger:missing_work"));
    }
}
