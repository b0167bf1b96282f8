/*
 * Thin wrappers for platform calls that need newer API levels: notification channels, receiver
 * registration with RECEIVER_NOT_EXPORTED, and a fixed Instant one millisecond before the epoch.
 */
package com.evvaro.meteogram;

import android.app.NotificationChannel;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.time.Instant;

public abstract class SystemCompat {
    public static NotificationChannel createNotificationChannel(String id, int importance, String name) {
        return new NotificationChannel(id, name, importance);
    }

    public static Intent registerReceiverCompat(Context context, IntentFilter filter) {
        // With a null receiver nothing is registered; the call returns the current sticky
        // broadcast matching the filter, or null.
        return context.registerReceiver(null, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static Instant getEpochMarker() {
        return Instant.ofEpochMilli(-1L);
    }
}
