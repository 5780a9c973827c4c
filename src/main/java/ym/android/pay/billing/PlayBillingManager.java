/*
 * Wraps a Play Billing client for Unity: it connects, caches product details, starts purchase
 * flows and passes purchase results to Unity through IabCarrier and to PayReporter. If the feature
 * check at setup succeeds, the ProductDetails API is used for prices and purchases; otherwise the
 * older SkuDetails API is used. Purchase results arrive in onPurchasesUpdated, are
 * signature-checked and are matched against the PendingPurchaseState the caller set, which decides
 * between purchase verification and subscription restore. verifyPurchase and checkRestore then
 * consume in-app items or acknowledge subscriptions. Most calls that need the service go through
 * runWhenConnected, which drops them and reconnects while the client is disconnected.
 */
package ym.android.pay.billing;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import ym.android.pay.BillingLogger;
import ym.android.pay.PayReporter;
import ym.android.pay.SignatureVerifier;
import ym.android.pay.SkuTypes;
import ym.android.pay.YmPay;
import ym.android.pay.YmPayConfig;
import ym.android.pay.analytics.EventTracker;
import ym.android.pay.unityInterface.IabCarrier;

public class PlayBillingManager implements BillingClientStateListener, ProductDetailsResponseListener, PurchasesUpdatedListener, SkuDetailsResponseListener {

    private final Activity activity;
    /**
     * Failure code sent to Unity when a step fails without a billing response code of its own; the
     * numbered log message next to each use tells the failing steps apart.
     */
    private final int errorCode = -100;
    /**
     * Product details keyed by product id. cacheProductDetails keeps the first entry for an id,
     * while onProductDetailsResponse overwrites it.
     */
    private final ConcurrentHashMap<String, ProductDetails> productDetailsMap = new ConcurrentHashMap<>();
    /**
     * The same cache for the older SkuDetails path, keyed by sku.
     */
    private final ConcurrentHashMap<String, SkuDetails> skuDetailsMap = new ConcurrentHashMap<>();
    /**
     * Owned purchases found at connect that belong neither to the pending purchase nor to a
     * restore. They are keyed by order id, so a repeated order id replaces the earlier entry;
     * reverifyUnconsumedPurchases and consumePurchase read them.
     */
    private final ConcurrentHashMap<String, Purchase> unconsumedPurchaseMap = new ConcurrentHashMap<>();
    /**
     * Decides whether an incoming purchase is verified, restored or cached as unconsumed.
     */
    private final PendingPurchaseState pendingPurchase;

    private BillingClient billingClient;

    /**
     * Within this class the flag only ever goes from false to true, when a subscription is
     * dispatched for acknowledgement.
     */
    private boolean restoreSubscriptionPending = false;
    /**
     * Set when a sku flagged by SkuTypes.skipsVerification reaches dispatchVerification; never
     * cleared in this class.
     */
    private boolean verificationDisabled;
    /**
     * True only between an OK setup callback and a disconnect callback; runWhenConnected uses it
     * to decide whether to run a call.
     */
    private boolean billingConnected = false;
    /**
     * Result of the feature check at setup: true selects the ProductDetails API for prices and
     * purchases, false selects the SkuDetails API. It stays false until setup succeeds.
     */
    private boolean subscriptionsSupported = false;

    public PlayBillingManager(Activity activity) {
        this.activity = activity;
        pendingPurchase = new PendingPurchaseState();
    }

    /**
     * connect must have run first, because the client is only created there.
     */
    public void disconnect() {
        billingClient.endConnection();
    }

    /**
     * Builds the client once, with this object as purchase listener, and starts a connection only
     * when the client isn't ready. Calling it again on a ready client therefore does nothing;
     * runWhenConnected relies on this when it reconnects.
     */
    public void connect() {
        if (billingClient == null) {
            billingClient = BillingClient
                    .newBuilder(activity)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }
        if (!billingClient.isReady()) {
            billingClient.startConnection(this);
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Setup can report OK more than once across reconnects. The billingConnected guard limits
        // the purchase query and the feature check to the first OK after each disconnect.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (billingConnected) {
                return;
            }
            billingConnected = true;
            // Fills unconsumedPurchaseMap from the owned in-app and subscription purchases.
            queryAllPurchases();
            subscriptionsSupported = isSubscriptionSupported();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Doesn't reconnect by itself; the next call through runWhenConnected calls connect.
        billingConnected = false;
    }



