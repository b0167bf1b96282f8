/*
 * Immutable record of one subscription offer: product id, billing period, subscription type and
 * the already formatted price text.
 */
package com.evvaro.meteogram;

/**
 * Represents a subscription plan.
 */
public final class SubscriptionPlan {
    public final String productId;
    public final String billingPeriod;
    public final String subsType;
    public final String formattedPrice;

    public SubscriptionPlan(String productId, String billingPeriod, String subsType, String formattedPrice) {
        this.productId = productId;
        this.billingPeriod = billingPeriod;
        this.subsType = subsType;
        this.formattedPrice = formattedPrice;
    }

    @Override
    public final String toString() {
        // Gives e.g. Plan{productId='a', billingPeriod='b', subsType='c', formattedPrice='d'}; a
        // null field appears as the text null between the quotes.
        return new StringBuilder("Plan{productId='").append(this.productId).append("', billingPeriod='").append(this.billingPeriod)
                .append("', subsType='").append(this.subsType).append("', formattedPrice='").append(this.formattedPrice).append("'}").toString();
    }
}
