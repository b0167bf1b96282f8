/*
 * Carries an update request's id, source name, optional start time and optional broadcast
 * PendingResult, plus two status flags. finish releases the broadcast only when one was supplied,
 * so holders built with null can be finished with no effect.
 */
package com.evvaro.meteogram;

import android.content.BroadcastReceiver;

public final class PendingResultHolder {
    public final int requestId;
    public final String source;
    public final Long startTime;
    public final BroadcastReceiver.PendingResult pendingResult;
    public boolean isFinished = false;
    public boolean isHandled = false;

    public PendingResultHolder(int i, String str, Long l, BroadcastReceiver.PendingResult pendingResult) {
        this.requestId = i;
        this.source = str;
        this.startTime = l;
        this.pendingResult = pendingResult;
    }

    public final void finish() {
        BroadcastReceiver.PendingResult pendingResult = this.pendingResult;
        if (pendingResult != null) {
            pendingResult.finish();
        }
    }
}
