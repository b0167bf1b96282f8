/*
 * Handles JobScheduler jobs for widget updates. onStartJob reads the widget id and flags from the
 * job extras, wraps the service and parameters in a StartRequest, and posts
 * MeteogramService.updateAppWidget to a Handler on the current thread.
 */
package com.evvaro.meteogram;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.Handler;
import android.os.PersistableBundle;

// Extends JobService providing the onStartJob for lollipop+.

@TargetApi(21)
public class MeteogramJobService extends JobService {

	MeteogramService.ServerWidgetFetchTask task;

	@Override
	public boolean onStopJob(JobParameters jobParameters){
		if ( task != null ) task.cancel(true);
		// Returning false asks JobScheduler not to reschedule the stopped job.
		return false;
	}

	@Override
	public boolean onStartJob(JobParameters jobParameters) {
		PersistableBundle extras = jobParameters.getExtras();
		final int appWidgetId = extras.getInt("appWidgetId", 0);
		// Only an exact "true" sets a flag, and a missing key gives onlyIfMissed false and
		// doFullUpdate true.
		final boolean onlyIfMissed = extras.getString("onlyIfMissed", "false").equals("true");
		final boolean doFullUpdate = extras.getString("doFullUpdate", "true").equals("true");
		String requestType = extras.getString("trigger", "unknown");

		final Context context = getApplicationContext();

        new StringBuilder("onStartJob appWidgetId: ").append(appWidgetId).append(" (onlyIfMissed = ").append(onlyIfMissed).append(")");
		final MeteogramService.StartRequest startRequest = new MeteogramService.StartRequest(this, appWidgetId, requestType, jobParameters);
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				MeteogramService.updateAppWidget(context, appWidgetId, doFullUpdate, onlyIfMissed, startRequest);
			}
		});
		// Returning true tells JobScheduler the work goes on after onStartJob returns, until
		// jobFinished is called or the system stops the job.
		return true;
	}
}
