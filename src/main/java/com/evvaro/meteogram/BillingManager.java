package com.evvaro.meteogram;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.play_billing.M1_2;
import com.google.android.gms.internal.play_billing.N1_2;
import com.google.android.gms.internal.play_billing.P1_2;
import com.google.android.gms.internal.play_billing.Q1_2;
import com.google.android.gms.internal.play_billing.Q_2;
import com.google.android.gms.internal.play_billing.R1;
import com.google.android.gms.internal.play_billing.b2_2;
import com.google.android.gms.internal.play_billing.c1_2;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BillingManager {
    /**
     * Public key used to verify purchase signatures.
     */
    public static final String billingPublicKey = KeyParts.joinKeys(KeyParts.keyEntries);

    public final b3.M inappProducts;
    public final b3.M subsProducts;

    public final int appWidgetId;
    public final WeakReference<Context> contextRef;

    public final boolean showDialogs;
    public final boolean useAppContext;
    public final HashMap<String, U0.i> productDetails = new HashMap<>();
    public final HashMap<String, String> productTypes = new HashMap<>();
    public final ArrayList<Purchase> purchases = new ArrayList<>();
    public U0.a_2 billingClient;
    public boolean ready;
    public boolean retrying = false;
    public HashSet pendingSkus;
    public final HashMap<String, Boolean> pendingProducts = new HashMap<>();
    public Q2.j_2 snackbar;
    public boolean showSnackbar;

    public int lastResponse = -1;
    public boolean lastPremium;
    public boolean lastPlatinum;
    public boolean lastCacheBust;
    public boolean premiumPending;
    public boolean platinumPending;
    public boolean subsPending;
    public boolean cacheBustPending;
    public String lastSku;
    public String cacheBustSku;
    public int pendingVerifications;
    public int verifyCounter;
    public boolean cacheBust;
    public final K1.i retryHandler;

    public BillingManager(Context context, int widgetId, boolean showErrors, boolean appContext) {
        inappProducts = buildProductMap("inapp", Collections.unmodifiableList(Arrays.asList(
                "premium_upgrade",
                "inapp_premium",
                "5000_credits",
                "10000_credits",
                "subs_f00m",
                "subs_p00m",
                "subs_00m",
                "inapp_platinum",
                "cache_00m",
                "inapp_cache")));
        subsProducts = buildProductMap("subs", Collections.unmodifiableList(Arrays.asList(
                "test_p01m",
                "test_p03m",
                "test_p12m",
                "subs_f01m",
                "subs_f03m",
                "subs_f12m",
                "subs_p03m",
                "subs_p12m",
                "subs_01m",
                "subs_03m",
                "subs_12m",
                "subs_platinum",
                "cache_01m",
                "cache_03m",
                "cache_12m",
                "subs_cache")));

        contextRef = new WeakReference<>(context);
        showDialogs = showErrors;
        useAppContext = appContext;
        appWidgetId = widgetId;

        lastPlatinum = AppUtils.isPremiumUser(context, false);
        lastCacheBust = AppUtils.isCacheBustEnabled(context, false);
        lastPremium = AppUtils.isEntitled(context, false, false);

        premiumPending = false;
        platinumPending = false;
        subsPending = false;
        cacheBustPending = false;
        lastSku = null;
        cacheBustSku = null;
        pendingVerifications = 0;
        verifyCounter = 0;

        retryHandler = new K1.i(this,19);

        N2.f_2 clientParams = new N2.f_2(12);

        boolean supportsPendingPurchases = false;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            supportsPendingPurchases = ai.metaData.getBoolean("com.google.android.play.billingclient.enableBillingOverridesTesting", false);
        } catch (Exception e) {
            supportsPendingPurchases = false;
        }

        if (supportsPendingPurchases) {
            billingClient = new U0.s_2(clientParams, context, this);
        } else {
            billingClient = new U0.a_2(clientParams, context, this);
        }

        final Runnable connectionCallback = new BillingQueryTask(this,0);

        billingClient.g(new P0.e_2(12, this, connectionCallback));

    }

    public static void onProductDetailsResponse(BillingManager manager, U0.d_2 billingResult, ArrayList list) {
        if (billingResult.a == 0) {
            for (U0.i details : (ArrayList<U0.i>) list) {
                manager.productDetails.put(details.c, details);
            }
        }
    }

    public static String formatStatus(String statusMessage, boolean premium, boolean show_platinum, boolean show_cache) {
        return new StringBuilder().append(statusMessage).append(" (")
                .append(premium ? "t" : "f")
                .append(show_platinum ? "t" : "f")
                .append(show_cache ? "t" : "f")
                .append(")").toString();
    }

    public final void showErrorDialog(String message) {
        if (!showDialogs) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }
        C2.b_2 dialog = new C2.b_2(context);
        ((g.d_2) dialog.n).f = message;
        dialog.o(context.getString(R.string.dismiss), new DialogClickListener3(0, this, context));
        dialog.e().show();
    }

    public final boolean checkConnection() {
        final U0.d_2 result;
        if (!billingClient.d()) {
            result = U0.x_2.k;
            if (result.a != 0) {
                billingClient.u(2, 5, result);
            } else {
                try {
                    billingClient.m(U0.v_2.c(5));
                } catch (Throwable th) {
                    // ignored
                }
            }
        } else {
            if (billingClient.j) {
                result = U0.x_2.j;
            } else {
                result = U0.x_2.m;
            }
            int responseCode = result.a;
            if (responseCode != 0) {
                N1_2 billingResult = null;
                try {
                    final M1_2 resultBuilder = N1_2.r();
                    final Q1_2 statusBuilder = R1.r();
                    statusBuilder.e(result.a);
                    final String str = result.b;
                    statusBuilder.d();
                    R1.o((R1) statusBuilder.n, str);
                    statusBuilder.f(9);
                    resultBuilder.e(statusBuilder);
                    resultBuilder.f(5);
                    final c1_2 detailsBuilder = b2_2.o();
                    detailsBuilder.d();
                    b2_2.n((b2_2) detailsBuilder.n, 2);
                    final b2_2 details = (b2_2) detailsBuilder.b();
                    resultBuilder.d();
                    N1_2.p((N1_2) resultBuilder.n, details);
                    billingResult = (N1_2) resultBuilder.b();
                } catch (Exception e) {
                    // ignored
                }
                billingClient.l(billingResult);
            } else {
                P1_2 productDetailsResponse = null;
                try {
                    final c1_2 responseBuilder = P1_2.q();
                    responseBuilder.d();
                    P1_2.p((P1_2) responseBuilder.n, 5);
                    final c1_2 detailsBuilder = b2_2.o();
                    detailsBuilder.d();
                    b2_2.n((b2_2) detailsBuilder.n, 2);
                    final b2_2 details = (b2_2) detailsBuilder.b();
                    responseBuilder.d();
                    P1_2.n((P1_2) responseBuilder.n, details);
                    productDetailsResponse = (P1_2) responseBuilder.b();
                } catch (Exception e) {
                    // ignored
                }
                billingClient.m(productDetailsResponse);
            }
        }
        return result.a == 0;
    }

    public final void queryPurchaseAsync(final String sku) {

        final U0.a_2 localBillingClient = billingClient;
        if (localBillingClient == null) {
            return;
        }

        pendingVerifications++;

        final BillingResponseListener listener = new BillingResponseListener(this, sku);

        if (!localBillingClient.d()) {
            U0.d_2 billingResult = U0.x_2.k;
            localBillingClient.u(2, 9, billingResult);
            listener.d(billingResult, Q_2.q);
        } else if (TextUtils.isEmpty(sku)) {
            U0.d_2 billingResult = U0.x_2.f;
            localBillingClient.u(50, 9, billingResult);
            listener.d(billingResult, Q_2.q);
        } else if (U0.a_2.h(new B1.e_2(localBillingClient, sku, listener), 30000L, new B1.d_2(12, localBillingClient, listener), localBillingClient.s(), localBillingClient.k()) == null) {
            final U0.d_2 billingResult2 = localBillingClient.i();
            localBillingClient.u(25, 9, billingResult2);
            listener.d(billingResult2, Q_2.q);
        }
    }

    public final void verifyPurchases() {

        if (--pendingVerifications != 0) {
            return;
        }

        final ArrayList<Purchase> purchases = this.purchases;

        Context context = getContext();
        if (context == null) {
            return;
        }

        if (purchases == null) {
            return;
        }

        if (showSnackbar && showDialogs && !purchases.isEmpty()) {
            snackbar = Q2.j_2.f(((g.j_2) context).findViewById(2131297114), R.string.verifying_purchase, -2);
            snackbar.i();
        }

        final String packageName_int = AppUtils.getAccountId(context, 256);
        String androidId = AppUtils.getAccountFlag(context);
        String appId = Integer.toString(1913);

        verifyCounter++;

        for (final Purchase purchase : purchases) {
            ArrayList<String> skuList = new ArrayList<>();
            JSONObject purchaseJson = purchase.c;
            // Newer purchases list several product ids, older ones a single one
            if (purchaseJson.has("productIds")) {
                JSONArray productIds = purchaseJson.optJSONArray("productIds");
                if (productIds != null) {
                    for (int index = 0; index < productIds.length(); index++) {
                        skuList.add(productIds.optString(index));
                    }
                }
            } else if (purchaseJson.has("productId")) {
                skuList.add(purchaseJson.optString("productId"));
            }
            for (String itemSku : skuList) {
                final String purchaseToken = purchaseJson.optString("token", purchaseJson.optString("purchaseToken"));
                final String packageId = purchaseJson.optString("packageName");
                final String billingType =  productTypes.get(itemSku);
                final P0.n_2 taskHandler = new P0.n_2(this, itemSku, purchaseToken, packageId, billingType);

                verifyCounter++;

                StringBuilder sb = new StringBuilder();
                sb.append(AppUtils.supportsTls12(context) ? "https:/" : "http:/");
                sb.append("/");
                sb.append("verify.widget-api.example");
                sb.append("/verifyPurchase/").append(packageId).append("/").append(billingType).append("/").append(itemSku).append("/").append(purchaseToken).append("/").append(packageName_int).append("/").append(androidId).append("/").append(appId);

                String urlString = sb.toString();
                App2TimingTask serverRequest = new App2TimingTask(urlString);

                P0.l_2.k().j(serverRequest, taskHandler);

            }
        }

        updateState(false, false,false, false, false, null, null);

    }

    public final void updateState(boolean premium, boolean show_platinum, boolean subs, boolean donation, boolean show_cache, String sku, String cacheSku) {

        premiumPending = premiumPending || premium;
        platinumPending = platinumPending || show_platinum;
        subsPending = subsPending || subs;
        cacheBustPending = cacheBustPending || donation;
        cacheBust = cacheBust || show_cache;

        lastSku = (sku != null) ? sku : lastSku;
        cacheBustSku = (cacheSku != null) ? cacheSku : cacheBustSku;

        if (--verifyCounter != 0) {
            return;
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        boolean platinum = platinumPending || subsPending || (cacheBustPending && premiumPending);

        // if there has been a change to true to false status, increment or initialise shared preference failedVerifyPurchaseCount
        boolean lowered_premium = !premiumPending && lastPremium;
        boolean lowered_platinum = !platinum && lastPlatinum;
        boolean lowered_cache = !cacheBust && lastCacheBust;

        boolean failedVerify = (retrying || lowered_premium || lowered_platinum || lowered_cache);

        int newoffset = retrying ? 1 : 3;

        if (failedVerify) {
            String failedVerifyPurchaseCountString = WidgetHelper.getStringPreference(context, Integer.MAX_VALUE, "failedVerifyPurchaseCount", R.string.pref_failed_verify_purchase_count_default);
            int failedVerifyPurchaseCount = Integer.parseInt(failedVerifyPurchaseCountString);
            failedVerifyPurchaseCount += newoffset;
            String status = formatStatus("failed +" + newoffset + " (" + failedVerifyPurchaseCount + "/30)", lastPremium, lastPlatinum, lastCacheBust);
            WidgetHelper.logDebugMessage(context, appWidgetId, "billing", null,null,  status,true);
            // The stored status is only lowered after 30 failed verifications
            if (failedVerifyPurchaseCount < 30) {
                WidgetHelper.putPreferenceString(Integer.MAX_VALUE, context, "failedVerifyPurchaseCount", String.valueOf(failedVerifyPurchaseCount));
                return;
            }
        }

        String status = formatStatus("update", premiumPending, platinum, cacheBust);
        WidgetHelper.logDebugMessage(context, appWidgetId, "billing", null,null,  status,true);

        WidgetHelper.putPreferenceString(Integer.MAX_VALUE, context, "failedVerifyPurchaseCount", "0");
        WidgetHelper.putPreferenceString(Integer.MAX_VALUE, context, "premium", premiumPending ? "true" : "false");
        WidgetHelper.putPreferenceString(Integer.MAX_VALUE, context,"platinum", platinum ? "true" : "false");
        WidgetHelper.putPreferenceString(Integer.MAX_VALUE, context,"cacheBust", cacheBust ? "true" : "false");

        if (platinum && productTypes.get(lastSku).equals("subs")) {
            WidgetHelper.putPreferenceString(Integer.MAX_VALUE, context, "deepLinkPlatinum", "https://play.google.com/store/account/subscriptions?sku=" + lastSku + "&package=" + context.getPackageName());
        } else {
            WidgetHelper.removeSetting(Integer.MAX_VALUE, context,"deepLinkPlatinum");
        }

        if (cacheBust && productTypes.get(cacheBustSku).equals("subs")) {
            WidgetHelper.putPreferenceString(Integer.MAX_VALUE, context, "deepLinkCacheBust", "https://play.google.com/store/account/subscriptions?sku=" + cacheBustSku + "&package=" + context.getPackageName());
        } else {
            WidgetHelper.removeSetting(Integer.MAX_VALUE, context,"deepLinkCacheBust");
        }

        lastPremium = premiumPending;
        lastPlatinum = platinum;
        lastCacheBust = cacheBust;

    }

    public final void disconnect() {
        if (billingClient != null && billingClient.d()) {
            billingClient.c();
            billingClient = null;
        }
    }

    public final Context getContext() {
        return (useAppContext ? MyApplication.instance : contextRef.get());
    }

    public final void checkDeviceState() {

        Context context = getContext();

        PowerManager pm = (PowerManager) MyApplication.instance.getSystemService(Context.POWER_SERVICE);
        if (pm == null || !pm.isInteractive()) {
            String status = formatStatus("non-interactive", lastPremium, lastPlatinum, lastCacheBust);
            WidgetHelper.logDebugMessage(context, appWidgetId, "billing", null,null,  status,true);
            return;
        }
        pm = (PowerManager) MyApplication.instance.getSystemService(Context.POWER_SERVICE);
        if (pm != null && pm.isDeviceIdleMode()) {
            String status = formatStatus("idle", lastPremium, lastPlatinum, lastCacheBust);
            WidgetHelper.logDebugMessage(context, appWidgetId, "billing", null,null,  status,true);
            return;
        }

        purchases.clear();
        final Runnable queryPurchaseTask = new BillingQueryTask(this,1);

        if (ready) {
            queryPurchaseTask.run();
        } else {
            U0.a_2 localBillingClient = billingClient;
            if (localBillingClient != null) {
                localBillingClient.g(new P0.e_2(12, this, queryPurchaseTask));
            }
        }

    }

    public final b3.M buildProductMap(String offerType, List productList) {
        b3.g_2.b(4, "initialCapacity");
        Object[] products = new Object[4];
        final P0.e_2 productBuilder = new P0.e_2(6);
        Iterator iterator = productList.iterator();
        int count = 0;
        while (iterator.hasNext()) {
            String productListString = (String) (productBuilder.n = (String) iterator.next());
            productBuilder.o = offerType;
            if ("first_party".equals(offerType)) {
                throw new IllegalArgumentException("Serialized doc id must be provided for first party products.");
            }
            if ((String) productBuilder.n == null) {
                throw new IllegalArgumentException("Product id must be provided.");
            }
            if ((String) productBuilder.o == null) {
                throw new IllegalArgumentException("Product type must be provided.");
            }
            U0.j_2 product = new U0.j_2(productBuilder);
            // grow the backing array when it is full
            int capacity = b3.o_2.c(products.length, count + 1);
            if (capacity > products.length) {
                products = Arrays.copyOf(products, capacity);
            }
            products[count] = product;
            count++;
            productTypes.put(productListString, offerType);
        }
        return b3.u_2.g(count, products);
    }

    public final ArrayList getProductPrices(final String sku, String subType) {

        ArrayList plans = new ArrayList();

        U0.i productDetails = this.productDetails.get(sku);
        if (productDetails != null) {
            List prices = productDetails.h;
            if (prices != null) {
                for (U0.h price : (List<U0.h>) prices) {
                    ArrayList types = price.c;
                    if (types.contains(subType)) {
                        // the last pricing phase is the recurring price
                        ArrayList phases = (ArrayList) price.b.n;
                        U0.g_2 phase = (U0.g_2) phases.get(phases.size() - 1);
                        SubscriptionPlan plan = new SubscriptionPlan(sku, phase.b.toLowerCase(Locale.ROOT), subType, phase.a);
                        plans.add(plan);
                    }
                }
            } else {
                U0.f_2 prod = productDetails.a();
                if (prod != null) {
                    plans.add(new SubscriptionPlan(sku, "app", "app", prod.a));
                }
            }
        }
        return plans;
    }

    public final void onPurchasesUpdated(U0.d_2 billingResult, List list) {
        int responseCode =  billingResult.a;
        if (responseCode == 0 && list != null) {
            for (Purchase purchase : (List<Purchase>) list) {
                String purchaseData = purchase.a;
                String dataSignature = purchase.b;
                boolean isSignatureValid = false;
                try {
                    isSignatureValid = WidgetHelper.verifySignature(billingPublicKey, purchaseData, dataSignature);
                } catch (IOException e) {
                    // treated as an invalid signature
                }
                if (!isSignatureValid)
                {
                    continue;
                }
                purchases.add(purchase);
            }
        }
        verifyPurchases();
    }

}
