/*
 * Adapts Play Billing callbacks to one BillingManager, and that manager is the only state it
 * holds. Each of the four interface methods forwards to a same-class method. The acknowledgement
 * path ends in rebuilding the ConfigureActivity screen. The consumption path credits the user for
 * the two known credit packs or reports their failure. Product details go to BillingManager's
 * static onProductDetailsResponse, and purchase lists go to onPurchasesUpdated.
 */
package com.evvaro.meteogram;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

/**
 * Receives billing results and hands them back to the owning BillingManager: acknowledgement
 * (onPurchaseSetup), consumption (onPurchaseFailed, by purchase token), product details
 * (onPurchaseHistory) and purchases (onSkuDetails).
 */
public final class BillingResponseListener implements AcknowledgePurchaseResponseListener, ConsumeResponseListener, ProductDetailsResponseListener, PurchasesResponseListener {
    /**
     * Every result is handed back to this manager.
     */
    public final BillingManager owner;

    public BillingResponseListener(BillingManager owner) {
        this.owner = owner;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult purchaseResult) {
        onPurchaseSetup(purchaseResult);
    }

    @Override
    public void onConsumeResponse(BillingResult purchaseResult, String purchaseToken) {
        onPurchaseFailed(purchaseResult, purchaseToken);
    }

    @Override
    public void onProductDetailsResponse(BillingResult result, List<ProductDetails> list) {
        onPurchaseHistory(result, list);
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) {
        onSkuDetails(result, list);
    }

    public void onPurchaseSetup(BillingResult purchaseResult) {
        BillingManager callback = this.owner;
        // Nothing happens unless the verifying snackbar is showing.
        if (callback.snackbar != null) {
            // Only a snackbar that is still shown is dismissed. Clearing the field stops a later
            // result from dismissing it again. The screen is rebuilt on the main thread 200 ms
            // later, so it shows the new entitlement.
            if (callback.snackbar.isShownOrQueued()) {
                callback.snackbar.dismiss();
                callback.snackbar = null;
                Context context = callback.getContext();
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (context instanceof ConfigureActivity) ((ConfigureActivity) context).recreate();
                }, 200L);
            }
        }
    }

    public void onPurchaseFailed(BillingResult purchaseResult, String productId) {
        int responseCode = purchaseResult.getResponseCode();
        BillingManager callback = this.owner;
        // The second argument is the purchase token from the consume call, used as the key into
        // pendingProducts. A token that is not in the map gives null, and then nothing further
        // happens for either a success or a failure.
        String productName = callback.pendingProducts.get(productId);
        Context context = callback.getContext();
        // With no context no dialog can be shown, so the result is dropped, a successful one
        // included.
        if (context == null) return;
        // Code 0 is BillingResponseCode.OK. For example, a consumed token mapped to
        // "5000_credits", with showDialogs true, calls purchaseCredits(5000) and then shows
        // purchase_credits_added.
        if (responseCode == 0 && productName != null) {
            boolean showDialogs = callback.showDialogs;
            switch (productName) {
                case "5000_credits":
                    // The credits are added only inside this branch, so with showDialogs false a
                    // successful consume adds none here.
                    if (showDialogs) {
                        ((ConfigureActivity) context).purchaseCredits(5000);
                        callback.showErrorDialog(context.getString(R.string.purchase_credits_added));
                    }
                    return;
                case "10000_credits":
                    if (showDialogs) {
                        ((ConfigureActivity) context).purchaseCredits(10000);
                        callback.showErrorDialog(context.getString(R.string.purchase_credits_added));
                    }
                    return;
            }
            // A successful consume of any other product changes nothing.
            return;
        }
        if (productName == null) {
            return;
        }
        // Failed consumes of other products show no dialog.
        if (productName.equals("5000_credits") || productName.equals("10000_credits")) {
            callback.showErrorDialog(context.getString(R.string.purchase_credits_failed));
        }
    }

    public void onPurchaseHistory(BillingResult historyResult, List<ProductDetails> purchases) {
        // The static handler takes the manager as an explicit first argument.
        BillingManager.onProductDetailsResponse(this.owner, historyResult, purchases);
    }

    public void onSkuDetails(BillingResult result, List<Purchase> skuDetailsList) {
        this.owner.onPurchasesUpdated(result, skuDetailsList);
    }

    public BillingResponseListener(BillingManager owner, String productType) {
        this.owner = owner;
    }
}
