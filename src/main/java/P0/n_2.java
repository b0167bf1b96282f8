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
    public static n_2 r;
    public final int m;
    public Object n;
    public Object o;
    public Object p;
    public Object q;

    public n_2(WorkDatabase_Impl database) {
        m = 0;
        n = database;
        o = new b_2(database, 4);
        p = new h(database, 2);
        q = new h(database, 3);
    }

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

    public n_2(BillingManager billingManager, String productId, String purchaseToken, String details, String productType) {
        m = 5;
        n = new WeakReference<>(billingManager);
        o = productId;
        p = purchaseToken;
        q = productType;
    }

    public n_2(V0.c_2 cacheDispatcher, PriorityBlockingQueue networkQueue, J_2 delivery) {
        m = 3;
        n = new HashMap<>();
        o = delivery;
        p = cacheDispatcher;
        q = networkQueue;
    }

    public n_2(Context context, ActionMode.Callback callback) {
        m = 6;
        o = context;
        n = callback;
        p = new ArrayList<>();
        q = new t.j_2(0);
    }

    public n_2(String uri, String verb, Map headers, byte[] body) {
        m = 7;
        n = uri;
        o = verb;
        p = headers;
        q = body;
    }

    public n_2(ConfigureActivity activity, Place place, LocationQuery query) {
        m = 4;
        n = new WeakReference<>(activity);
        p = place;
        q = query;
    }

    public n_2(MyPlacePickerActivity activity, Place place, LocationQuery query) {
        m = 4;
        o = new WeakReference<>(activity);
        p = place;
        q = query;
    }

    public static n_2 j() {
        if (r == null) {
            r = new n_2(2);
        }
        return r;
    }

    public static OffloadPolicyBuilder k(JSONObject purchase, boolean consumable, boolean assumeActive) {
        int acknowledgementState = -1;
        int purchaseState;
        int consumptionState;
        try {
            purchaseState = purchase.getInt("purchaseState");
        } catch (JSONException e) {
            purchaseState = -1;
        }
        try {
            consumptionState = purchase.getInt("consumptionState");
        } catch (JSONException e) {
            consumptionState = -1;
        }
        try {
            acknowledgementState = purchase.getInt("acknowledgementState");
        } catch (JSONException e) {
        }
        OffloadPolicyBuilder result = new OffloadPolicyBuilder();
        boolean active = assumeActive || purchaseState != 1;
        result.tertiaryOffloadSupported = active;
        // Non-consumables are only consumed once they are no longer active
        if ((consumable || !active) && (assumeActive || consumptionState == 0)) {
            result.primaryFormatSupported = true;
        }
        if (!result.primaryFormatSupported && (assumeActive || acknowledgementState == 0)) {
            result.secondaryOffloadSupported = true;
        }
        return result;
    }

    public static OffloadPolicyBuilder l(JSONObject subscription, boolean assumeActive) {
        int acknowledgementState;
        try {
            acknowledgementState = subscription.getInt("acknowledgementState");
        } catch (JSONException e) {
            acknowledgementState = -1;
        }
        OffloadPolicyBuilder result = new OffloadPolicyBuilder();
        if (assumeActive || acknowledgementState == 0) {
            result.secondaryOffloadSupported = true;
        }
        Long expiryTime = null;
        Long nowTime = null;
        try {
            expiryTime = subscription.getLong("expiryTimeMillis");
        } catch (JSONException e) {
        }
        try {
            nowTime = subscription.getLong("nowTimeMillis");
        } catch (JSONException e) {
        }
        result.tertiaryOffloadSupported = !assumeActive && (expiryTime == null || nowTime == null || expiryTime.longValue() <= nowTime.longValue()) ? false : true;
        return result;
    }

    @Override
    public boolean a(k.b_2 actionMode, MenuItem menuItem) {
        return ((ActionMode.Callback) n).onActionItemClicked(i(actionMode), new l.s_2((Context) o, (K.a_2) menuItem));
    }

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
        request.setNetworkRequestCompleteListener(this);
        if (z_2.a) {
            z_2.a("new request, sending to network %s", cacheKey);
        }
        return false;
    }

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
        jsonWriter.name("params").beginObject();
        jsonWriter.name("firstline").beginObject();
        jsonWriter.name("uri").value((String) n);
        jsonWriter.name("verb").value((String) o);
        jsonWriter.endObject();
        v1.g_2.e(jsonWriter, (Map) p);
        byte[] bodyBytes = (byte[]) q;
        if (bodyBytes != null) {
            jsonWriter.name("body").value(Base64.encodeToString(bodyBytes, 0));
        }
        jsonWriter.endObject();
    }

    public boolean m(Q2.e_2 callback) {
        Q2.l_2 current = (Q2.l_2) p;
        return current != null && callback != null && current.a.get() == callback;
    }

    @Override
    public void n(Object value) {
        Object secondary = o;
        Object target = n;
        boolean subscriptionActive = false;
        switch (m) {
            case 4:
                {
                    LocationInfo locationInfo = (LocationInfo) value;
                    Reference configureRef = (WeakReference) target;
                    Reference pickerRef = (WeakReference) secondary;
                    if (configureRef != null || pickerRef != null) {
                        Place place = (Place) p;
                        if (locationInfo == null) {
                            LocationQuery query = (LocationQuery) q;
                            if (query != null) {
                                MyApplication app = MyApplication.instance;
                                if (SettingsHelper.isGeocodingEnabled(app)) {
                                    ConfigureActivity activity = (ConfigureActivity) configureRef.get();
                                    String type = query.type;
                                    boolean isAddress = type.equals("address");
                                    int requestCode = query.requestCode;
                                    GeocodeTask task;
                                    if (isAddress) {
                                        String address = query.address;
                                        task = new GeocodeTask(app, address, requestCode);
                                    } else if (type.equals("latlng")) {
                                        double longitude = query.longitude;
                                        boolean precise = query.precise;
                                        double latitude = query.latitude;
                                        task = new GeocodeTask(app, latitude, longitude, requestCode, precise);
                                    } else {
                                        task = null;
                                    }
                                    if (task != null) {
                                        // Resolve the place first, then deliver it through a new handler
                                        n_2 callback = new n_2(activity, place, null);
                                        l_2.k().j(task, callback);
                                        return;
                                    }
                                }
                                return;
                            }
                        }
                        if (locationInfo != null) {
                            LatLng location = place.getLocation();
                            if (location != null) {
                                String formattedAddress = place.getFormattedAddress();
                                String address = formattedAddress == null ? "N/A" : formattedAddress;
                                String displayName = place.getDisplayName();
                                int pickerMode = MyPlacePickerActivity.pickerMode;
                                String latitude = MeteogramUtils.formatDecimal(6, location.latitude);
                                String longitude = MeteogramUtils.formatDecimal(6, location.longitude);
                                String label = locationInfo.label;
                                locationInfo.address = address;
                                locationInfo.name = displayName;
                                locationInfo.latitude = latitude;
                                locationInfo.longitude = longitude;
                                locationInfo.label = label;
                                if (configureRef != null) {
                                    ConfigureActivity configureActivity = (ConfigureActivity) configureRef.get();
                                    if (configureActivity != null) {
                                        configureActivity.saveLocation(locationInfo);
                                    }
                                }
                                if (pickerRef != null) {
                                    MyPlacePickerActivity myPlacePickerActivity = (MyPlacePickerActivity) pickerRef.get();
                                    if (myPlacePickerActivity != null) {
                                        myPlacePickerActivity.deliverLocation(myPlacePickerActivity, locationInfo);
                                    }
                                }
                            }
                        }
                    }
                    return;
                }
            default:
                {
                    JSONObject jSONObject = (JSONObject) value;
                    MyApplication myApplication = MyApplication.instance;
                    BillingManager billingManager = (BillingManager) ((WeakReference) target).get();
                    if (billingManager == null || myApplication == null) {
                        return;
                    }
                    if (jSONObject == null) {
                        billingManager.verificationFailed = true;
                        billingManager.updateState(false, false, false, false, false, null, null);
                        return;
                    }
                    jSONObject.toString();
                    boolean responseOk = false;
                    try {
                        responseOk = jSONObject.getBoolean("responseOk");
                    } catch (JSONException e) {
                    }
                    if (!responseOk) {
                        billingManager.updateState(false, false, false, false, false, null, null);
                        return;
                    }
                    boolean assumeIsActive = false;
                    try {
                        assumeIsActive = jSONObject.getBoolean("assumeIsActive");
                    } catch (JSONException e) {
                    }
                    JSONArray jSONArray = null;
                    try {
                        jSONArray = jSONObject.getJSONArray("billingSecrets");
                    } catch (JSONException e) {
                    }
                    String stringPreference = SettingsHelper.getStringPreference(myApplication, Integer.MAX_VALUE, "billingSecret", SettingsHelper.getDefaultStringResId(myApplication, "billingSecret"));
                    boolean secretMatches = false;
                    if (stringPreference != null && jSONArray != null) {
                        for (int index = 0; index < jSONArray.length(); index++) {
                            try {
                                if (String.valueOf(jSONArray.get(index)).equals(stringPreference)) {
                                    secretMatches = true;
                                    break;
                                }
                            } catch (JSONException e) {
                            }
                        }
                    }
                    if (!assumeIsActive && !secretMatches) {
                        billingManager.updateState(false, false, false, false, false, null, null);
                        return;
                    }
                    OffloadPolicyBuilder policy = new OffloadPolicyBuilder();
                    String productType = (String) q;
                    String productId = (String) secondary;
                    boolean premiumActive = false;
                    boolean fPlanActive = false;
                    boolean pPlanActive = false;
                    boolean cacheActive = false;
                    switch (productType) {
                        case "inapp":
                            switch (productId) {
                                case "inapp_platinum":
                                case "subs_00m":
                                    policy = k(jSONObject, false, assumeIsActive);
                                    subscriptionActive = policy.tertiaryOffloadSupported;
                                    break;
                                case "premium_upgrade":
                                case "inapp_premium":
                                    policy = k(jSONObject, false, assumeIsActive);
                                    premiumActive = policy.tertiaryOffloadSupported;
                                    break;
                                case "cache_00m":
                                case "inapp_cache":
                                    policy = k(jSONObject, false, assumeIsActive);
                                    cacheActive = policy.tertiaryOffloadSupported;
                                    break;
                                case "5000_credits":
                                case "10000_credits":
                                    // Credits are consumable
                                    policy = k(jSONObject, true, assumeIsActive);
                                    break;
                                case "subs_f00m":
                                    policy = k(jSONObject, false, assumeIsActive);
                                    fPlanActive = policy.tertiaryOffloadSupported;
                                    break;
                                case "subs_p00m":
                                    policy = k(jSONObject, false, assumeIsActive);
                                    pPlanActive = policy.tertiaryOffloadSupported;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case "subs":
                            switch (productId) {
                                case "subs_01m":
                                case "subs_03m":
                                case "subs_12m":
                                case "subs_platinum":
                                    policy = l(jSONObject, assumeIsActive);
                                    subscriptionActive = policy.tertiaryOffloadSupported;
                                    break;
                                case "subs_cache":
                                case "cache_01m":
                                case "cache_03m":
                                case "cache_12m":
                                    policy = l(jSONObject, assumeIsActive);
                                    cacheActive = policy.tertiaryOffloadSupported;
                                    break;
                                case "test_p01m":
                                case "test_p03m":
                                case "test_p12m":
                                case "subs_p01m":
                                case "subs_p03m":
                                case "subs_p12m":
                                    policy = l(jSONObject, assumeIsActive);
                                    pPlanActive = policy.tertiaryOffloadSupported;
                                    break;
                                case "subs_f01m":
                                case "subs_f03m":
                                case "subs_f12m":
                                    policy = l(jSONObject, assumeIsActive);
                                    fPlanActive = policy.tertiaryOffloadSupported;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    String purchaseToken = (String) p;
                    consume:
                    if (policy.primaryFormatSupported) {
                        billingManager.pendingProducts.put(purchaseToken, productId);
                        HashSet pendingSkus = billingManager.pendingSkus;
                        if (pendingSkus == null) {
                            billingManager.pendingSkus = new HashSet<>();
                        } else if (pendingSkus.contains(purchaseToken)) {
                            // Already being consumed
                            break consume;
                        }
                        billingManager.pendingSkus.add(purchaseToken);
                        BillingResponseListener billingResponseListener = new BillingResponseListener(billingManager);
                        if (purchaseToken == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        }
                        U0.e_2 consumeParams = new U0.e_2();
                        consumeParams.m = purchaseToken;
                        G0.t_2 consumeTask = new G0.t_2(billingManager, consumeParams, billingResponseListener, 5);
                        if (billingManager.ready) {
                            consumeTask.run();
                        } else {
                            U0.a_2 billingClient = billingManager.billingClient;
                            if (billingClient != null) {
                                billingClient.g(new e_2(12, billingManager, consumeTask));
                            }
                        }
                    }
                    if (policy.secondaryOffloadSupported) {
                        if (purchaseToken == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        }
                        B1.n_2 acknowledgeParams = new B1.n_2(1);
                        acknowledgeParams.n = purchaseToken;
                        BillingResponseListener billingResponseListener2 = new BillingResponseListener(billingManager);
                        G0.t_2 acknowledgeTask = new G0.t_2(billingManager, acknowledgeParams, billingResponseListener2, 6);
                        if (billingManager.ready) {
                            acknowledgeTask.run();
                        } else {
                            U0.a_2 billingClient2 = billingManager.billingClient;
                            if (billingClient2 != null) {
                                billingClient2.g(new e_2(12, billingManager, acknowledgeTask));
                            }
                        }
                    }
                    billingManager.updateState(premiumActive, subscriptionActive, fPlanActive, pPlanActive, cacheActive, !subscriptionActive && !pPlanActive && !fPlanActive ? null : productId, cacheActive ? productId : null);
                    return;
                }
        }
    }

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
        handler.removeCallbacksAndMessages(record);
        handler.sendMessageDelayed(Message.obtain(handler, 0, record), duration);
    }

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
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            sharedStatement.d(statement);
        }
    }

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
