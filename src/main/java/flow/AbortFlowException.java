package flow;

import java.util.concurrent.CancellationException;

import owner.FlowOwner;

/**
 * Thrown to stop a flow collection early. It keeps the collector that threw it.
 */
public final class AbortFlowException extends CancellationException {
    public final transient FlowOwner collector;

    public AbortFlowException(FlowOwner collector) {
        super("Flow was aborted, no more elements needed");
        this.collector = collector;
    }

    // used only to stop collection, so no stack trace is recorded
    @Override
    public final Throwable fillInStackTrace() {
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
