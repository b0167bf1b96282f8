package app.tasks;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.evvaro.meteogram.BillingManager;
import com.evvaro.meteogram.SubscriptionPlan;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Starts the store's purchase screen for the plan that the user clicked (kind 1). The result comes
 * back to BillingManager.onPurchasesUpdated, which verifies it like any other purchase.
 */
public final class BillingTask implements Runnable {
    public final BillingManager manager;
    public final ProductDetails product;
    public final SubscriptionPlan plan;
    public final Context context;
    public final int kind;

    public BillingTask(BillingManager manager, ProductDetails product, SubscriptionPlan plan, Context context, int kind) {
        this.manager = manager;
        this.product = product;
        this.plan = plan;
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        BillingClient client = manager.billingClient;
        if (client == null || !(context instanceof Activity)) return;
        BillingFlowParams.ProductDetailsParams.Builder params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product);
        // A subscription needs the offer of the plan's tag and billing period.
        List<ProductDetails.SubscriptionOfferDetails> offers = product.getSubscriptionOfferDetails();
        if (offers != null) {
            for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                List<ProductDetails.PricingPhase> phases = offer.getPricingPhases().getPricingPhaseList();
                if (offer.getOfferTags().contains(plan.subsType)
                        && phases.get(phases.size() - 1).getBillingPeriod().toLowerCase(Locale.ROOT).equals(plan.billingPeriod)) {
                    params.setOfferToken(offer.getOfferToken());
                    break;
                }
            }
        }
        // The answer is one more purchase list for verifyPurchases to count down, shown with the
        // verifying snackbar.
        manager.pendingVerifications++;
        manager.showSnackbar = true;
        client.launchBillingFlow((Activity) context, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(params.build())).build());
    }
}