    /**
     * Runs the call on the UI thread only while connected. Otherwise the call is dropped, not
     * queued: a waiting purchase is failed to Unity with errorCode, a reconnect is posted to the
     * UI thread, and the error is reported with code -1000.
     */
    private void runWhenConnected(Runnable runnable) {
        if (billingConnected) {
            activity.runOnUiThread(runnable);
        } else {
            if (pendingPurchase.isPurchasePending()) {
                BillingLogger.log("onPurchasesUpdated error DEFAULT_ERROR_CODE 111");
                IabCarrier.notifyUnityPaymentFailure(errorCode);
            }
            activity.runOnUiThread(this::connect);
            PayReporter.reportError(-1000, "billing service not connected");
        }
    }

    /**
     * Feeds the owned in-app purchases back through onPurchasesUpdated, so an item that is already
     * owned goes down the same verification path as a new purchase.
     */
    private void queryInAppPurchases() {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.SkuType.INAPP)
                .build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                onPurchasesUpdated(billingResult, purchases);
            }
        });
    }


    /**
     * Two independent async queries, one for each product type. Each OK result goes to
     * cacheUnconsumedPurchases, and a failure for one type doesn't affect the other.
     */
    private void queryAllPurchases() {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.INAPP).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult == null) {
                    return;
                }
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    cacheUnconsumedPurchases(list);
                }

            }
        });
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.SUBS).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult == null) {
                    return;
                }
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    cacheUnconsumedPurchases(list);
                }
            }
        });
    }

    /**
     * Only an OK response to the feature check counts as supported.
     */
    public boolean isSubscriptionSupported() {
        BillingResult billingResult = billingClient.isFeatureSupported("fff");
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Returns the cached formatted price, or null when the details aren't cached yet; in that case
     * the price arrives later through the RefreshPriceText message.
     */
    public String getPrice(String sku) {
        if (subscriptionsSupported) {
            return resolvePrice(sku);
        } else {
            return getSkuPrice(sku);
        }
    }

    /**
     * On a cache miss it starts a details query and returns null at once. When an OK answer caches
     * this id, it sends "sku@price" to RefreshPriceText on the YmPay(Clone) object, e.g.
     * "gem100@$0.99".
     */
    private String resolvePrice(String sku) {
        ProductDetails productDetails = getProductDetails(sku);
        if (productDetails == null) {
            queryProductDetails(sku, (billingResult, list) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    cacheProductDetails(list);
                    ProductDetails details = getProductDetails(sku);
                    if (details != null && TextUtils.equals(details.getProductId(), sku)) {
                        String price = extractPrice(sku, details);
                        callStaticMethod("com.unity3d.player.UnityPlayer", "UnitySendMessage", new Object[]{"YmPay(Clone)", "RefreshPriceText", sku + "@" + price});
                    }
                }
            });
            return null;
        }
        return extractPrice(sku, productDetails);

    }

    /**
     * For subscriptions only the first offer is read, and the first pricing phase with a positive
     * micros amount wins, so zero-priced phases are skipped: phases [0, 4990000 "$4.99"] give
     * "$4.99". One-time products use their one-time offer price. Missing details, offers or
     * phases, or phases that are all zero, give an empty string.
     */
    private static String extractPrice(String sku, ProductDetails productDetails) {
        if (productDetails == null) {
            return "";
        }
        String price = "";
        // Subscription product
        if (SkuTypes.isSubscription(sku)) {
            List<ProductDetails.SubscriptionOfferDetails> details = productDetails.getSubscriptionOfferDetails();
            if (details == null || details.size() == 0
                    || details.get(0) == null || details.get(0).getPricingPhases() == null) {
                return "";
            }
            List<ProductDetails.PricingPhase> pricingPhaseList = details.get(0).getPricingPhases().getPricingPhaseList();
            if (pricingPhaseList == null || pricingPhaseList.size() == 0) {
                return "";
            }
            for (ProductDetails.PricingPhase pricingPhase : pricingPhaseList) {
                if (pricingPhase.getPriceAmountMicros() > 0) {
                    price = pricingPhase.getFormattedPrice();
                    break;
                }
            }
        } else {
            if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
            }
        }
        return price;
    }

    /**
     * Runs through runWhenConnected, so while disconnected the listener is never called.
     */
    public void queryProductDetails(String skuId, ProductDetailsResponseListener listener) {
        runWhenConnected(() -> requestProductDetails(skuId, listener));
    }

    private void requestProductDetails(String skuId, ProductDetailsResponseListener listener) {
        // Queries a single product, typed as a subscription or as in-app by
        // SkuTypes.isSubscription. The answer goes to the listener passed in, not to this class's
        // own onProductDetailsResponse.
        String skuType = SkuTypes.isSubscription(skuId)
                ? BillingClient.SkuType.SUBS
                : BillingClient.SkuType.INAPP;

        List<QueryProductDetailsParams.Product> productQueryParamsList = new ArrayList<>();
        productQueryParamsList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(skuId)
                .setProductType(skuType)
                .build());

        QueryProductDetailsParams productDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productQueryParamsList)
                .build();
        billingClient.queryProductDetailsAsync(productDetailsParams, listener);
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        // Unlike cacheProductDetails, this replaces existing entries with the latest details.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (isNullOrEmpty(productDetailsList)) {
                return;
            }
            for (ProductDetails productDetails : productDetailsList) {
                productDetailsMap.put(productDetails.getProductId(), productDetails);
            }
        }
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // ITEM_ALREADY_OWNED re-queries in-app purchases, and that answer comes back into this
        // method. USER_CANCELED reports a cancel, and OK collects purchased items. Any other code
        // is reported and sent to Unity as a failure carrying that code, not errorCode.
        int responseCode = billingResult.getResponseCode();
        switch (responseCode) {
            case (BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED):
                queryInAppPurchases();
                break;
            case (BillingClient.BillingResponseCode.USER_CANCELED):
                IabCarrier.notifyUnityCancelPayment(BillingClient.BillingResponseCode.USER_CANCELED);
                break;
            case (BillingClient.BillingResponseCode.OK):
                List<Purchase> maybeAckPurchases = new ArrayList<>();

                if (null != purchases) {
                    for (Purchase purchase : purchases) {
                        BillingLogger.log("onPurchasesUpdated ok purchase:" + purchase.toString());
                        // A purchase is only collected after its signature verifies against the
                        // configured public key.
                        if (!verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
                            break;
                        }
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            maybeAckPurchases.add(purchase);
                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            if (subscriptionsSupported) {
                                if (purchase.g() != null && purchase.g().size() > 0) {
                                    PayReporter.reportPendingPurchase(purchase.g().get(0), purchase.getPurchaseToken(), purchase.getOrderId());
                                }
                            } else {
                                if (purchase.f() != null && purchase.f().size() > 0) {
                                    PayReporter.reportPendingPurchase(purchase.f().get(0), purchase.getPurchaseToken(), purchase.getOrderId());
                                }
                            }
                        }
                    }
                }
                if (!BillingLogger.enabled) {
                    return;
                }
                handlePurchases(maybeAckPurchases);
                break;
            default:
                BillingLogger.log("onPurchasesUpdated error code:" + responseCode + " debugMsg:" + billingResult.getDebugMessage());
                PayReporter.reportError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                IabCarrier.notifyUnityPaymentFailure(responseCode);
        }
    }

    /**
     * An empty list is failed to Unity with errorCode. Otherwise each purchase that has a product
     * id is reported, subscriptions one by one and in-app items batched into one string, and each
     * one then goes to onPurchaseVerification. Purchases without a product id are skipped
     * entirely.
     */
    private void handlePurchases(List<Purchase> purchases) {
        if (purchases.isEmpty()) {
            BillingLogger.log("onPurchasesUpdated error DEFAULT_ERROR_CODE 222");
            IabCarrier.notifyUnityPaymentFailure(errorCode);
            return;
        }
        // A comma-terminated list of every handled sku for the analytics event, e.g.
        // "gem100,vip_month,".
        StringBuilder loggedSkus = new StringBuilder();
        // Each in-app purchase adds "sku_orderId@", e.g. "gem100_O1@gem200_O2@"; subscriptions are
        // left out.
        StringBuilder inAppBuilder = new StringBuilder();
        // Insert validation and supply to respond to user's purchase
        for (Purchase purchase : purchases) {
            String sku = null;
            if (subscriptionsSupported) {
                if (purchase.g() == null || purchase.g().size() <= 0) {
                    continue;
                }
                sku = purchase.g().get(0);
            } else {
                if (purchase.f() == null || purchase.f().size() <= 0) {
                    continue;
                }
                sku = purchase.f().get(0);
            }
            String purchaseToken = purchase.getPurchaseToken();
            String orderId = purchase.getOrderId();
            loggedSkus.append(sku).append(",");
            if (SkuTypes.isSubscription(sku)) {
                PayReporter.reportSubscriptionPurchase(sku, purchaseToken, orderId);
            } else {
                inAppBuilder.append(sku).append("_").append(orderId).append("@");
            }
            onPurchaseVerification(sku, purchaseToken, orderId);
        }

        // Empty when every purchase lacked a product id, and then no event is logged.
        if (!TextUtils.isEmpty(loggedSkus)) {
            EventTracker.getInstance().logEvent("pay", "onPurchasesUpdated", loggedSkus.toString());
        }
        if (!TextUtils.isEmpty(inAppBuilder.toString())) {
            PayReporter.reportInAppPurchases(inAppBuilder.toString());
        }
    }

    /**
     * Restore is checked first: it needs restore mode with an empty pending id and a subscription
     * sku. Otherwise the sku must equal the pending id while the stage is Purchase. A purchase
     * that matches neither sends nothing to Unity here.
     */
    private void onPurchaseVerification(String sku, String purchaseToken, String orderId) {
        //Restore
        if (pendingPurchase.canRestoreSubscription(sku)) {
            EventTracker.getInstance().logEvent("restoration", "check", sku + "@" + purchaseToken + "@" + orderId);
            PayReporter.reportRestore(sku, purchaseToken, orderId);
            IabCarrier.notifyVerifyRestore(sku, purchaseToken, orderId);
        } else if (pendingPurchase.matchesPendingSku(sku)) {
            EventTracker.getInstance().logEvent("verification", "check", sku + "@" + purchaseToken + "@" + orderId);
            PayReporter.reportVerification(sku, purchaseToken, orderId);
            IabCarrier.notifyUnityVerifyPurchase(sku, purchaseToken, orderId);
        }
    }

    /**
     * Reads the cache only; returns null on a miss without starting a query.
     */
    public ProductDetails getProductDetails(String skuId) {
        return productDetailsMap.get(skuId);
    }


    /**
     * Picks the purchase path by the setup feature check. Both paths go through runWhenConnected,
     * so while disconnected nothing is launched, and Unity gets a failure if a purchase is
     * pending.
     */
    public void startPurchase(String skuId, String orderId) {
        if (subscriptionsSupported) {
            purchaseProduct(skuId, orderId);
        } else {
            purchaseSkuDetails(skuId, orderId);
        }
    }

    private void purchaseProduct(String skuId, String orderId) {
        runWhenConnected(() -> launchProductPurchase(skuId, orderId));
    }

    /**
     * Uses cached details when present; otherwise it queries them and launches from
     * onPurchaseDetailsLoaded.
     */
    private void launchProductPurchase(String skuId, String orderId) {
        ProductDetails details = productDetailsMap.get(skuId);
        if (details == null) {
            queryProductDetails(skuId, (billingResult, list) -> onPurchaseDetailsLoaded(orderId, skuId, billingResult, list));
        } else {
            launchBillingFlow(orderId, details);
        }
    }

    /**
     * A details answer that isn't OK fails the purchase with errorCode.
     */
    private void onPurchaseDetailsLoaded(String orderId, String skuId, BillingResult billingResult, List<ProductDetails> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            launchPurchaseFromDetails(orderId, skuId, list);
        } else {
            BillingLogger.log("onPurchasesUpdated error DEFAULT_ERROR_CODE 333");
            IabCarrier.notifyUnityPaymentFailure(errorCode);
        }
    }

    /**
     * An empty result and a result that lacks this id each fail with errorCode, but they log
     * different tags.
     */
    private void launchPurchaseFromDetails(String orderId, String skuId, List<ProductDetails> list) {
        if (isNullOrEmpty(list)) {
            BillingLogger.log("onPurchasesUpdated error DEFAULT_ERROR_CODE 444");
            IabCarrier.notifyUnityPaymentFailure(errorCode);
            return;
        }
        cacheProductDetails(list);
        ProductDetails details = getProductDetails(skuId);
        if (details != null) {
            launchBillingFlow(orderId, details);
        } else {
            BillingLogger.log("onPurchasesUpdated error DEFAULT_ERROR_CODE 555");
            IabCarrier.notifyUnityPaymentFailure(errorCode);
        }
    }

    /**
     * Subscriptions need an offer token, so the first offer's token is used; products without
     * subscription offers launch without one.
     */
    private void launchBillingFlow(String orderId, ProductDetails details) {
        if (details == null) {
            BillingLogger.log("onPurchasesUpdated error DEFAULT_ERROR_CODE 666");
            IabCarrier.notifyUnityPaymentFailure(errorCode);
            return;
        }
        List<BillingFlowParams.ProductDetailsParams> productParams = new ArrayList<>();
        BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details);
        if (details.getSubscriptionOfferDetails() != null && details.getSubscriptionOfferDetails().size() > 0) {
            productDetailsParamsBuilder.setOfferToken(details.getSubscriptionOfferDetails().get(0).getOfferToken());
        }
        productParams.add(productDetailsParamsBuilder.build());
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productParams)
                .b(orderId)
                .a(orderId)
                .build();
        // The outcome arrives asynchronously in onPurchasesUpdated, not here.
        billingClient.launchBillingFlow(activity, flowParams);
    }

    /**
     * Feeds the owned subscriptions through onPurchasesUpdated, so they are verified or restored
     * against the pending state just like fresh purchases.
     */
    public void querySubscriptionPurchases() {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.SkuType.SUBS)
                .build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                onPurchasesUpdated(billingResult, purchases);
            }
        });
    }



    /**
     * SkuDetails counterpart of launchProductPurchase, with the same cache-then-query order and
     * the same failure tags.
     */
    private void launchSkuPurchase(String sku, String orderId) {
        SkuDetails skuDetails = skuDetailsMap.get(sku);
        if (skuDetails == null) {
            querySkuDetails(sku, (billingResult, list) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (isNullOrEmpty(list)) {
                        BillingLogger.log("onPurchasesUpdated error DEFAULT_ERROR_CODE 444");
                        IabCarrier.notifyUnityPaymentFailure(errorCode);
                        return;
                    }
                    cacheSkuDetails(list);
                    SkuDetails details = getSkuDetails(sku);
                    if (details == null) {
                        BillingLogger.log("onPurchasesUpdated error DEFAULT_ERROR_CODE 555");
                        IabCarrier.notifyUnityPaymentFailure(errorCode);
                        return;
                    }
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(details)
                            .b(orderId)
                            .a(orderId)
                            .build();
                    billingClient.launchBillingFlow(activity, flowParams);
                } else {
                    BillingLogger.log("onPurchasesUpdated error DEFAULT_ERROR_CODE 333");
                    IabCarrier.notifyUnityPaymentFailure(errorCode);
                }
            });
        } else {
            if (skuDetails == null) {
                BillingLogger.log("onPurchasesUpdated error DEFAULT_ERROR_CODE 666");
                IabCarrier.notifyUnityPaymentFailure(errorCode);
                return;
            }
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .b(orderId)
                    .a(orderId)
                    .build();
            billingClient.launchBillingFlow(activity, flowParams);
        }
    }

    /**
     * Adds only ids that aren't cached yet, so the first details seen for an id are kept.
     */
    public void cacheProductDetails(List<ProductDetails> list) {
        for (ProductDetails details : list) {
            if (!productDetailsMap.containsKey(details.getProductId())) {
                productDetailsMap.put(details.getProductId(), details);
            }
        }
    }

    /**
     * Sends every cached unconsumed purchase to Unity for verification. The map isn't changed
     * here, so calling this again sends them all again.
     */
    public void reverifyUnconsumedPurchases() {
        BillingLogger.log("reverifyUnconsumedPurchase count:" + unconsumedPurchaseMap.size());
        if (unconsumedPurchaseMap != null && !unconsumedPurchaseMap.entrySet().isEmpty()) {
            for (Purchase purchase : unconsumedPurchaseMap.values()) {
                if (subscriptionsSupported) {
                    if (purchase.g() != null && purchase.g().size() > 0) {
                        String sku = purchase.g().get(0);
                        BillingLogger.log("reverifyUnconsumedPurchase sku:" + sku + " orderId:" + purchase.getOrderId() + " token:" + purchase.getPurchaseToken());
                        IabCarrier.notifyUnityVerifyUnconsumedPurchase(sku, purchase.getPurchaseToken(), purchase.getOrderId());
                    }
                } else {
                    if (purchase.f() != null && purchase.f().size() > 0) {
                        String sku = purchase.f().get(0);
                        BillingLogger.log("reverifyUnconsumedPurchase sku:" + sku + " orderId:" + purchase.getOrderId() + " token:" + purchase.getPurchaseToken());
                        IabCarrier.notifyUnityVerifyUnconsumedPurchase(sku, purchase.getPurchaseToken(), purchase.getOrderId());
                    }
                }
            }
        }
    }

    /**
     * Consumes an in-app sku or acknowledges a subscription through dispatchVerification, then
     * logs a valid event carrying "sku@token@orderId".
     */
    public void verifyPurchase(String sku, String purchaseToken, String orderId) {
        dispatchVerification(sku, purchaseToken, false, orderId);
        EventTracker.getInstance().logEvent("verification", "valid", sku + "@" + purchaseToken + "@" + orderId);
    }

    /**
     * Same dispatch with an empty order id, so the consume or acknowledge reports carry "" as
     * their order id.
     */
    public void checkRestore(String sku, String purchaseToken) {
        dispatchVerification(sku, purchaseToken, false, "");
    }

    /**
     * Skus flagged by SkuTypes.skipsVerification only set verificationDisabled and are neither
     * consumed nor acknowledged. Both callers pass verified as false, so for subscriptions the
     * acknowledgement always goes ahead.
     */
    private void dispatchVerification(String sku, String purchaseToken, boolean verified, String orderId) {
        if (SkuTypes.skipsVerification(sku)) {
            disableVerification();
            return;
        }

        if (SkuTypes.isSubscription(sku)) {
            markRestoreSubscriptionPending();
            verifyPurchaseIfNeeded(sku, purchaseToken, verified, orderId);
        } else {
            // In-app items are consumed rather than acknowledged, which lets the same product be
            // bought again.
            consumePurchaseWhenConnected(sku, purchaseToken, orderId);
        }
    }


    /**
     * Owned purchases that match the pending purchase or restore are skipped and left to the
     * verification path. The rest are stored by order id for later reverification or consumption.
     */
    private void cacheUnconsumedPurchases(List<Purchase> purchases) {
        if (isNullOrEmpty(purchases)) {
            return;
        }
        for (Purchase purchase : purchases) {
            if (subscriptionsSupported) {
                if (purchase.g() != null && purchase.g().size() > 0) {
                    String pid = purchase.g().get(0);
                    if (pendingPurchase.matchesPendingSku(pid)
                            || pendingPurchase.canRestoreSubscription(pid)) {
                        continue;
                    }
                    if (SkuTypes.isSubscription(pid) && purchase.h()) {
                        return;
                    }
                    BillingLogger.log("onPurchasesUpdated ok unConsumedPurchaseMap add to map sku:" + pid + " orderId:" + purchase.getOrderId());
                    unconsumedPurchaseMap.put(purchase.getOrderId(), purchase);
                }
            } else {
                if (purchase.f() != null && purchase.f().size() > 0) {
                    String pid = purchase.f().get(0);
                    if (pendingPurchase.matchesPendingSku(pid)
                            || pendingPurchase.canRestoreSubscription(pid)) {
                        continue;
                    }
                    if (SkuTypes.isSubscription(pid) && purchase.h()) {
                        return;
                    }
                    BillingLogger.log("onPurchasesUpdated ok unConsumedPurchaseMap add to map sku:" + pid + " orderId:" + purchase.getOrderId());
                    unconsumedPurchaseMap.put(purchase.getOrderId(), purchase);
                }
            }
        }
    }


    /**
     * Consumes a purchase cached at connect, looked up by its order id. An unknown order id does
     * nothing, and the entry stays in the map.
     */
    public void consumePurchase(String orderId) {
        if (unconsumedPurchaseMap.containsKey(orderId)) {
            BillingLogger.log("consumePurchase orderId:" + orderId);
            Purchase purchase = unconsumedPurchaseMap.get(orderId);
            if (subscriptionsSupported) {
                if (purchase.g() != null && purchase.g().size() > 0) {
                    consumePurchaseWhenConnected(purchase.g().get(0), purchase.getPurchaseToken(), orderId);
                }
            } else {
                if (purchase.f() != null && purchase.f().size() > 0) {
                    consumePurchaseWhenConnected(purchase.f().get(0), purchase.getPurchaseToken(), orderId);
                }
            }
        }
    }

    /**
     * Runs through runWhenConnected, so a disconnected client drops the consume.
     */
    private void consumePurchaseWhenConnected(String sku, String purchaseToken, String orderId) {
        runWhenConnected(() -> consumePurchaseAsync(purchaseToken, sku, orderId));
    }

    /**
     * The callback captures sku and orderId because the consume result only hands back the token.
     */
    private void consumePurchaseAsync(String token, String sku, String orderId) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(token)
                        .build();

        BillingLogger.log("consumePurchaseAsync  sku:" + sku + " purchaseToken:" + token);
        billingClient.consumeAsync(consumeParams,
                (billingResult, outToken) -> {
                    onConsumeResponse(sku, token, orderId, billingResult, outToken);
                });
    }

    /**
     * Runs for every result, successful or not. PayReporter gets the response code only when the
     * sku is non-empty.
     */
    private static void onConsumeResponse(String sku, String token, String orderId, BillingResult billingResult, String outToken) {
        BillingLogger.log("consumePurchaseAsync  ok sku:" + sku + " purchaseToken:" + token);
        if (!TextUtils.isEmpty(sku)) {
            PayReporter.reportConsumeResult(sku, orderId, billingResult.getResponseCode());
        }
    }


    /**
     * The acknowledgement is skipped only when verifySignatureResult is true.
     */
    private void verifyPurchaseIfNeeded(String skuId, String purchaseToken, boolean verifySignatureResult, String orderId) {
        if (verifySignatureResult) {
            return;
        }
        runWhenConnected(() -> acknowledgePurchase(purchaseToken, skuId, orderId));
    }

    /**
     * Acknowledges by purchase token; onAcknowledgeResponse reports the result together with sku
     * and order id.
     */
    private void acknowledgePurchase(String purchaseToken, String sku, String orderId) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams
                        .newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> onAcknowledgeResponse(sku, orderId, billingResult));
    }


    private static void onAcknowledgeResponse(String sku, String orderId, BillingResult billingResult) {
        if (!TextUtils.isEmpty(sku)) {
            PayReporter.reportAcknowledgeResult(sku, orderId, billingResult.getResponseCode());
        }
    }

    public boolean isRestoreSubscriptionPending() {
        return restoreSubscriptionPending;
    }

    /**
     * A repeated call leaves the flag true.
     */
    private void markRestoreSubscriptionPending() {
        if (restoreSubscriptionPending) {
            return;
        }
        restoreSubscriptionPending = true;
    }

    public boolean isVerificationDisabled() {
        return verificationDisabled;
    }

    private void disableVerification() {
        verificationDisabled = true;
    }

    /**
     * Must be set before results arrive, otherwise they can't be matched to a purchase or a
     * restore; clearPendingPurchase returns to idle.
     */
    public void setPendingPurchase(PurchaseStage stage, String key) {
        pendingPurchase.set(stage, key);
    }

    public void clearPendingPurchase() {
        pendingPurchase.reset();
    }


    /**
     * Throws an unchecked exception when no config is available or the key contains the marker
     * text. An IOException from SignatureVerifier counts as a failed check.
     */
    private boolean verifySignature(String signedData, String signature) {
        YmPayConfig config = YmPay.getInstance().getBaseConfig();
        if (config == null || config.GetPublicKey().contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please update your app's public key at: "
                    + "BASE_64_ENCODED_PUBLIC_KEY");
        }
        try {
            return SignatureVerifier.verify(config.GetPublicKey(), signedData, signature);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean isNullOrEmpty(Collection<?> coll) {
        return (coll == null || coll.isEmpty());
    }

    /**
     * Invokes a public static method by reflection, building the parameter types from each
     * argument's runtime class, so three String arguments only match (String, String, String). A
     * null argument or any reflection failure is caught and printed, and nothing reaches the
     * caller.
     */
    public static void callStaticMethod(String className, String methodName, Object[] params) {
        try {
            Class cls = Class.forName(className);

            Class[] parameterTypes = new Class[params.length];

            int index = 0;

            for (Object param : params) {
                parameterTypes[index++] = param.getClass();
            }

            Method method = cls.getMethod(methodName, parameterTypes);
            // For a static method, invoke ignores the receiver it is given.
            method.invoke(cls, params);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ====================================google billing info====================================
     */


    private String getSkuPrice(String skuId) {
        // SkuDetails counterpart of resolvePrice: returns the cached price, or returns null after
        // starting a query that later sends "sku@price" to Unity.
        SkuDetails skuDetails = getSkuDetails(skuId);
        if (skuDetails == null) {
            querySkuDetails(skuId, (billingResult, list) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    cacheSkuDetails(list);
                    SkuDetails details = getSkuDetails(skuId);
                    if (details != null && TextUtils.equals(details.getSku(), skuId)) {
                        callStaticMethod("com.unity3d.player.UnityPlayer", "UnitySendMessage", new Object[]{"YmPay(Clone)", "RefreshPriceText", skuId + "@" + details.getPrice()});
                    }
                }
            });
            return null;
        }

        return skuDetails.getPrice();
    }

    private SkuDetails getSkuDetails(String skuId) {
        return skuDetailsMap.get(skuId);
    }

    /**
     * Keeps the first details for each sku, like cacheProductDetails.
     */
    private void cacheSkuDetails(List<SkuDetails> list) {
        for (SkuDetails details : list) {
            if (!skuDetailsMap.containsKey(details.getSku())) {
                skuDetailsMap.put(details.getSku(), details);
            }
        }
    }


    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (isNullOrEmpty(skuDetailsList)) {
                return;
            }
            for (SkuDetails skuDetails : skuDetailsList) {
                // Replaces existing entries, unlike cacheSkuDetails.
                skuDetailsMap.put(skuDetails.getSku(), skuDetails);
            }
        }
    }

    /**
     * Dropped while disconnected, as with queryProductDetails.
     */
    private void querySkuDetails(String skuId, SkuDetailsResponseListener listener) {
        runWhenConnected(() -> requestSkuDetails(skuId, listener));
    }

    private void requestSkuDetails(String skuId, SkuDetailsResponseListener listener) {
        List<String> skuList = new ArrayList<>();
        skuList.add(skuId);
        String skuType = SkuTypes.isSubscription(skuId)
                ? BillingClient.SkuType.SUBS
                : BillingClient.SkuType.INAPP;
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(skuType);
        billingClient.querySkuDetailsAsync(params.build(), listener);
    }


    /**
     * Reached only from startPurchase, when the setup feature check failed.
     */
    private void purchaseSkuDetails(String skuId, String orderId) {
        runWhenConnected(() -> launchSkuPurchase(skuId, orderId));
    }


}
