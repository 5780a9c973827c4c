/* Stand-in for Google Play Billing's SkuDetails (com.android.billingclient.api). */
package com.android.billingclient.api;

public class SkuDetails {
    private final ProductDetails details;

    /**
     * Wraps catalog data, whereas Play's SkuDetails is built from JSON.
     */
    SkuDetails(ProductDetails details) {
        this.details = details;
    }

    public String getSku() {
        return details.productId;
    }

    public String getPrice() {
        return details.getSubscriptionOfferDetails() == null
                ? details.getOneTimePurchaseOfferDetails().getFormattedPrice()
                : details.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
    }
}
