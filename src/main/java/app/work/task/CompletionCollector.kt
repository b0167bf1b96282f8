package app.work.task

import coroutines.CoroutineScopeLike
import futures.Completer
import java.util.concurrent.CancellationException

/**
 * Runs [block] in this scope and completes [completer] with its result or failure.
 *
 * On cancellation it marks the completer as set and cancels its future; if that succeeds,
 * the completer's references are cleared.
 */
internal suspend fun CoroutineScopeLike.collectCompletion(
    block: suspend CoroutineScopeLike.() -> Any?,
    completer: Completer,
) {
    try {
        completer.set(block())
    } catch (e: CancellationException) {
        // Cancellation stores no value. It only marks the completer as attempted.
        completer.attemptedSetting = true
        val handle = completer.handle
        // References are cleared only when cancel succeeds, meaning the future had not already
        // finished.
        if (handle != null && handle.handle.cancel(true)) {
            completer.search = null
            completer.handle = null
            completer.qualifiers = null
        }
    } catch (t: Throwable) {
        completer.setException(t)
    }
}
