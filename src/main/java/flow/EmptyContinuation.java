/*
 * A continuation that ignores whatever it is resumed with and has an empty coroutine context.
 */
package flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * One shared instance is enough because it holds no state.
 */
public final class EmptyContinuation implements Continuation {
    public static final EmptyContinuation INSTANCE = new EmptyContinuation();
    public static final EmptyCoroutineContext context = EmptyCoroutineContext.INSTANCE;

    @Override
    public final CoroutineContext getContext() {
        return context;
    }

    @Override
    public final void resumeWith(Object obj) {
    }
}
