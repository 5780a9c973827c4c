/* Stand-in for Google Play Billing's ProductDetails (com.android.billingclient.api). */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** One catalog entry; a subscription has one offer with one priced phase. */
public class ProductDetails {
    final String productId;
    final String productType;
    private final String formattedPrice;
    private final long priceAmountMicros;

    ProductDetails(String productId, String productType, String formattedPrice, long priceAmountMicros) {
        this.productId = productId;
        this.productType = productType;
        this.formattedPrice = formattedPrice;
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getProductId() {
        return productId;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return isSubscription() ? Collections.singletonList(new SubscriptionOfferDetails()) : null;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return isSubscription() ? null : new OneTimePurchaseOfferDetails();
    }

    private boolean isSubscription() {
        return BillingClient.SkuType.SUBS.equals(productType);
    }

    public class SubscriptionOfferDetails {
        public String getOfferToken() {
            // A fixed token, the product id plus ":offer", for example "vip:offer"; Play Billing
            // returns a token issued for each offer.
            return productId + ":offer";
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases();
        }
    }

    public class PricingPhases {
        public List<PricingPhase> getPricingPhaseList() {
            return Collections.singletonList(new PricingPhase());
        }
    }

    public class PricingPhase {
        public long getPriceAmountMicros() {
            // This phase has no currency code or billing period, which Play Billing's PricingPhase
            // provides.
            return priceAmountMicros;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }

    public class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
