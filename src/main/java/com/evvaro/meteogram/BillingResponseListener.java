package com.evvaro.meteogram;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives billing results and hands them back to the owning RequestCallback.
 */
public final class BillingResponseListener {
    public final RequestCallback owner;

    public BillingResponseListener(RequestCallback owner) {
        this.owner = owner;
    }

    public void onPurchaseSetup(U0.d_2 purchaseResult) {
        RequestCallback billingClient = this.owner;
        int responseCode = purchaseResult.a;
        K1.i retryHandler = billingClient.retryHandler;
        RequestCallback callback = (RequestCallback) retryHandler.n;
        // Nothing happens unless a snackbar is showing.
        if (callback.snackbar != null) {
            P0.n_2 taskHandler = P0.n_2.j();
            Q2.e_2 requestToken = callback.snackbar.t;
            boolean isCurrent;
            // Only the token check runs under the lock on taskHandler.n; the dismissal below runs
            // outside it.
            synchronized (taskHandler.n) {
                isCurrent = taskHandler.m(requestToken);
            }
            // Only a snackbar whose token is still current is dismissed. Clearing the field stops
            // a later result from dismissing it again. The follow-up is posted to the main thread
            // 200 ms later.
            if (isCurrent) {
                ((RequestCallback) retryHandler.n).snackbar.a(3);
                ((RequestCallback) retryHandler.n).snackbar = null;
                Context context = ((RequestCallback) retryHandler.n).getContext();
                new Handler(Looper.getMainLooper()).postDelayed(new H.n_2(7, retryHandler, context), 200L);
            }
        }
    }

    public void onPurchaseFailed(U0.d_2 purchaseResult, String productId) {
        RequestCallback billingClient = this.owner;
        int responseCode = purchaseResult.a;
        RequestCallback callback = (RequestCallback) billingClient.retryHandler.n;
        String productName = (String) callback.pendingProducts.get(productId);
        Context context = callback.getContext();
        // With no context, no grant and no message happens for any response code.
        if (context == null) return;
        // Code 0 with a known credit product grants credits only when showDialogs is set; other
        // product names are ignored.
        if (responseCode == 0 && productName != null) {
            boolean showDialogs = callback.showDialogs;
            switch (productName) {
                case "5000_credits":
                    if (showDialogs) {
                        ((ConfigureActivity) context).purchaseCredits(5000);
                        callback.showErrorDialog(context.getString(2131892471));
                    }
                    return;
                case "10000_credits":
                    if (showDialogs) {
                        ((ConfigureActivity) context).purchaseCredits(10000);
                        callback.showErrorDialog(context.getString(2131892471));
                    }
                    return;
            }
            return;
        }
        // An id not found in pendingProducts has nothing to report.
        if (productName == null) {
            return;
        }
        // Reaching here means the response code was not 0, so the credit products get the other
        // message string.
        if (productName.equals("5000_credits") || productName.equals("10000_credits")) {
            callback.showErrorDialog(context.getString(2131892470));
        }
    }

    public void onPurchaseHistory(U0.d_2 historyResult, ArrayList purchases) {
        RequestCallback.cacheProductDetails(this.owner, historyResult, purchases);
    }

    public void onSkuDetails(U0.d_2 result, List skuDetailsList) {
        this.owner.onPurchasesUpdated(result, skuDetailsList);
    }

    /**
     * productType is ignored; this behaves like the one-argument constructor.
     */
    public BillingResponseListener(RequestCallback owner, String productType) {
        this.owner = owner;
    }
}
