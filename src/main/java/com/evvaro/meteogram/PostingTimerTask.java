/*
 * Lets a java.util.Timer drive handler work: each firing posts the envelope, so it runs on the
 * handler's thread instead of the timer thread.
 */
package com.evvaro.meteogram;

import android.os.Handler;

import java.util.TimerTask;

import tasks.Envelope;

public final class PostingTimerTask extends TimerTask {
    public final Handler handler;
    public final Envelope task;

    public PostingTimerTask(Handler handler, Envelope task) {
        this.handler = handler;
        this.task = task;
    }

    @Override
    public final void run() {
        handler.post(task);
    }
}
