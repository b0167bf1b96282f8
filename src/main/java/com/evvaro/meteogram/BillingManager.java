/*
 * Keeps an app's purchase entitlements in sync with the Play Billing library. It connects a
 * BillingClient and queries purchases by product type, keeping only those whose signature checks
 * out against the joined public key. Each product id of those purchases is then sent to a
 * verification server. Two countdowns gate the work. pendingVerifications waits for every purchase
 * query to answer before verification starts. verifyCounter waits for every verification result,
 * each fed back through updateState, before the premium, platinum and cache flags are written to
 * preferences. A lowered entitlement is only stored after enough failed rounds accumulate.
 */
package com.evvaro.meteogram;

import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.ClientSettings;
import app.core.TaskHandler;

/**
 * Talks to Play Billing: loads the product details, queries the purchases, checks each one's
 * signature and has the verification server confirm it, then records the entitlement
 * (updateState). Without a store (billing unavailable) nothing is recorded.
 */
public final class BillingManager implements PurchasesUpdatedListener {
    /**
     * Public key used to verify purchase signatures.
     */
    public static final String billingPublicKey = KeyParts.joinKeys(KeyParts.keyEntries);

    /**
     * Built by buildProductMap, which also fills productTypes as a side effect.
     */
    public final List<QueryProductDetailsParams.Product> inappProducts;
    public final List<QueryProductDetailsParams.Product> subsProducts;

    public final int appWidgetId;
    public final WeakReference<Context> contextRef;

    public final boolean showDialogs;
    public final boolean useAppContext;
    /**
     * Keyed by product id and filled by onProductDetailsResponse; getProductPrices reads from it.
     */
    public final HashMap<String, ProductDetails> productDetails = new HashMap<>();
    /**
     * Maps each known product id to "inapp" or "subs", taking the type from the list it was built
     * from. The map is used for the verification URL and the deep-link decision.
     */
    public final HashMap<String, String> productTypes = new HashMap<>();
    /**
     * Signature-checked purchases collected across all queries of one round. checkDeviceState
     * clears the list before a new round starts.
     */
    public final ArrayList<Purchase> purchases = new ArrayList<>();
    public BillingClient billingClient;
    public boolean ready;
    public boolean retrying = false;
    public HashSet pendingSkus;
    public final HashMap<String, String> pendingProducts = new HashMap<>();
    public Snackbar snackbar;
    public boolean showSnackbar;

    public int lastResponse = -1;
    /**
     * Entitlement as last stored. updateState compares the new results against these values to
     * detect a lowered status.
     */
    public boolean lastPremium;
    public boolean lastPlatinum;
    public boolean lastCacheBust;
    /**
     * OR-accumulated across the updateState calls of a round, so a single positive result is
     * enough to set the flag.
     */
    public boolean premiumPending;
    public boolean platinumPending;
    public boolean subsPending;
    public boolean cacheBustPending;
    public String lastSku;
    public String cacheBustSku;
    /**
     * Number of purchase queries still awaiting an answer. It is raised in queryPurchaseAsync and
     * lowered in verifyPurchases.
     */
    public int pendingVerifications;
    /**
     * Number of updateState calls still expected before the state may be written.
     */
    public int verifyCounter;
    public boolean cacheBust;

    public BillingManager(Context context, int widgetId, boolean showErrors, boolean appContext) {
        // The inapp list is built before the subs list. If an id appeared in both, productTypes
        // would keep "subs".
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

        // Seeds the last* flags from stored settings, so the first round can detect a drop from a
        // previously stored entitlement.
        lastPlatinum = MeteogramUtils.isPremiumUser(context, false);
        lastCacheBust = MeteogramUtils.isCacheBustEnabled(context, false);
        lastPremium = MeteogramUtils.isEntitled(context, false, false);

        premiumPending = false;
        platinumPending = false;
        subsPending = false;
        cacheBustPending = false;
        lastSku = null;
        cacheBustSku = null;
        pendingVerifications = 0;
        verifyCounter = 0;

        // The client reads the billing-overrides testing meta-data itself.
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();

        // Step 0 of BillingQueryTask is handed to startConnection together with this manager.
        final Runnable connectionCallback = new BillingQueryTask(this,0);

        billingClient.startConnection(new ClientSettings(12, this, connectionCallback));

    }

