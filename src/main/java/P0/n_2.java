/*
 * Bundles several unrelated roles, chosen by m, each keeping its own state in n to q. Kind 0 runs
 * a statement over a work database. Kind 2 times shown records on the main looper, and kind 3
 * parks requests that share a cache key while one of them is in flight. Kind 6 adapts a framework
 * ActionMode.Callback to wrapped action modes and menus, kind 7 writes a request description as
 * JSON, and any other kind orders a dependency graph. Each method assumes the fields were filled
 * by its own role's constructor.
 */
package P0;

import B0.J_2;

import V0.z_2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.JsonWriter;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;

import com.evvaro.meteogram.BillingManager;
import com.evvaro.meteogram.BillingResponseListener;
import com.evvaro.meteogram.ConfigureActivity;
import com.evvaro.meteogram.GeocodeTask;
import com.evvaro.meteogram.LocationInfo;
import com.evvaro.meteogram.LocationQuery;
import com.evvaro.meteogram.MeteogramUtils;
import com.evvaro.meteogram.MyApplication;
import com.evvaro.meteogram.MyPlacePickerActivity;
import com.evvaro.meteogram.OffloadPolicyBuilder;
import com.evvaro.meteogram.ResultCallback;
import com.evvaro.meteogram.SettingsHelper;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

import l.A_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Multi-role helper: {@code m} selects the role and {@code n}..{@code q} hold that role's state.
 */
public final class n_2 implements V0.m_2, ResultCallback, k.a_2, v1.f_2 {
    /**
     * Shared kind-2 instance, created on first call to j().
     */
    public static n_2 r;
    /**
     * Fixed at construction: 0 database, 2 timed records, 3 request de-duplication, 6 action-mode
     * adapter, 7 request description, any other value dependency graph.
     */
    public final int m;
    public Object n;
    public Object o;
    public Object p;
    public Object q;

    /**
     * p holds the statement source that f uses; o and q are not read by the methods shown.
     */
    public n_2(WorkDatabase_Impl database) {
        m = 0;
        n = database;
        o = new b_2(database, 4);
        p = new h(database, 2);
        q = new h(database, 3);
    }

    /**
     * Kind 2 keeps a plain lock object in n and a main-looper Handler in o whose callback points
     * back here; every other kind stores the adjacency map in o.
     */
    public n_2(int kind) {
        m = kind;
        switch (kind) {
            case 2:
                n = new Object();
                Looper mainLooper = Looper.getMainLooper();
                Q2.k_2 callback = new Q2.k_2(this);
                o = new Handler(mainLooper, callback);
                return;
            default:
                n = new R.c_2(10);
                o = new t.j_2(0);
                p = new ArrayList<>();
                q = new HashSet<>();
                return;
        }
    }


    /**
     * In the map in n, a key mapped to null means one request is on the network with nobody
     * waiting, and a list value holds the requests parked behind it.
     */
    public n_2(V0.c_2 cacheDispatcher, PriorityBlockingQueue networkQueue, J_2 delivery) {
        m = 3;
        n = new HashMap<>();
        o = delivery;
        p = cacheDispatcher;
        q = networkQueue;
    }

    /**
     * n is the wrapped callback, p the action-mode wrapper list searched by i, and q caches one
     * menu wrapper per menu builder.
     */
    public n_2(Context context, ActionMode.Callback callback) {
        m = 6;
        o = context;
        n = callback;
        p = new ArrayList<>();
        q = new t.j_2(0);
    }

    /**
     * body may be null, in which case d writes no body field.
     */
    public n_2(String uri, String verb, Map headers, byte[] body) {
        m = 7;
        n = uri;
        o = verb;
        p = headers;
        q = body;
    }

    public static n_2 j() {
        if (r == null) {
            r = new n_2(2);
        }
        return r;
    }

    @Override
    public boolean a(k.b_2 actionMode, MenuItem menuItem) {
        // Converts the mode and item to framework types, wrapping the item with the stored
        // context, and returns the callback's answer.
        return ((ActionMode.Callback) n).onActionItemClicked(i(actionMode), new l.s_2((Context) o, (K.a_2) menuItem));
    }

