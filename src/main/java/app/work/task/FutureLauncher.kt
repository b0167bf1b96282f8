package app.work.task

import coroutines.CoroutineDispatcherType
import coroutines.CoroutineScopeLike
import futures.FutureHandle
import workimpl.WorkFutures
import workutil.FutureHost
import kotlin.coroutines.CoroutineContext

/** Wraps [block] in a [LaunchTask] for this host under [label] and returns its future handle. */
internal fun FutureHost.launchFuture(
    label: String,
    block: () -> Any?,
): FutureHandle = WorkFutures.submit(LaunchTask(this, label, block, 0))

/** Runs [block] on the given coroutine [context] through a [LaunchTask] and returns its future handle. */
internal fun launchFutureInContext(
    context: CoroutineContext,
    block: suspend CoroutineScopeLike.() -> Any?,
): FutureHandle = WorkFutures.submit(
    LaunchTask(context = context, start = CoroutineDispatcherType.DEFAULT, block = block),
)
