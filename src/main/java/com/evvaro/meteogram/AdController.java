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

/**
 * One class serves several roles. Each method assumes the field types set by the constructor that
 * built the instance, and casts fail on an instance built for another role.
 */
public final class AdController implements Ew {
    public Object primary;
    public Object secondary;
    public boolean started;

    /**
     * Live-preview role: primary and secondary are the two toggle buttons. started records whether
     * the second button should be shown, and updateFabs reads it.
     */
    public AdController(ConfigureActivity activity) {
        this.primary = activity.findViewById(R.id.livepreview_toggle_button);
        this.secondary = activity.findViewById(R.id.livepreview_toggle_button2);
        this.started = SettingsHelper.matchesSetting(activity, "livePreviewToggleButton", "true");
    }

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
                executor.execute(new Fw(7, this, context));
                return;
            }
            default:
                secondary = new Object();
                return;
        }
    }

    public AdController() {}

    /**
     * The view tag holds the last requested state, so repeating the same request starts no new
     * animation. An untagged button accepts either request. Values other than VISIBLE and GONE are
     * ignored.
     */
    public static void setFabVisibility(FloatingActionButton fab, int visibility, boolean animateY) {
        Integer fabTag = (Integer) fab.getTag();

        if (visibility == View.VISIBLE && (fabTag == null || fabTag == View.GONE)) {
            fab.animate().translationX(0).setInterpolator(new LinearInterpolator()).start();
            if (animateY) {
                fab.animate().translationY(0).setInterpolator(new LinearInterpolator()).start();
            }

            fab.setTag(View.VISIBLE);
        } else if (visibility == View.GONE && (fabTag == null || fabTag == View.VISIBLE)) {
            // Hiding slides the button off by its margin plus its size, so it clears the edge. For
            // example, a right margin of 16 px and a width of 56 px gives a translation of 72 px.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fab.getLayoutParams();
            int marginR = params.rightMargin;
            fab.animate().translationX(marginR + fab.getWidth()).setInterpolator(new LinearInterpolator()).start();
            if (animateY) {
                int marginB = params.bottomMargin;
                fab.animate().translationY(marginB + fab.getHeight()).setInterpolator(new LinearInterpolator()).start();
            }

            fab.setTag(View.GONE);
        }
    }

    /**
     * Both buttons are only ever shown here, never hidden. The second one appears only when the
     * toggle setting is "true".
     */
    public static void updateLivePreviewButtons(ConfigureActivity context) {
        FloatingActionButton fab = context.findViewById(R.id.livepreview_toggle_button);
        FloatingActionButton fab2 = context.findViewById(R.id.livepreview_toggle_button2);

        boolean finalState = SettingsHelper.matchesSetting(context, "livePreviewToggleButton", "true");

        setFabVisibility(fab, View.VISIBLE, false);

        if (finalState) {
            setFabVisibility(fab2,View.VISIBLE, true);
        }
    }

    /**
     * secondary must be non-null because it is the lock. primary is cleared after k(), so a second
     * call does nothing.
     */
    public static void disposeAd(AdController holder) {
        synchronized (holder.secondary) {
            n6 nc = (n6) holder.primary;
            if (nc != null) {
                nc.k();
                holder.primary = null;
                Binder.flushPendingCommands();
            }
        }
    }

    public void updateFabs(boolean show, boolean animate) {
        FloatingActionButton fab2 = (FloatingActionButton) secondary;
        boolean showFab2 = this.started;
        FloatingActionButton fab = (FloatingActionButton) primary;

        // Buttons hide only when show is false and animate is true; with animate false they are
        // always shown.
        if (show || !animate) {
            setFabVisibility(fab, View.VISIBLE, false);
            if (showFab2) {
                setFabVisibility(fab2, View.VISIBLE, true);
            }
        } else {
            setFabVisibility(fab, View.GONE, false);
            if (showFab2) {
                setFabVisibility(fab2, View.GONE, true);
            }
        }
    }

    public Activity getActivity() {
        // primary is the lock and must be non-null. Returns null until a holder has been created.
        synchronized (this.primary) {
            O5 holder = (O5) this.secondary;
            if (holder == null) {
                return null;
            } else {
                return holder.m;
            }
        }
    }

    /**
     * started makes this report only the first error. Later codes are dropped for the life of the
     * instance.
     */
    public synchronized void reportError(int code) {
        if (!started) {
            started = true;

            String message = "Error from: " + ((tn) primary).a + ", code: " + code;
            submitPayload(new AdError(code, message, "undefined", null, null));
        }
    }

    /**
     * The queue is created lazily under the primary lock. addAdListener and registerLifecycle put
     * a different type in secondary, so an instance must use only one of these.
     */
    public void addListener(AdCallback listener) {
        synchronized (this.primary) {
            if (this.secondary == null) {
                this.secondary = new ArrayDeque<AdCallback>();
            }

            ((ArrayDeque) this.secondary).add(listener);
        }
    }

    /**
     * started marks a flush in progress, so only one thread drains the queue at a time. Returns at
     * once if no listener was ever added.
     */
    public void flushListeners(AdHost ad) {
        // Check if we can start flushing
        synchronized (this.primary) {
            if (this.secondary == null || this.started) return;
            this.started = true;
        }

        // Flush listeners
        while (true) {
            AdCallback listener;
            synchronized (this.primary) {
                listener = (AdCallback) ((ArrayDeque) this.secondary).poll();
                if (listener == null) {
                    // Cleared under the lock when the queue is empty. A listener added after this
                    // waits for the next flush call.
                    this.started = false;
                    return;
                }
            }

            // Listeners run outside the lock. A listener may add listeners without deadlock, and
            // those are drained by this same loop.
            listener.handle(ad);
        }
    }
    public void addAdListener(P5 listener) {
        synchronized (this.primary) {
            if (this.secondary == null) {
                this.secondary = new O5();
            }
            O5 holder = (O5) this.secondary;
            // Lock order is primary, then holder.o. Anything taking both must keep this order.
            synchronized (holder.o) {
                holder.r.add(listener);
            }
        }
    }
    /**
     * started makes registration happen at most once per instance.
     */
    public void registerLifecycle(Context ctx) {
        synchronized (this.primary) {
            if (!this.started) {
                Context appCtx = ctx.getApplicationContext();
                // getApplicationContext() can return null, so the given context is tried as a
                // fallback.
                if (appCtx == null) appCtx = ctx;

                Application app = (appCtx instanceof Application) ? (Application) appCtx : null;

                if (app == null) {
                    AdLog.warn("Can not cast Context to Application");
                    // Returns without setting started, so a later call with an Application-backed
                    // context can still register.
                    return;
                }
                if (this.secondary == null) {
                    this.secondary = new O5();
                }
                O5 holder = (O5) this.secondary;

                // holder.u keeps the holder from being registered with the Application twice.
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
        // Failure path: the throwable and false are recorded only when zzk() is true. zzb records
        // true unconditionally.
        Lr lr = (Lr) secondary;
        if (lr.zzk()) {
            lr.c(e);
            lr.d(false);
            Or or = (Or) primary;
            or.a(lr);
            // or.h() runs only when started was set by whoever built the instance. The same rule
            // applies in zzb.
            if (started) {
                or.h();
            }
        }
    }

    public synchronized void submitPayload(AdError adError) {
        x7 key7 = C7.h5;
        boolean immediate = ((Boolean) AdFlags.instance.store.get(key7)).booleanValue();
        // 3 when the stored flag is true, otherwise 1.
        int flag = immediate ? 3 : 1;
        un payload = new un(flag, adError);
        ((Od) secondary).c(payload);
    }

    @Override
    public void zzb(Object obj) {
        Lr result = (Lr) secondary;
        result.d(true);
        Or or = (Or) primary;
        or.a(result);
        if (started) {
            or.h();
        }
    }
}
