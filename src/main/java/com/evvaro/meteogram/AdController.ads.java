/*
 * Keeps an ad component's state in three untyped fields whose contents depend on which constructor
 * and variant built the instance, so every method casts them to the types that its own variant put
 * there. In the listener variants, primary is a lock that guards secondary, which is either a
 * queue of callbacks or a holder registered with the Application. The started flag does different
 * jobs in different variants: it makes error reporting and lifecycle registration happen once, and
 * it lets only one caller drain the listener queue at a time. k and zzb are the two completion
 * paths, for failure and success, and both hand the result to primary.
 */
package com.evvaro.meteogram;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Binder;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.google.android.gms.internal.ads.Ay;
import com.google.android.gms.internal.ads.C7;
import com.google.android.gms.internal.ads.Ew;
import com.google.android.gms.internal.ads.Fw;
import com.google.android.gms.internal.ads.Lr;
import com.google.android.gms.internal.ads.O5;
import com.google.android.gms.internal.ads.Od;
import com.google.android.gms.internal.ads.Or;
import com.google.android.gms.internal.ads.P5;
import com.google.android.gms.internal.ads.n6;
import com.google.android.gms.internal.ads.tn;
import com.google.android.gms.internal.ads.un;
import com.google.android.gms.internal.ads.x7;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import adcallbacks.AdCallback;
import adcallbacks.AdHost;
import adclient.AdError;
import adclient.AdFlags;
import adsupport.AdExecutors;
import adsupport.AdLog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.concurrent.Executor;

public final class AdController implements Ew {
    /**
     * Used as the lock by getActivity, addListener, flushListeners, addAdListener and
     * registerLifecycle, so it must be non-null before any of them runs; disposeAd, reportError, k
     * and zzb cast it instead.
     */
    private Object primary;
    private Object secondary;
    /**
     * Meaning depends on the caller: a one-shot guard in reportError and registerLifecycle, a
     * drain-in-progress mark in flushListeners, and a switch for the extra h() call in k and zzb.
     */
    private boolean started;

    // The fields hold different objects depending on which variant built the instance.
    public AdController(int variant) {
        switch (variant) {
            case 4:
                secondary = AdExecutors.background;
                return;
            case 7:
                primary = new ArrayList<>();
                secondary = Ay.b;
                started = false;
                return;
            case 8:
                primary = new Object();
                return;
            default:
                primary = new Object();
                secondary = null;
                started = false;
                return;
        }
    }

    public AdController(Context context, int variant) {
        switch (variant) {
            case 4: {
                Executor executor = AdExecutors.background;
                secondary = executor;
                // The work on context runs on the background executor, so the constructor returns
                // before it finishes.
                executor.execute(new Fw(7, this, context));
                return;
            }
            default:
                secondary = new Object();
                return;
        }
    }

    public AdController() {}

    public static void disposeAd(AdController holder) {
        // Locks on secondary rather than primary; primary is then set to null, so a second call
        // finds nothing and does nothing.
        synchronized (holder.secondary) {
            n6 nc = (n6) holder.primary;
            if (nc != null) {
                nc.k();
                holder.primary = null;
                Binder.flushPendingCommands();
            }
        }
    }

    public Activity getActivity() {
        synchronized (this.primary) {
            O5 holder = (O5) this.secondary;
            if (holder == null) {
                return null;
            } else {
                return holder.m;
            }
        }
    }

    public synchronized void reportError(int code) {
        // Only the first code is sent. For example, reportError(3) followed by reportError(0)
        // submits a single AdError with code 3.
        if (!started) {
            started = true;

            String message = "Error from: " + ((tn) primary).a + ", code: " + code;
            submitPayload(new AdError(code, message, "undefined", null, null));
        }
    }

    public void addListener(AdCallback listener) {
        synchronized (this.primary) {
            if (this.secondary == null) {
                this.secondary = new ArrayDeque<AdCallback>();
            }

            ((ArrayDeque) this.secondary).add(listener);
        }
    }

    public void flushListeners(AdHost ad) {
        // Check if we can start flushing
        synchronized (this.primary) {
            // A second caller returns here while a drain is running, and its listeners are taken
            // by that running drain, because the loop only stops when poll finds the queue empty.
            if (this.secondary == null || this.started) return;
            this.started = true;
        }

        // Flush listeners
        while (true) {
            AdCallback listener;
            // Each listener is removed under the lock but run outside it, so a listener can add
            // more listeners without blocking; started is cleared inside the same lock that saw
            // the queue empty.
            synchronized (this.primary) {
                listener = (AdCallback) ((ArrayDeque) this.secondary).poll();
                if (listener == null) {
                    this.started = false;
                    return;
                }
            }

            listener.handle(ad);
        }
    }
    public void addAdListener(P5 listener) {
        synchronized (this.primary) {
            if (this.secondary == null) {
                this.secondary = new O5();
            }
            O5 holder = (O5) this.secondary;
            // The locks are always taken in the order primary, then holder.o.
            synchronized (holder.o) {
                holder.r.add(listener);
            }
        }
    }
    public void registerLifecycle(Context ctx) {
        synchronized (this.primary) {
            if (!this.started) {
                Context appCtx = ctx.getApplicationContext();
                // If the application context is null, the given context is used instead. If that
                // context is not an Application, the method warns and returns with started still
                // false, so a later call can try again.
                if (appCtx == null) appCtx = ctx;

                Application app = (appCtx instanceof Application) ? (Application) appCtx : null;

                if (app == null) {
                    AdLog.warn("Can not cast Context to Application");
                    return;
                }
                if (this.secondary == null) {
                    this.secondary = new O5();
                }
                O5 holder = (O5) this.secondary;

                // holder.u stops the same holder from being registered with the Application more
                // than once.
                if (!holder.u) {
                    app.registerActivityLifecycleCallbacks(holder);
                    if (ctx instanceof Activity) holder.a((Activity) ctx);
                    holder.n = app;

                    x7 key = C7.Q0;
                    holder.v = (Long) AdFlags.instance.store.get(key);

                    holder.u = true;
                }

                this.started = true;
            }
        }
    }

    @Override
    public void k(Throwable e) {
        Lr lr = (Lr) secondary;
        // Nothing happens unless zzk() returns true; then the error and a false result are set on
        // lr before it is passed to primary.
        if (lr.zzk()) {
            lr.c(e);
            lr.d(false);
            Or or = (Or) primary;
            or.a(lr);
            if (started) {
                or.h();
            }
        }
    }

    public synchronized void submitPayload(AdError adError) {
        x7 key7 = C7.h5;
        boolean immediate = ((Boolean) AdFlags.instance.store.get(key7)).booleanValue();
        // With the h5 flag true the payload is built with 3, otherwise with 1.
        int flag = immediate ? 3 : 1;
        un payload = new un(flag, adError);
        ((Od) secondary).c(payload);
    }

    @Override
    public void zzb(Object obj) {
        Lr result = (Lr) secondary;
        // Follows the same steps as k, but with no zzk check and a true result.
        result.d(true);
        Or or = (Or) primary;
        or.a(result);
        if (started) {
            or.h();
        }
    }
}