    /**
     * Returns true when the request was parked, false when the caller must send it. For two
     * requests with key "a", the first stores a->null and returns false; the second finds the key,
     * builds the list [second] and returns true.
     */
    public synchronized boolean o(V0.o_2 request) {
        String cacheKey = request.getCacheKey();
        if (((HashMap) n).containsKey(cacheKey)) {
            List list = (List) ((HashMap) n).get(cacheKey);
            if (list == null) {
                list = new ArrayList<>();
            }
            request.addMarker("waiting-for-response");
            list.add(request);
            ((HashMap) n).put(cacheKey, list);
            if (z_2.a) {
                z_2.a("Request for cacheKey=%s is in flight, putting on hold.", cacheKey);
            }
            return true;
        }
        ((HashMap) n).put(cacheKey, null);
        // Registering this makes p run when the network request finishes.
        request.setNetworkRequestCompleteListener(this);
        if (z_2.a) {
            z_2.a("new request, sending to network %s", cacheKey);
        }
        return false;
    }

    /**
     * Returns false when the record's callback has been collected. Otherwise it drops the record's
     * pending timeout and posts what=1 with event as arg1 to the shared handler.
     */
    public boolean b(Q2.l_2 record, int event) {
        Q2.e_2 callback = (Q2.e_2) record.a.get();
        if (callback == null) {
            return false;
        }
        ((Handler) o).removeCallbacksAndMessages(record);
        Handler handler = Q2.h.x;
        handler.sendMessage(handler.obtainMessage(1, event, 0, callback.a));
        return true;
    }

    @Override
    public boolean c(k.b_2 actionMode, l.l_2 menuBuilder) {
        // The mode is wrapped before the menu so that create, prepare and destroy all reuse one
        // wrapper per mode.
        k.f_2 actionModeWrapper = i(actionMode);
        t.j_2 menus = (t.j_2) q;
        Menu menu = (Menu) menus.get(menuBuilder);
        if (menu == null) {
            menu = new A_2((Context) o, menuBuilder);
            menus.put(menuBuilder, menu);
        }
        return ((ActionMode.Callback) n).onPrepareActionMode(actionModeWrapper, menu);
    }

    @Override
    public void d(JsonWriter jsonWriter) throws IOException {
        // Writes params with a firstline object holding uri and verb, then the headers from p,
        // then the optional body.
        jsonWriter.name("params").beginObject();
        jsonWriter.name("firstline").beginObject();
        jsonWriter.name("uri").value((String) n);
        jsonWriter.name("verb").value((String) o);
        jsonWriter.endObject();
        v1.g_2.e(jsonWriter, (Map) p);
        byte[] bodyBytes = (byte[]) q;
        if (bodyBytes != null) {
            // Flag 0 is Base64.DEFAULT, which breaks long output into lines.
            jsonWriter.name("body").value(Base64.encodeToString(bodyBytes, 0));
        }
        jsonWriter.endObject();
    }

    public boolean m(Q2.e_2 callback) {
        // True only when a current record exists and its weak reference still holds this exact
        // callback, compared by identity.
        Q2.l_2 current = (Q2.l_2) p;
        return current != null && callback != null && current.a.get() == callback;
    }
    /**
     * Finds the wrapper by identity with a linear search; a miss creates a wrapper and keeps it,
     * and nothing here removes entries.
     */
    public k.f_2 i(k.b_2 actionMode) {
        ArrayList wrappers = (ArrayList) p;
        int size = wrappers.size();
        for (int index = 0; index < size; index++) {
            k.f_2 wrapper = (k.f_2) wrappers.get(index);
            if (wrapper != null && wrapper.b == actionMode) {
                return wrapper;
            }
        }
        k.f_2 newWrapper = new k.f_2((Context) o, actionMode);
        wrappers.add(newWrapper);
        return newWrapper;
    }

    @Override
    public void g(k.b_2 actionMode) {
        k.f_2 actionModeWrapper = i(actionMode);
        ((ActionMode.Callback) n).onDestroyActionMode(actionModeWrapper);
    }

    @Override
    public boolean e(k.b_2 actionMode, l.l_2 menuBuilder) {
        k.f_2 actionModeWrapper = i(actionMode);
        t.j_2 menus = (t.j_2) q;
        Menu menu = (Menu) menus.get(menuBuilder);
        if (menu == null) {
            menu = new A_2((Context) o, menuBuilder);
            menus.put(menuBuilder, menu);
        }
        return ((ActionMode.Callback) n).onCreateActionMode(actionModeWrapper, menu);
    }

