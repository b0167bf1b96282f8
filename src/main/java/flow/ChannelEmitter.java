/*
 * Forwards each emitted value into a send channel. Each emit suspends exactly when the channel's
 * send suspends. The channel must be a ChannelCore, or the cast in emit fails.
 */
package flow;

import channels.ChannelCore;
import channels.SendChannel;

import flowcore.FlowCollector;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class ChannelEmitter implements FlowCollector {
    public final SendChannel channel;

    public ChannelEmitter(SendChannel sendChannel) {
        this.channel = sendChannel;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        Object j = ((ChannelCore) this.channel).channel.send(obj, continuation);
        // The suspension marker is passed up unchanged so the caller suspends; any completed send
        // reports Unit.
        if (j == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return j;
        }
        return Unit.INSTANCE;
    }
}
