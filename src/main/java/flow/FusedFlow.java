/*
 * A ChannelFlow whose fuse always builds a fresh FusedFlow from the same producer.
 */
package flow;

import channels.BufferOverflow;

import flowcore.FlowSource;

import kotlin.coroutines.CoroutineContext;

public final class FusedFlow extends ChannelFlow {
    @Override
    public final Flow fuse(CoroutineContext coroutineContext, int i, BufferOverflow bufferOverflow) {
        return new FusedFlow(this.producer, coroutineContext, i, bufferOverflow);
    }

    public FusedFlow(FlowSource source, CoroutineContext coroutineContext, int i, BufferOverflow bufferOverflow) {
        super(source, coroutineContext, i, bufferOverflow);
    }
}