    /**
     * Only an OK response stores anything. Each detail is keyed by its product id, so a repeated
     * id replaces the earlier entry, and a failed response leaves the map unchanged.
     */
    public static void onProductDetailsResponse(BillingManager manager, BillingResult billingResult, List<ProductDetails> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (ProductDetails details : list) {
                manager.productDetails.put(details.getProductId(), details);
            }
        }
    }

    /**
     * Appends one t/f letter per flag. For example, ("update", true, false, true) gives "update
     * (tft)".
     */
    public static String formatStatus(String statusMessage, boolean premium, boolean show_platinum, boolean show_cache) {
        return new StringBuilder().append(statusMessage).append(" (")
                .append(premium ? "t" : "f")
                .append(show_platinum ? "t" : "f")
                .append(show_cache ? "t" : "f")
                .append(")").toString();
    }

    /**
     * Does nothing when dialogs are disabled, or when getContext yields null because the weak
     * reference was cleared.
     */
    public final void showErrorDialog(String message) {
        if (!showDialogs) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(context);
        dialog.setMessage(message);
        dialog.setPositiveButton(context.getString(R.string.dismiss), new DialogClickListener3(0, this, context));
        dialog.create().show();
    }

    /** Whether the store supports subscriptions (false while not connected). */
    public final boolean checkConnection() {
        // While the client is not connected the response code is not OK, so this returns false.
        final BillingResult result = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /** Queries the purchases of one product type ("inapp" or "subs"); the answer comes to onPurchasesUpdated. */
    public final void queryPurchaseAsync(final String sku) {

        // Copied into a local so a concurrent disconnect, which nulls the field, cannot change it
        // mid-call. After a disconnect the method returns without counting a query.
        final BillingClient localBillingClient = billingClient;
        if (localBillingClient == null) {
            return;
        }

        // Counted before the asynchronous call, so verifyPurchases cannot reach zero until this
        // query's answer has arrived.
        pendingVerifications++;

        final BillingResponseListener listener = new BillingResponseListener(this, sku);

        localBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(sku).build(), listener);
    }

    public final void verifyPurchases() {

        // Only the answer that brings the count back to zero continues. With an "inapp" and a
        // "subs" query pending (2), the first answer leaves 1 and returns, and the second reaches
        // 0.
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

        // The context is cast to Activity here, so the snackbar is only shown when dialogs are
        // enabled and there is something to verify.
        if (showSnackbar && showDialogs && !purchases.isEmpty()) {
            snackbar = Snackbar.make(((Activity) context).findViewById(R.id.main_container), R.string.verifying_purchase, Snackbar.LENGTH_INDEFINITE);
            snackbar.show();
        }

        final String packageName_int = MeteogramUtils.getAccountId(context, 256);
        String androidId = MeteogramUtils.getAccountFlag(context);
        String appId = Integer.toString(1913);

        // This extra count is consumed by the updateState call at the end of this method. With no
        // product ids to verify, that call alone brings the counter to zero and writes the state.
        verifyCounter++;

        for (final Purchase purchase : purchases) {
            ArrayList<String> skuList = new ArrayList<>();
            JSONObject purchaseJson;
            try {
                // A purchase whose JSON cannot be parsed is skipped.
                purchaseJson = new JSONObject(purchase.getOriginalJson());
            } catch (JSONException e) {
                continue;
            }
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
                // Takes "token" when present, otherwise "purchaseToken".
                final String purchaseToken = purchaseJson.optString("token", purchaseJson.optString("purchaseToken"));
                final String packageId = purchaseJson.optString("packageName");
                final String billingType =  productTypes.get(itemSku);
                final TaskHandler taskHandler = new TaskHandler(this, itemSku, purchaseToken, packageId, billingType);

                // One count per server request. With one purchase listing two product ids the
                // counter rises by 1 + 2 = 3. The final call below then leaves two more
                // updateState calls needed before the state is written.
                verifyCounter++;

                StringBuilder sb = new StringBuilder();
                // The scheme depends on whether the device supports TLS 1.2.
                sb.append(MeteogramUtils.supportsTls12(context) ? "https:/" : "http:/");
                sb.append("/");
                sb.append("verify.widget-api.example");
                // The path segments are, in order: package, product type, product id, token,
                // account id, account flag and a fixed app number.
                sb.append("/verifyPurchase/").append(packageId).append("/").append(billingType).append("/").append(itemSku).append("/").append(purchaseToken).append("/").append(packageName_int).append("/").append(androidId).append("/").append(appId);

                String urlString = sb.toString();
                WeatherFetchTask serverRequest = new WeatherFetchTask(urlString);

                app.core.ServiceHolder.getInstance().executeTask(serverRequest, taskHandler);

            }
        }

        // Contributes no entitlement and only balances the increment made before the loop.
        updateState(false, false,false, false, false, null, null);

    }

    public final void updateState(boolean premium, boolean show_platinum, boolean subs, boolean donation, boolean show_cache, String sku, String cacheSku) {

        // Results are OR-ed in, so a later negative result never clears a positive one from the
        // same round.
        premiumPending = premiumPending || premium;
        platinumPending = platinumPending || show_platinum;
        subsPending = subsPending || subs;
        cacheBustPending = cacheBustPending || donation;
        cacheBust = cacheBust || show_cache;

        // A null sku keeps the previous one, so the deep links use the last product that reported
        // one.
        lastSku = (sku != null) ? sku : lastSku;
        cacheBustSku = (cacheSku != null) ? cacheSku : cacheBustSku;

        // Every call decrements the counter, but only the call that reaches zero goes on to write
        // anything.
        if (--verifyCounter != 0) {
            return;
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        // Platinum follows from a platinum or subscription result, or from cache and premium
        // together. For example, premium and donation true with the rest false gives platinum
        // true.
        boolean platinum = platinumPending || subsPending || (cacheBustPending && premiumPending);

        // if there has been a change to true to false status, increment or initialise shared preference failedVerifyPurchaseCount
        boolean lowered_premium = !premiumPending && lastPremium;
        boolean lowered_platinum = !platinum && lastPlatinum;
        boolean lowered_cache = !cacheBust && lastCacheBust;

        // A round counts as failed when it is a retry, or when any stored flag would drop from
        // true to false.
        boolean failedVerify = (retrying || lowered_premium || lowered_platinum || lowered_cache);

        // A retry adds 1 to the failure count and any other failure adds 3. Starting from 0
        // without retries, ten failed rounds are needed to reach 30.
        int newoffset = retrying ? 1 : 3;

        if (failedVerify) {
            String failedVerifyPurchaseCountString = SettingsHelper.getStringPreference(context, Integer.MAX_VALUE, "failedVerifyPurchaseCount", R.string.default_failedVerifyPurchaseCount);
            int failedVerifyPurchaseCount = Integer.parseInt(failedVerifyPurchaseCountString);
            failedVerifyPurchaseCount += newoffset;
            String status = formatStatus("failed +" + newoffset + " (" + failedVerifyPurchaseCount + "/30)", lastPremium, lastPlatinum, lastCacheBust);
            SettingsHelper.logDebugMessage(context, appWidgetId, "billing", null,null,  status,true);
            // The stored status is only lowered after 30 failed verifications
            if (failedVerifyPurchaseCount < 30) {
                SettingsHelper.putPreferenceString(Integer.MAX_VALUE, context, "failedVerifyPurchaseCount", String.valueOf(failedVerifyPurchaseCount));
                return;
            }
        }

        String status = formatStatus("update", premiumPending, platinum, cacheBust);
        SettingsHelper.logDebugMessage(context, appWidgetId, "billing", null,null,  status,true);

        SettingsHelper.putPreferenceString(Integer.MAX_VALUE, context, "failedVerifyPurchaseCount", "0");
        SettingsHelper.putPreferenceString(Integer.MAX_VALUE, context, "premium", premiumPending ? "true" : "false");
        SettingsHelper.putPreferenceString(Integer.MAX_VALUE, context,"platinum", platinum ? "true" : "false");
        SettingsHelper.putPreferenceString(Integer.MAX_VALUE, context,"cacheBust", cacheBust ? "true" : "false");

        // A subscription-management link is stored only when the product behind platinum is a
        // "subs" product. Otherwise any earlier link is removed.
        if (platinum && productTypes.get(lastSku).equals("subs")) {
            SettingsHelper.putPreferenceString(Integer.MAX_VALUE, context, "deepLinkPlatinum", "https://play.google.com/store/account/subscriptions?sku=" + lastSku + "&package=" + context.getPackageName());
        } else {
            SettingsHelper.removeSetting(Integer.MAX_VALUE, context,"deepLinkPlatinum");
        }

        if (cacheBust && productTypes.get(cacheBustSku).equals("subs")) {
            SettingsHelper.putPreferenceString(Integer.MAX_VALUE, context, "deepLinkCacheBust", "https://play.google.com/store/account/subscriptions?sku=" + cacheBustSku + "&package=" + context.getPackageName());
        } else {
            SettingsHelper.removeSetting(Integer.MAX_VALUE, context,"deepLinkCacheBust");
        }

        // Remembered as the baseline against which the next round detects a lowered status.
        lastPremium = premiumPending;
        lastPlatinum = platinum;
        lastCacheBust = cacheBust;

    }

    /**
     * The connection is ended only when the client is ready. Nulling the field then makes
     * queryPurchaseAsync and checkDeviceState skip billing, while a client that is not ready is
     * kept.
     */
    public final void disconnect() {
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    public final Context getContext() {
        // The weak reference may return null once the original context is collected, and callers
        // check for that.
        return (useAppContext ? MyApplication.instance : contextRef.get());
    }

    public final void checkDeviceState() {

        Context context = getContext();

        PowerManager pm = (PowerManager) MyApplication.instance.getSystemService(Context.POWER_SERVICE);
        // Skips the round when the screen is not interactive or the device is in Doze idle,
        // logging the current stored flags instead.
        if (pm == null || !pm.isInteractive()) {
            String status = formatStatus("non-interactive", lastPremium, lastPlatinum, lastCacheBust);
            SettingsHelper.logDebugMessage(context, appWidgetId, "billing", null,null,  status,true);
            return;
        }
        pm = (PowerManager) MyApplication.instance.getSystemService(Context.POWER_SERVICE);
        if (pm != null && pm.isDeviceIdleMode()) {
            String status = formatStatus("idle", lastPremium, lastPlatinum, lastCacheBust);
            SettingsHelper.logDebugMessage(context, appWidgetId, "billing", null,null,  status,true);
            return;
        }

        // Starts the round with an empty list so purchases from an earlier round are not verified
        // again.
        purchases.clear();
        final Runnable queryPurchaseTask = new BillingQueryTask(this,1);

        // A connected client runs step 1 of the query task immediately. Otherwise the client
        // reconnects and passes the task along with the connection.
        if (ready) {
            queryPurchaseTask.run();
        } else {
            BillingClient localBillingClient = billingClient;
            if (localBillingClient != null) {
                localBillingClient.startConnection(new ClientSettings(12, this, queryPurchaseTask));
            }
        }

    }

    /**
     * Besides returning the read-only product list, this records each id's type in productTypes. A
     * repeated id takes the type of the last call.
     */
    public final List<QueryProductDetailsParams.Product> buildProductMap(String offerType, List<String> productList) {
        ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productListString : productList) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productListString).setProductType(offerType).build());
            productTypes.put(productListString, offerType);
        }
        return Collections.unmodifiableList(products);
    }

    /**
     * Returns a raw list of SubscriptionPlan. An unknown sku yields an empty list. A subscription
     * yields one plan per offer tagged with subType. A one-time product yields a single plan with
     * "app" as both period and type.
     */
    public final ArrayList getProductPrices(final String sku, String subType) {

        ArrayList plans = new ArrayList();

        ProductDetails productDetails = this.productDetails.get(sku);
        if (productDetails != null) {
            List<ProductDetails.SubscriptionOfferDetails> prices = productDetails.getSubscriptionOfferDetails();
            if (prices != null) {
                for (ProductDetails.SubscriptionOfferDetails price : prices) {
                    List<String> types = price.getOfferTags();
                    if (types.contains(subType)) {
                        // the last pricing phase is the recurring price
                        List<ProductDetails.PricingPhase> phases = price.getPricingPhases().getPricingPhaseList();
                        ProductDetails.PricingPhase phase = phases.get(phases.size() - 1);
                        // The billing period is lowercased, so "P1M" becomes "p1m".
                        SubscriptionPlan plan = new SubscriptionPlan(sku, phase.getBillingPeriod().toLowerCase(Locale.ROOT), subType, phase.getFormattedPrice());
                        plans.add(plan);
                    }
                }
            } else {
                ProductDetails.OneTimePurchaseOfferDetails prod = productDetails.getOneTimePurchaseOfferDetails();
                if (prod != null) {
                    plans.add(new SubscriptionPlan(sku, "app", "app", prod.getFormattedPrice()));
                }
            }
        }
        return plans;
    }

    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        int responseCode =  billingResult.getResponseCode();
        // Code 0 is BillingResponseCode.OK. On any other code, or a null list, nothing is added.
        if (responseCode == 0 && list != null) {
            for (Purchase purchase : list) {
                String purchaseData = purchase.getOriginalJson();
                String dataSignature = purchase.getSignature();
                boolean isSignatureValid = false;
                try {
                    // An IOException leaves the flag false, so the purchase is dropped like one
                    // with a bad signature.
                    isSignatureValid = SettingsHelper.verifySignature(billingPublicKey, purchaseData, dataSignature);
                } catch (IOException e) {
                    // treated as an invalid signature
                }
                if (!isSignatureValid)
                {
                    continue;
                }
                // Added to the shared list that verifyPurchases sends for server verification.
                purchases.add(purchase);
            }
        }
        // Called even on an error response, so this answer still lowers the pending query count.
        verifyPurchases();
    }

}
