package com.evvaro.meteogram

import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Build
import android.text.format.DateUtils
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.app.NotificationCompat
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.WorkerParameters
import com.google.common.util.concurrent.ListenableFuture
import java.util.Arrays
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class MeteogramWorker(appContext: Context, workerParams: WorkerParameters) :
    ListenableWorker(appContext, workerParams) {

    override fun getForegroundInfoAsync(): ListenableFuture<ForegroundInfo> {
        // Before Android 12, WorkManager runs expedited work as a foreground service and asks for
        // this notification. From S on, this future fails instead of supplying one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return CallbackToFutureAdapter.getFuture { completer ->
                completer.setException(IllegalStateException("Foreground info is not provided on this version"))
                "foregroundInfo"
            }
        }
        // The notification goes on a channel named after the package, created here if missing.
        NotificationHelper.createChannel(
            NotificationHelper.lowPriority, applicationContext, applicationContext.packageName,
            applicationContext.getString(R.string.app_name)
        )
        return CallbackToFutureAdapter.getFuture { completer ->
            completer.set(
                ForegroundInfo(
                    id.hashCode(),
                    NotificationCompat.Builder(applicationContext, applicationContext.packageName)
                        .setSmallIcon(applicationContext.applicationInfo.icon)
                        .build()
                )
            )
            "foregroundInfo"
        }
    }

    override fun onStopped() {
        val appWidgetId = inputData.getInt("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID)
    }

    override fun startWork(): ListenableFuture<ListenableWorker.Result> {
        val thisWorkId = id

        val context = this.applicationContext
        val inputData = this.inputData
        val appWidgetId = inputData.getInt("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID)
        var triggerType = inputData.getString("trigger")
        // A request enqueued without a trigger is handled as "unknown".
        if (triggerType == null) triggerType = "unknown"

        return CallbackToFutureAdapter.getFuture(
            WorkStartTask(
                this,
                inputData,
                appWidgetId,
                triggerType,
                context,
                thisWorkId
            )
        )
    }

    companion object {
        @JvmField
        var sequence: Int = 0

        /**
         * Replaces the one-time work request for this widget (unless the trigger is a stop, resume,
         * reschedule or missing_work request) and schedules the periodic work request.
         *
         * @param context         Context
         * @param pendingResultHolder A pending result object holding the Broadcast Receiver goAsync wrapper and metadata
         */
        @JvmStatic
        fun enqueueWork(context: Context, pendingResultHolder: PendingResultHolder) {
            // This name is built before enqueueWithPolicy sets triggerFinished or isImmediate on
            // the holder. It is therefore the base one-time name, and it can differ from the
            // suffixed name the new one-time request gets.
            val uniqueWorkName = buildUniqueName(context, pendingResultHolder, "onetime")
            val appWidgetId = pendingResultHolder.requestId

            val workManager = getWorkManagerOrNull(context)

            // The cancel runs for every trigger, including stop, resume, reschedule and
            // missing_work. Those triggers enqueue no new one-time work, so without this a pending
            // one-time request for the widget would still run.
            if (workManager != null) {
                // Cancels the existing one-time work with the same unique name
                SettingsHelper.cancelWork(
                    context,
                    SettingsHelper.getFilteredList(workManager.getWorkInfosForUniqueWork(uniqueWorkName), null)
                )
            }
            var triggerType = pendingResultHolder.source
            if (triggerType != "stop" && triggerType != "resume" && triggerType != "reschedule" && triggerType != "missing_work") {
                enqueueOneTime(context, pendingResultHolder)
            }

            val periodicWorkManager = getWorkManagerOrNull(context)

            if (periodicWorkManager != null) {
                val widgetUpdateInterval = getUpdateIntervalMillis(context, appWidgetId)
                // A MAX_VALUE interval means no periodic work. The one-time request above may
                // still have been enqueued.
                if (widgetUpdateInterval == java.lang.Long.MAX_VALUE) {
                    // The user doesn't want an automatic update service, so finish the PendingResult
                    pendingResultHolder.finish()
                }
                else {
                    val layout = WidgetLayout(context, appWidgetId)
                    if (layout.invalid) {
                        // Error case, finish without scheduling the next work request
                        pendingResultHolder.finish()
                    }
                    else {
                        val workConstraints = buildConstraints(context, appWidgetId, false)
                        val uniquePeriodicName =
                            buildUniqueName(context, pendingResultHolder, "periodic")

                        // Cancels any failed periodic work requests with the same unique name
                        val cleanupManager = getWorkManagerOrNull(context)
                        if (cleanupManager != null) {
                            val oldInfos = SettingsHelper.getFilteredList(
                                cleanupManager.getWorkInfosForUniqueWork(uniquePeriodicName),
                                null
                            ) as List<WorkInfo>

                            // Only FAILED entries are cancelled. Running or enqueued periodic work
                            // is left for the UPDATE policy to update.
                            for (workInfo in oldInfos) {
                                val state = workInfo.state
                                val workId = workInfo.id

                                if (state == WorkInfo.State.FAILED) {
                                    cleanupManager.cancelWorkById(workId)
                                }
                            }
                        }

                        val jobData = Data.Builder()
                        fillWorkData(
                            context, jobData, pendingResultHolder, layout, uniquePeriodicName,
                            "periodic", workConstraints
                        )
                        jobData.putLong("interval", widgetUpdateInterval)
                        val workData = jobData.build()

                        // This holds milliseconds, not minutes. Example: 3,600,000 / 1000 / 60
                        // gives the tag "interval:60". A week-long interval is tagged with the
                        // lowercased manual label instead.
                        val intervalMinutes = widgetUpdateInterval
                        val intervalString =
                            if (widgetUpdateInterval == DateUtils.WEEK_IN_MILLIS)
                                context.getString(R.string.update_interval_manual).lowercase(Locale.getDefault())
                            else (intervalMinutes / 1000 / 60).toString()

                        val periodicRequest = PeriodicWorkRequest.Builder(
                            MeteogramWorker::class.java,
                            widgetUpdateInterval,
                            TimeUnit.MILLISECONDS
                        )
                        configureWorkRequest(
                            context, periodicRequest, pendingResultHolder, workConstraints,
                            workData, uniquePeriodicName, "periodic"
                        )

                        periodicRequest.addTag("interval:$intervalString")

                        // Example: startTime null and a 30 minute interval give a first run
                        // 1,800,000 ms from now. After stop or resume the start time is used as
                        // is. With no start time it stays 0, so no override is set.
                        var startTimeToChain: Long = pendingResultHolder.startTime ?: 0L
                        var scheduleLimited = false
                        // After a stop or resume the start time is applied without adding the interval
                        if (triggerType == "stop" || triggerType == "resume") {
                            scheduleLimited = true
                        }
                        startTimeToChain += if (scheduleLimited) 0L else widgetUpdateInterval

                        // At zero or below, WorkManager schedules the first period itself.
                        if (startTimeToChain > 0) {
                            val rescheduleAroundSleep =
                                SettingsHelper.getStringPreference(
                                    context,
                                    Int.MAX_VALUE,
                                    "rescheduleAroundSleep",
                                    R.string.default_rescheduleAroundSleep
                                )
                            val rescheduleNeeded =
                                rescheduleAroundSleep == "true"
                            if (rescheduleNeeded) {
                                // When the plan delays, its pause time and trigger replace the
                                // computed delay and trigger. scheduleLimited makes sure the
                                // override gets tagged.
                                val sleepCheck = RetryPlan(context, appWidgetId, startTimeToChain)

                                if (sleepCheck.shouldDelay) {
                                    val orientationString =
                                        MeteogramUtils.getOrientation(context)
                                    SettingsHelper.logDebugMessage(
                                        context, pendingResultHolder.requestId,
                                        "periodic", pendingResultHolder.source,
                                        orientationString,
                                        "sleep_time",
                                        true
                                    )

                                    sleepCheck.reset()
                                    // Use rescheduling time instead
                                    startTimeToChain = sleepCheck.timeToPause
                                    triggerType = sleepCheck.triggerType
                                    scheduleLimited = true
                                }
                            }

                            // Fires at now + startTimeToChain
                            val nextRunTime = System.currentTimeMillis() + startTimeToChain
                            periodicRequest.setNextScheduleTimeOverride(nextRunTime)

                            if (scheduleLimited) {
                                // Example tag: "resume:1700000000000" with the absolute time of
                                // the next run.
                                periodicRequest.addTag(triggerType + ":" + nextRunTime)
                            }
                        }

                        // Use the unique periodic name as an ID for the PeriodicWorkRequest
                        periodicWorkManager.enqueueUniquePeriodicWork(
                            uniquePeriodicName, ExistingPeriodicWorkPolicy.UPDATE,
                            periodicRequest.build()
                        )

                        SettingsHelper.updateWidget(context, appWidgetId, AppWidgetManager.getInstance(context))
                    }
                }
            } else {
                pendingResultHolder.finish()
            }
        }

        /**
         * Creates a one-time work request for this widget, treated as manual when there is no start time.
         *
         * @param context         Context
         * @param pendingResultHolder A pending result object holding the Broadcast Receiver goAsync wrapper and metadata
         */
        @JvmStatic
        fun enqueueOneTime(context: Context, pendingResultHolder: PendingResultHolder) {
            val startTime = pendingResultHolder.startTime
            // A null or zero start time both count as a manual refresh.
            val isManualRefresh = startTime == null || startTime == 0L

            enqueueWithPolicy(context, pendingResultHolder, true, isManualRefresh, false)
        }

        /**
         * Runs an immediate update directly or through a future when the immediate work type asks for it,
         * otherwise enqueues a unique one-time work request.
         *
         * @param context         Context
         * @param pendingResultHolder A pending result object holding the Broadcast Receiver goAsync wrapper and metadata
         * @param forceUpdate     Whether to force an update
         * @param isManual        Whether this is a manual refresh request
         * @param finishPending   Passed to the connection check and used to build the constraints
         */
        @JvmStatic
        fun enqueueWithPolicy(
            context: Context, pendingResultHolder: PendingResultHolder,
            forceUpdate: Boolean, isManual: Boolean, finishPending: Boolean
        ) {
            val appWidgetId = pendingResultHolder.requestId
            val layout = WidgetLayout(context, appWidgetId)
            if (layout.invalid)
            {
                // Error case, finish
                pendingResultHolder.finish()
                return
            }
            val appStartTime =
                if (pendingResultHolder.startTime != null)
                    pendingResultHolder.startTime!!
                else
                    0L

            // First check it's allowed to run (based on network connectivity type)
            val wifiPreference =
                SettingsHelper.getStringPreference(
                    context,
                    Int.MAX_VALUE,
                    "wifiOnly",
                    R.string.default_wifiOnly
                )
            val wifiOnly = wifiPreference == "true"
            val isOfflineMode =
                MeteogramUtils.isOfflineMode(context, appWidgetId)
            val preflightAllowed =
                MeteogramUtils.isConnectionAllowed(context, wifiPreference, isOfflineMode, finishPending)
            val isActuallyImmediate = isImmediateWork(appStartTime, context, isManual)
            val triggerType = pendingResultHolder.source

            // Non-manual requests without finishPending skip the connection result entirely. A
            // failed check only shows a message and still falls through to enqueue, so the network
            // constraint decides when the work runs.
            if ((!isManual && !finishPending) || preflightAllowed) {
                // A manual request with no start time runs in-process when the method is not
                // normal, expedited or delayed. It returns without enqueuing any WorkManager
                // request.
                if (isManual && appStartTime == 0L && !isActuallyImmediate) {
                    val workMethod =
                        SettingsHelper.getStringPreference(
                            context,
                            Int.MAX_VALUE,
                            "immediateWorkType",
                            R.string.default_immediateWorkType
                        )
                    when (workMethod) {
                        "direct", "async" -> {
                            val updateTask = WidgetUpdateSession(
                                context, null, pendingResultHolder.pendingResult,
                                pendingResultHolder.requestId, pendingResultHolder.source,
                                "direct", layout.orientation, 0
                            )
                            SettingsHelper.logDebugMessage(
                                context, pendingResultHolder.requestId, "direct",
                                pendingResultHolder.source, layout.orientation, "update", true
                            )
                            SettingsHelper.updateWidget(context, pendingResultHolder, forceUpdate, updateTask)
                        }
                        "future", "futureAsync" -> {
                            val future = CallbackToFutureAdapter.getFuture(
                                WidgetUpdateCompleter(context, pendingResultHolder, layout, forceUpdate)
                            )
                            // The holder is finished on completion whether the future succeeded or
                            // failed. Each call creates a new single-thread executor.
                            val executor = Executors.newSingleThreadExecutor()
                            future.addListener(
                                Runnable {
                                    try {
                                        pendingResultHolder.finish()
                                    } finally {
                                        executor.shutdown()
                                    }
                                },
                                executor
                            )
                        }
                    }
                    return
                }
            } else {
                // This branch is reached for a manual or finishPending request whose connection
                // check failed. A file_provider request with a saved file shows no message.
                val fileExists =
                    SettingsHelper.hasSavedFile(context, appWidgetId, layout)
                // Fine for a file provider request with a saved file, otherwise show the message
                if ((triggerType != "file_provider") || !fileExists) {
                    val message = if (wifiOnly) context.getString(R.string.waiting_for_connection) else context.getString(R.string.update_failed)
                    // When a saved file exists, the detail is blank, so only the main message is
                    // given.
                    val detail = if (fileExists) "" else message
                    SettingsHelper.sendMessage(
                        context,
                        message,
                        appWidgetId,
                        AppWidgetManager.getInstance(context),
                        2500,
                        detail,
                        layout,
                        triggerType
                    )
                }
            }

            val workManager = getWorkManagerOrNull(context)
            if (workManager == null) {
                pendingResultHolder.finish()
                return
            }

            // This must happen before buildUniqueName below. Revert triggers get a "-<trigger>"
            // suffix, and immediate work gets "-immediate". Neither then replaces the plain
            // one-time request under REPLACE.
            if ((triggerType == "date_revert") || (triggerType == "time_revert") || (triggerType == "place_revert"))
                pendingResultHolder.isFinished = true
            if (isActuallyImmediate) pendingResultHolder.isHandled = true

            val uniqueWorkName =
                buildUniqueName(context, pendingResultHolder, "onetime")

            // finishPending is passed as isManual, so a finishing request is not freed from
            // network constraints by offline mode.
            val workConstraints = buildConstraints(context, appWidgetId, finishPending)
            val jobData = Data.Builder()
            fillWorkData(
                context, jobData, pendingResultHolder, layout, uniqueWorkName,
                "onetime", workConstraints
            )
            jobData.putBoolean("forceUpdate", forceUpdate)
            val workData = jobData.build()

            val static1 =
                OneTimeWorkRequest.Builder(MeteogramWorker::class.java)
            configureWorkRequest(
                context, static1, pendingResultHolder, workConstraints,
                workData, uniqueWorkName, "onetime"
            )

            // This gives the same result as isActuallyImmediate. "normal" adds nothing beyond the
            // plain request. "expedited" runs as regular work once the expedited quota is used up.
            if (isImmediateWork(appStartTime, context, isManual)) {
                val workMethod =
                    SettingsHelper.getStringPreference(
                        context,
                        Int.MAX_VALUE,
                        "immediateWorkType",
                        R.string.default_immediateWorkType
                    )
                when (workMethod) {
                    "expedited" -> static1.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                    "delayed" -> {
                        // The delay preference is parsed as milliseconds, and a non-numeric value
                        // throws NumberFormatException.
                        static1.setInitialDelay(
                            SettingsHelper.getStringPreference(
                                context,
                                Int.MAX_VALUE,
                                "immediateWorkDelay",
                                R.string.default_immediateWorkDelay
                            ).toLong(), TimeUnit.MILLISECONDS
                        )
                    }
                }
            } else {
                // A zero or negative start time leaves the request with no initial delay.
                if (appStartTime > 0) static1.setInitialDelay(
                    appStartTime,
                    TimeUnit.MILLISECONDS
                )
            }
            val workRequest = static1.build()
            // REPLACE cancels any unfinished work with the same name before this one is enqueued.
            workManager.enqueueUniqueWork(uniqueWorkName, ExistingWorkPolicy.REPLACE, workRequest)
        }

        /**
         * Returns whether the work request should be treated as immediate.
         *
         * @param appStartTime Delay before this work request starts
         * @param context      Context
         * @param isManual     Whether this is a manual refresh request
         * @return immediate or not
         */
        @JvmStatic
        fun isImmediateWork(
            appStartTime: Long,
            context: Context,
            isManual: Boolean
        ): Boolean {
            val workMethod =
                SettingsHelper.getStringPreference(
                    context,
                    Int.MAX_VALUE,
                    "immediateWorkType",
                    R.string.default_immediateWorkType
                )
            // Only these three methods go through WorkManager as immediate work. The other methods
            // are run in-process by enqueueWithPolicy.
            val isImmediateCapable =
                workMethod == "normal" || workMethod == "expedited" || workMethod == "delayed"
            return isImmediateCapable && isManual && appStartTime == 0L
        }

        /**
         * Fills in the parts shared by all work requests: constraints, input data, backoff criteria and tags.
         *
         * @param context         Context (used to read settings)
         * @param request         Work request builder to configure
         * @param pendingResultHolder A pending result object holding the Broadcast Receiver goAsync wrapper and metadata
         * @param workConstraints WorkManager constraints for this work request
         * @param workData        Input data for the work request
         * @param uniqueWorkName0 Name to use to keep the work request unique
         * @param requestType     Type of the work request
         */
        @JvmStatic
        fun configureWorkRequest(
            context: Context, request: WorkRequest.Builder<*, *>,
            pendingResultHolder: PendingResultHolder, workConstraints: Constraints,
            workData: Data, uniqueWorkName0: String, requestType: String
        ) {
            request.setConstraints(workConstraints)
            request.setInputData(workData)
            val unit = TimeUnit.MINUTES
            // Example with exponential backoff at 2 minutes: retries wait about 2, 4, 8, 16
            // minutes. WorkManager caps the wait at its own maximum.
            request
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    2, unit
                )
            request.addTag(widgetTag(pendingResultHolder.requestId))
            // The cycle tag and the unique name both depend on workReference. Changing that
            // preference changes the names, so new work no longer replaces old work.
            request.addTag("cycle:" + buildCycleTag(context))
            request.addTag("name:$uniqueWorkName0")
            request.addTag("type:$requestType")
            request.addTag("trigger:" + pendingResultHolder.source)
            request.addTag("network:" + describeNetwork(workConstraints))
            request.addTag("version:1913")
            request.addTag(
                "reference:" + SettingsHelper.getStringPreference(
                    context,
                    Int.MAX_VALUE,
                    "workReference",
                    R.string.default_workReference
                )
            )
        }

        /**
         * The default (app) ID never gets the week-long interval, even if updates are disabled.
         */
        @JvmStatic
        fun getUpdateIntervalMillis(context: Context, appWidgetId: Int): Long {
            // A widget with a disabled update interval gets a week
            return if (!MeteogramUtils.isDefaultWidgetId(appWidgetId) && SettingsHelper.isUpdateIntervalDisabled(
                    context, appWidgetId
                )
            ) {
                DateUtils.WEEK_IN_MILLIS
            }
            else {
                SettingsHelper.toIntervalMillis(
                    SettingsHelper.getStringPreference(
                        context, appWidgetId, "updateInterval",
                        R.string.default_updateInterval
                    )
                )
            }
        }

        /**
         * Builds the widget tag of a work request.
         *
         * @param appWidgetId
         * @return WorkManager tag
         */
        @JvmStatic
        fun widgetTag(appWidgetId: Int): String {
            // Example: ID 42 gives "widget:42", and the default ID gives "widget:app".
            return "widget:" + (if (MeteogramUtils.isDefaultWidgetId(appWidgetId)) "app" else appWidgetId)
        }

        /**
         * Extracts a readable network description from a set of WorkManager Constraints
         *
         * @param constraints
         * @return A String of network constraints
         */
        @JvmStatic
        fun describeNetwork(constraints: Constraints): String {
            val networkRequest = constraints.requiredNetworkRequest
            // Example fallback: CONNECTED gives "connected", and Constraints.NONE gives
            // "not_required".
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && networkRequest != null
            ) Arrays.toString(networkRequest.capabilities) + "_" + Arrays.toString(
                networkRequest.transportTypes
            )
            else constraints.requiredNetworkType.name.lowercase(Locale.getDefault())
        }

        /**
         * Builds the cycle tag used to filter work requests, optionally prefixed with the version.
         *
         * @param context Context (used to read settings)
         * @return String to build work request tags with
         */
        @JvmStatic
        fun buildCycleTag(context: Context): String {
            val sb = StringBuilder()

            if (SettingsHelper.getStringPreference(
                    context, Int.MAX_VALUE,
                    "useVersionInCycle", R.string.default_useVersionInCycle
                ) == "true"
            ) {
                // Example result with the prefix on: "1913-" followed by the workReference value.
                sb.append(1913)
                sb.append("-")
            }

            sb.append(
                SettingsHelper.getStringPreference(
                    context,
                    Int.MAX_VALUE, "workReference",
                    R.string.default_workReference
                )
            )

            return sb.toString()
        }

        /**
         * Builds the unique work name for a work request of the given type.
         *
         * @param context             Context (used to read settings)
         * @param pendingResultHolder A pending result object holding the Broadcast Receiver goAsync wrapper and metadata
         * @param type                "onetime" or "periodic"
         * @return The unique work name
         */
        @JvmStatic
        fun buildUniqueName(context: Context, pendingResultHolder: PendingResultHolder, type: String): String {
            // Example: "onetime-42-1913-ref". Suffixes are added in a fixed
            // order: "-app_open" for periodic, then "-<trigger>" and "-immediate" for one-time.
            var name = type + "-" + pendingResultHolder.requestId + "-" + buildCycleTag(context)
            val triggerType = pendingResultHolder.source
            if (type == "periodic" && triggerType != null && triggerType == "app_open") {
                name += "-app_open"
            }
            if (type == "onetime" && pendingResultHolder.isFinished) {
                name += "-" + triggerType
            }
            return if (type == "onetime" && pendingResultHolder.isHandled) "$name-immediate" else name
        }

        /**
         * Puts the work request's metadata into the data being built to pass into WorkManager
         *
         * @param context         Context (used to read settings)
         * @param jobData         The Data builder to put things into
         * @param pendingResultHolder A pending result object holding the Broadcast Receiver goAsync wrapper and metadata
         * @param layout          Layout holding the widget orientation
         * @param uniqueWorkName  Name to use to keep the work request unique
         * @param type            Type of the work request
         * @param constraints     Constraints of the work request
         */
        @JvmStatic
        fun fillWorkData(
            context: Context, jobData: Data.Builder,
            pendingResultHolder: PendingResultHolder, layout: WidgetLayout, uniqueWorkName: String,
            type: String, constraints: Constraints
        ) {
            val appWidgetId = pendingResultHolder.requestId
            // startWork reads "appWidgetId" and "trigger" back under these same keys. The whole
            // Data is limited to WorkManager's size cap.
            jobData.putInt("appWidgetId", appWidgetId)
            jobData.putInt(
                "orientation", layout.orientation
            )
            jobData.putString("name", uniqueWorkName)
            jobData.putString("trigger", pendingResultHolder.source)
            jobData.putString("type", type)
            jobData.putString("network", describeNetwork(constraints))
            jobData.putInt("version", 1913)
            jobData.putString(
                "reference", SettingsHelper.getStringPreference(
                    context,
                    Int.MAX_VALUE, "workReference",
                    R.string.default_workReference
                )
            )
            jobData.putString("cycle", buildCycleTag(context))
        }

        /**
         * Builds the constraints for the WorkRequests. Unless connectivity is assumed or the widget is
         * offline (and not the app), a connected network is required, or an unmetered one when WiFi only is set.
         *
         * @param context         Context (used to read settings)
         * @param appWidgetId     app widget ID
         * @param isManual        Whether offline mode is ignored
         * @return A network constraint instance
         */
        @JvmStatic
        fun buildConstraints(
            context: Context,
            appWidgetId: Int,
            isManual: Boolean
        ): Constraints {
            val wifiOnly = SettingsHelper.getStringPreference(
                context,
                Int.MAX_VALUE,
                "wifiOnly",
                R.string.default_wifiOnly
            )
            val requiredNetworkType: NetworkType
            val workConstraints: Constraints
            val isOfflineMode =
                MeteogramUtils.isOfflineMode(context, appWidgetId) && !isManual

            // assumeConnected removes all network constraints. Offline mode removes them only for
            // a non-default widget and only when isManual is false. The app itself stays
            // constrained.
            if (!SettingsHelper.getBooleanPreference(context, "assumeConnected")
                && (!isOfflineMode || MeteogramUtils.isDefaultWidgetId(appWidgetId))
            ) {
                requiredNetworkType = if (wifiOnly == "true") NetworkType.UNMETERED else NetworkType.CONNECTED
                workConstraints = Constraints.Builder()
                    .setRequiredNetworkType(requiredNetworkType)
                    .build()
            } else {
                workConstraints = Constraints.NONE
            }
            return workConstraints
        }

        /**
         * @param context A Context
         * @return The WorkManager or null if instantiation failed.
         */
        @JvmStatic
        fun getWorkManagerOrNull(context: Context): WorkManager? {
            var workManager: WorkManager?
            try {
                // getInstance throws IllegalStateException when WorkManager is not initialised.
                // Callers finish the pending result on null instead of scheduling.
                workManager = WorkManager.getInstance(context.applicationContext)
            } catch (failed: IllegalStateException) {
                workManager = null
            }
            return workManager
        }

        /**
         * Re-schedules the work of the widget from the retry plan when rescheduling around sleep is enabled.
         *
         * @param jobContext  Context
         * @param appWidgetId App widget ID
         * @param retryObject Retry plan providing the trigger type and the delay
         */
        @JvmStatic
        fun rescheduleAfterSleep(jobContext: Context, appWidgetId: Int, retryObject: RetryPlan) {
            val doSchedule =
                SettingsHelper.getStringPreference(
                    jobContext,
                    Int.MAX_VALUE, "rescheduleAroundSleep",
                    R.string.default_rescheduleAroundSleep
                )
            if (doSchedule == "true") {
                // reset() is called before the plan's trigger and pause time are read, as in
                // enqueueWork. The pause time becomes the start time, so the interval is added
                // unless the trigger is stop or resume.
                retryObject.reset()
                enqueueWork(
                    jobContext,
                    PendingResultHolder(appWidgetId, retryObject.triggerType, retryObject.timeToPause, null)
                )
            }
        }

        /**
         * Cancels the widget's periodic work of an earlier cycle that was queued under this trigger.
         */
        @JvmStatic
        fun cancelPeriodicWork(appWidgetId: Int, context: Context, triggerType: String) {
            val workManager = getWorkManagerOrNull(context) ?: return
            val currentCycle = "cycle:" + buildCycleTag(context)
            for (info in SettingsHelper.loadCloudLayerOptions(context, widgetTag(appWidgetId))) {
                if (info.tags.contains("type:periodic") && info.tags.contains("trigger:$triggerType") && !info.tags.contains(currentCycle)) {
                    workManager.cancelWorkById(info.id)
                }
            }
        }

        /**
         * The time (ms since the epoch) of the widget's next periodic run: a queued run's scheduled
         * time, or one interval from now for a run in progress; Long.MAX_VALUE without periodic work.
         */
        @JvmStatic
        fun getScheduledTime(context: Context, appWidgetId: Int): Long {
            var next = java.lang.Long.MAX_VALUE
            for (info in SettingsHelper.loadCloudLayerOptions(context, widgetTag(appWidgetId))) {
                val periodicity = info.periodicityInfo ?: continue
                val time = when (info.state) {
                    WorkInfo.State.ENQUEUED -> info.nextScheduleTimeMillis
                    WorkInfo.State.RUNNING -> System.currentTimeMillis() + periodicity.repeatIntervalMillis
                    else -> continue
                }
                if (time < next) next = time
            }
            return next
        }

        /**
         * Schedules the initial work of a widget unless it has been initialised recently.
         * For the app itself this only happens when notifications are enabled.
         *
         * @param appWidgetId App Widget ID
         * @param context     A Context
         * @param triggerType Trigger type
         */
        @JvmStatic
        fun maybeScheduleInitial(appWidgetId: Int, context: Context, triggerType: String) {
            // Widgets always qualify. The app itself qualifies only when its notifications
            // preference is "true".
            val showNotifications =
                !MeteogramUtils.isDefaultWidgetId(appWidgetId) ||
                        SettingsHelper.getStringPreference(
                            context, appWidgetId, "notifications",
                            R.string.no
                        ) == "true"
            // isInitialisationDue with "lastInitialised" stops repeated initial scheduling for the
            // same ID.
            if (showNotifications && SettingsHelper.isInitialisationDue(
                    appWidgetId, context,
                    triggerType, "lastInitialised"
                )
            ) {
                // A null start time makes the one-time request count as a manual refresh.
                enqueueWork(context, PendingResultHolder(appWidgetId, triggerType, null, null))
            }
        }
    }
}
