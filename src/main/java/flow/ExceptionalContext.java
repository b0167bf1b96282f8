/*
 * A coroutine context that carries a Throwable next to another context. Every context operation
 * delegates to the wrapped context.
 */
package flow;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class ExceptionalContext implements CoroutineContext {
    public final CoroutineContext context;
    public final Throwable exception;

    public ExceptionalContext(CoroutineContext coroutineContext, Throwable th) {
        this.exception = th;
        this.context = coroutineContext;
    }

    @Override
    public final Element get(Key key) {
        return this.context.get(key);
    }

    /**
     * Both plus and minusKey return the wrapped context's result, so the exception field does not
     * travel into the returned context.
     */
    @Override
    public final CoroutineContext plus(CoroutineContext coroutineContext) {
        return this.context.plus(coroutineContext);
    }

    @Override
    public final Object fold(Object obj, Function2 function2) {
        return this.context.fold(obj, function2);
    }

    @Override
    public final CoroutineContext minusKey(Key key) {
        return this.context.minusKey(key);
    }
}
