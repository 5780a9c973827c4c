/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api). The store
 * answers unpaid: nobody owns anything and a purchase flow ends in USER_CANCELED. Product details
 * come from the catalog the host hands in (addProduct). Only test code may make it paid
 * (setPaid): then a flow buys the product, signs the purchase JSON with SHA1withRSA, and the
 * purchase stays owned until consumed. Results arrive on the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static final Map<String, ProductDetails> catalog = new ConcurrentHashMap<>();
    /** What the account owns and has not consumed; only a paid store adds to it. */
    public static final List<Purchase> owned = new CopyOnWriteArrayList<>();
    private static PrivateKey paidKey;
    private static int orders;

    /** The host hands in its catalog: productType is SkuType.INAPP or SkuType.SUBS. */
    public static void addProduct(String productId, String productType, String formattedPrice, long priceAmountMicros) {
        catalog.put(productId, new ProductDetails(productId, productType, formattedPrice, priceAmountMicros));
    }

    /** Test code only: a key makes the store paid and signs its purchases; null makes it unpaid. */
    public static void setPaid(PrivateKey key) {
        paidKey = key;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without checks; Play Billing's build throws when no listener is set or pending
         * purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always connects and posts OK on the main looper; onBillingServiceDisconnected is never
     * called, while a real service connection can fail or drop.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(status());
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Ignores the feature and answers OK whenever connected, where Play Billing reports on each
     * feature separately.
     */
    public BillingResult isFeatureSupported(String feature) {
        return status();
    }

    private BillingResult status() {
        return result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "stand-in store: " + code);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase p : owned) {
            if (p.productType.equals(params.productType)) {
                list.add(p);
            }
        }
        handler.post(() -> responseListener.onQueryPurchasesResponse(status(), list));
    }

    private static ProductDetails find(String productId, String productType) {
        ProductDetails d = catalog.get(productId);
        return d != null && d.productType.equals(productType) ? d : null;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.productList) {
            ProductDetails d = find(p.productId, p.productType);
            if (d != null) {
                list.add(d);
            }
        }
        handler.post(() -> responseListener.onProductDetailsResponse(status(), list));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skus) {
            ProductDetails d = find(sku, params.type);
            if (d != null) {
                list.add(new SkuDetails(d));
            }
        }
        handler.post(() -> responseListener.onSkuDetailsResponse(status(), list));
    }

    /**
     * Returns OK at once and shows no UI. The listener later gets USER_CANCELED when the store is
     * unpaid or the product is unknown, ITEM_ALREADY_OWNED when that product is already owned, and
     * otherwise a new signed purchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails d = catalog.get(params.productId);
        List<Purchase> bought = new ArrayList<>();
        int code = BillingResponseCode.USER_CANCELED;
        if (paidKey != null && d != null) {
            code = BillingResponseCode.ITEM_ALREADY_OWNED;
            if (ownedWith(null, d.productId) == null) {
                bought.add(buy(d, params));
                owned.addAll(bought);
                code = BillingResponseCode.OK;
            }
        }
        BillingResult r = result(code);
        handler.post(() -> listener.onPurchasesUpdated(r, bought.isEmpty() ? null : bought));
        return result(BillingResponseCode.OK);
    }

    private static Purchase buy(ProductDetails d, BillingFlowParams params) {
        try {
            String orderId = "GPA.STANDIN-" + (++orders);
            String token = UUID.randomUUID().toString();
            String json = new JSONObject().put("orderId", orderId).put("productId", d.productId)
                    .put("purchaseToken", token).put("obfuscatedAccountId", params.accountId)
                    .put("obfuscatedProfileId", params.profileId).toString();
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(paidKey);
            signer.update(json.getBytes(StandardCharsets.UTF_8));
            String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
            return new Purchase(json, signature, d.productId, d.productType, orderId, token);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Purchase ownedWith(String token, String productId) {
        for (Purchase p : owned) {
            if (p.getPurchaseToken().equals(token) || p.productId.equals(productId)) {
                return p;
            }
        }
        return null;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase p = ownedWith(params.purchaseToken, null);
        owned.remove(p);
        handler.post(() -> responseListener.onConsumeResponse(result(p != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase p = ownedWith(params.purchaseToken, null);
        if (p != null) {
            p.acknowledged = true;
        }
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(result(p != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED)));
    }
}
