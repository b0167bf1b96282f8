/*
 * Runs a downstream collector's emit inside a given coroutine context. The context value from
 * SpinnerAttributes.updateContext is computed once in the constructor and reused for every emit.
 * The wrapped collector goes into an EmitBlock, which withContextUndispatched invokes per value.
 */
package flow;

import contextutil.SpinnerAttributes;

import flowcore.FlowCollector;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class ContextPreservingCollector implements FlowCollector {
    public final CoroutineContext context;
    public final Object contextValue;
    public final EmitBlock safeCollector;

    public ContextPreservingCollector(FlowCollector flowCollector, CoroutineContext coroutineContext) {
        this.context = coroutineContext;
        this.contextValue = SpinnerAttributes.updateContext(coroutineContext);
        this.safeCollector = new EmitBlock(flowCollector, null);
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        Object a = UndispatchedContext.withContextUndispatched(this.context, obj, this.contextValue, this.safeCollector, continuation);
        // A suspended run is reported as suspended; any other outcome becomes Unit.
        if (a == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return a;
        }
        return Unit.INSTANCE;
    }
}
