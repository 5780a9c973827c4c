/* Stand-in for Google Play Billing's Purchase (com.android.billingclient.api). */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A bought product: the signed JSON and the fields it holds. */
public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String originalJson;
    private final String signature;
    final String productId;
    final String productType;
    private final String orderId;
    private final String purchaseToken;
    boolean acknowledged;

    Purchase(String originalJson, String signature, String productId, String productType, String orderId, String purchaseToken) {
        this.originalJson = originalJson;
        this.signature = signature;
        this.productId = productId;
        this.productType = productType;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** The skus (older name of the product ids). */
    public ArrayList<String> f() {
        return new ArrayList<>(g());
    }

    /** The product ids. */
    public List<String> g() {
        return Collections.singletonList(productId);
    }

    /** Whether the purchase is acknowledged. */
    public boolean h() {
        return acknowledged;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
