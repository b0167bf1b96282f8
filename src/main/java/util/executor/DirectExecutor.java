/*
 * Executor that runs each task at once on the calling thread, so execute returns only after the
 * task finishes, and any exception the task throws reaches the caller.
 */
package util.executor;

import java.util.concurrent.Executor;

public final class DirectExecutor implements Executor {
    public static final DirectExecutor INSTANCE = new DirectExecutor();

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        runnable.run();
    }
}
