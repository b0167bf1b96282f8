package com.evvaro.meteogram;

import java.util.Objects;

/**
 * Runnable whose work depends on mode: 0 queries product details, and any other value refreshes
 * purchases.
 */
public final class BillingQueryTask implements Runnable {
    public final int mode;
    public final RequestCallback billingClient;

    public BillingQueryTask(RequestCallback billingClient, int mode) {
        this.mode = mode;
        this.billingClient = billingClient;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                RequestCallback requestCallback = this.billingClient;
                K1.i retryHandler = requestCallback.retryHandler;
                Objects.requireNonNull(retryHandler);
                // The builder is checked right after the product list is set; if it still holds no
                // list, an IllegalArgumentException is thrown before any query starts.
                F0.l_2 paramsBuilder = new F0.l_2(13);
                paramsBuilder.u(requestCallback.inappProducts);
                if (((com.google.android.gms.internal.play_billing.B_2) paramsBuilder.n) == null) {
                    throw new IllegalArgumentException("Product list must be set to a non empty list.");
                }
                K1.i request = new K1.i(paramsBuilder);
                U0.a_2 clientRef = requestCallback.billingClient;
                // With a null client the in-app query is skipped, but the subscription branch and
                // checkDeviceState still run.
                if (clientRef != null) {
                    clientRef.f(request, new BillingResponseListener(requestCallback));
                }

                // Subscription details are queried only when checkConnection returns true.
                if (requestCallback.checkConnection()) {
                    F0.l_2 subsParamsBuilder = new F0.l_2(13);
                    subsParamsBuilder.u(requestCallback.subsProducts);
                    if (((com.google.android.gms.internal.play_billing.B_2) subsParamsBuilder.n) == null) {
                        throw new IllegalArgumentException("Product list must be set to a non empty list.");
                    }
                    K1.i subsRequest = new K1.i(subsParamsBuilder);
                    U0.a_2 subsClient = requestCallback.billingClient;
                    if (subsClient != null) {
                        subsClient.f(subsRequest, new BillingResponseListener(requestCallback));
                    }
                }

                requestCallback.checkDeviceState();
                break;

            default:
                RequestCallback callback = this.billingClient;
                if (callback.billingClient != null) {
                    // The counter goes up once per refresh, before either asynchronous query
                    // starts.
                    callback.pendingVerifications++;
                    callback.queryPurchaseAsync("inapp");
                    if (callback.checkConnection()) {
                        callback.queryPurchaseAsync("subs");
                    }
                    callback.verifyPurchases();
                    break;
                }
                // Without a client nothing is queried and the counter is left unchanged.
                break;
        }
    }
}
