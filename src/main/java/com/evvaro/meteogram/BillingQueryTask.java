/*
 * Runs one of two billing jobs for a BillingManager, chosen by mode. Mode 0 asks for details of
 * the in-app products and then, if checkConnection passes, the subscription products. Each answer
 * goes to a new BillingResponseListener on the same manager, and checkDeviceState follows. Every
 * other mode queries owned "inapp" purchases and, when checkConnection passes, "subs" purchases,
 * then calls verifyPurchases. The queries are asynchronous, so their results can arrive after run
 * returns.
 */
package com.evvaro.meteogram;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.QueryProductDetailsParams;

public final class BillingQueryTask implements Runnable {
    /**
     * 0 selects the product-details queries; every other value selects the purchase queries.
     */
    public final int mode;
    public final BillingManager billingClient;

    public BillingQueryTask(BillingManager billingClient, int mode) {
        this.mode = mode;
        this.billingClient = billingClient;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                BillingManager requestCallback = this.billingClient;
                // The builder refuses an empty product list with an IllegalArgumentException
                // before any query starts.
                QueryProductDetailsParams request = QueryProductDetailsParams.newBuilder().setProductList(requestCallback.inappProducts).build();
                BillingClient clientRef = requestCallback.billingClient;
                // A null client skips only the in-app query; the subscription branch checks the
                // client again on its own.
                if (clientRef != null) {
                    clientRef.queryProductDetailsAsync(request, new BillingResponseListener(requestCallback));
                }

                if (requestCallback.checkConnection()) {
                    QueryProductDetailsParams subsRequest = QueryProductDetailsParams.newBuilder().setProductList(requestCallback.subsProducts).build();
                    BillingClient subsClient = requestCallback.billingClient;
                    if (subsClient != null) {
                        subsClient.queryProductDetailsAsync(subsRequest, new BillingResponseListener(requestCallback));
                    }
                }

                // Runs whether or not either query was sent.
                requestCallback.checkDeviceState();
                break;

            default:
                BillingManager callback = this.billingClient;
                if (callback.billingClient != null) {
                    // The counter rises only when a client exists, and before either query starts.
                    callback.pendingVerifications++;
                    callback.queryPurchaseAsync("inapp");
                    if (callback.checkConnection()) {
                        callback.queryPurchaseAsync("subs");
                    }
                    callback.verifyPurchases();
                    break;
                }
                break;
        }
    }
}