    /**
     * Runs when a network request finishes. It drops the key, and if requests waited it sends the
     * first one out and keeps the rest mapped. For example, a waiting list [b, c] queues b and
     * leaves the key mapped to [c].
     */
    public synchronized void p(V0.o_2 request) {
        String cacheKey = request.getCacheKey();
        List list = (List) ((HashMap) n).remove(cacheKey);
        if (list != null && !list.isEmpty()) {
            if (z_2.a) {
                z_2.b("%d waiting requests for cacheKey=%s; resend to network", list.size(), cacheKey);
            }
            V0.o_2 nextRequest = (V0.o_2) list.remove(0);
            ((HashMap) n).put(cacheKey, list);
            nextRequest.setNetworkRequestCompleteListener(this);
            if (p != null) {
                BlockingQueue networkQueue = (PriorityBlockingQueue) q;
                if (networkQueue != null) {
                    try {
                        // On interruption the thread's interrupt flag is restored and b is called
                        // on the dispatcher in p.
                        networkQueue.put(nextRequest);
                    } catch (InterruptedException e) {
                        z_2.a("Couldn't add request to queue. %s", e.toString());
                        Thread.currentThread().interrupt();
                        ((V0.c_2) p).b();
                    }
                }
            }
        }
    }

    public void q(Q2.e_2 callback) {
        // n is the kind-2 lock. Pausing sets c and cancels the record's timeout, so the record
        // stays current until r resumes it.
        synchronized (n) {
            if (m(callback)) {
                Q2.l_2 current = (Q2.l_2) p;
                if (!current.c) {
                    current.c = true;
                    ((Handler) o).removeCallbacksAndMessages(current);
                }
            }
        }
    }

    /**
     * Resuming clears c and restarts the timeout through s.
     */
    public void r(Q2.e_2 callback) {
        synchronized (n) {
            if (m(callback)) {
                Q2.l_2 current = (Q2.l_2) p;
                if (current.c) {
                    current.c = false;
                    s(current);
                }
            }
        }
    }

    /**
     * Posts the timeout message (what=0) for the record. A duration of -2 never times out, -1
     * gives 1500 ms, any other non-positive value gives 2750 ms, and a positive value is used as
     * milliseconds. For example, b=0 waits 2750 ms.
     */
    public void s(Q2.l_2 record) {
        int duration = record.b;
        if (duration == -2) {
            return;
        }
        if (duration <= 0) {
            if (duration == -1) {
                duration = 1500;
            } else {
                duration = 2750;
            }
        }
        Handler handler = (Handler) o;
        // Clearing the record's earlier messages leaves at most one timeout pending.
        handler.removeCallbacksAndMessages(record);
        handler.sendMessageDelayed(Message.obtain(handler, 0, record), duration);
    }

    /**
     * Moves the queued record from q into p and posts what=0 for its callback; if the callback was
     * collected, p is cleared so no record counts as current.
     */
    public void t() {
        Q2.l_2 next = (Q2.l_2) q;
        if (next == null) {
            return;
        }
        p = next;
        q = null;
        Q2.e_2 callback = (Q2.e_2) next.a.get();
        if (callback != null) {
            Handler handler = Q2.h.x;
            handler.sendMessage(handler.obtainMessage(0, callback.a));
        } else {
            p = null;
        }
    }

    /**
     * Passes id at index 1 to a statement obtained from p and runs it in a transaction. The
     * statement is handed back to p in the outer finally, even when execution throws.
     */
    public void f(String id) {
        WorkDatabase database = (WorkDatabase_Impl) n;
        database.assertNotSuspendingTransaction();
        t0.u_2 sharedStatement = (h) p;
        y0.j_2 statement = sharedStatement.a();
        statement.d(1, id);
        try {
            database.beginTransaction();
            try {
                statement.a();
                // Without this, endTransaction would not commit the work.
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            sharedStatement.d(statement);
        }
    }

    /**
     * Depth-first post-order, so a node is appended only after everything its edges reach, which
     * puts dependencies first. visiting holds the current path, and meeting a node already on it
     * means a cycle. For edges a->[b] and b->[], the result is [b, a].
     */
    public void h(Object node, ArrayList result, HashSet visiting) {
        if (result.contains(node)) {
            return;
        }
        if (visiting.contains(node)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }
        visiting.add(node);
        t.j_2 graph = (t.j_2) o;
        ArrayList edges = (ArrayList) graph.get(node);
        if (edges != null) {
            int size = edges.size();
            for (int index = 0; index < size; index++) {
                h(edges.get(index), result, visiting);
            }
        }
        visiting.remove(node);
        result.add(node);
    }
}
