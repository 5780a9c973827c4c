/*
 * Connects Unity to Android billing through one shared PlayBillingManager. Unity calls the static
 * methods, which log, record or clear the pending purchase stage, and forward the request to the
 * manager. Results go back to Unity by calling UnityPlayer.UnitySendMessage on the object
 * "YmPay(Clone)". Every static method reads the static Instance, so the constructor must run
 * before any of them, and onDestroy releases the billing connection.
 */
package ym.android.pay.unityInterface;

import android.app.Activity;

import ym.android.pay.billing.PlayBillingManager;
import ym.android.pay.billing.PurchaseStage;
import ym.android.pay.BillingLogger;

public class IabCarrier {
    /**
     * Created and connected once per carrier, then reached by every static method through
     * Instance.
     */
    private final PlayBillingManager billingManager;

    /**
     * Connects before publishing itself as Instance. If a second carrier is built, it replaces
     * Instance, and the first manager stays connected until that carrier's onDestroy is called.
     */
    public IabCarrier(Activity unityActivity) {
        // The helper object
        billingManager = new PlayBillingManager(unityActivity);
        billingManager.connect();
        Instance = this;
    }

    public void onDestroy() {
        billingManager.disconnect();
    }

    /**
     * No method checks this for null, so any static call made before the constructor throws
     * NullPointerException.
     */
    private static IabCarrier Instance;

    public static String getSkuPrice(String sku) {
        return Instance.billingManager.getPrice(sku);
    }

    /**
     * The pending stage is set to Purchase for this sku before the purchase flow starts, so the
     * manager already holds the stage when the flow begins.
     */
    public static void makePurchase(String sku, String orderId) {
        BillingLogger.log("IabCarrier makePurchase unity call android.launchPurchaseFlow sku:" + sku + " orderId:" + orderId);
        Instance.billingManager.setPendingPurchase(PurchaseStage.Purchase, sku);
        Instance.billingManager.startPurchase(sku, orderId);
    }

    /**
     * Runs the same steps as makePurchase, with the same Purchase stage, so subscriptions and
     * one-time items take one path through the manager.
     */
    public static void startSubscription(String sku, String orderId) {
        BillingLogger.log("IabCarrier startSubscription unity call android.launchPurchaseFlow sku:" + sku + " orderId:" + orderId);
        Instance.billingManager.setPendingPurchase(PurchaseStage.Purchase, sku);
        Instance.billingManager.startPurchase(sku, orderId);
    }

    public static void restoreVipSubscription() {
        // Passes an empty sku because a restore covers all subscription purchases, not one
        // product.
        Instance.billingManager.setPendingPurchase(PurchaseStage.RestoreSubscription, "");
        Instance.billingManager.querySubscriptionPurchases();
    }

    public static void reverifyUnconsumedPurchase() {
        BillingLogger.log("IabCarrier reverifyUnconsumedPurchase unity call android.reverifyUnconsumedPurchase");
        Instance.billingManager.setPendingPurchase(PurchaseStage.ReverifyUnconsume, "");
        Instance.billingManager.reverifyUnconsumedPurchases();
    }

    public static boolean isSubscriptionAvailable() {
        // The answer is whether a subscription restore is pending in the manager, not a separate
        // availability query.
        return Instance.billingManager.isRestoreSubscriptionPending();
    }

    public static boolean getRemoveAdsUnlocked() {
        // Returns the manager's verification-disabled flag as the remove-ads state.
        return Instance.billingManager.isVerificationDisabled();
    }

    /**
     * unity回调，android校验成功
     */
    public static void onPurchaseSuccess(String sku, String purchaseToken, String orderId) {
        BillingLogger.log("IabCarrier onPurchaseSuccess unity call android.onIapVerifySuccess sku:" + sku + " token:" + purchaseToken + " orderId:" + orderId);
        // Clears the pending stage before verifying, so the finished purchase is no longer held as
        // pending while verifyPurchase runs.
        Instance.billingManager.clearPendingPurchase();
        Instance.billingManager.verifyPurchase(sku, purchaseToken, orderId);
    }

    /**
     * unity回调，android校验失败
     */
    public static void onPurchaseFailure(String sku, String purchaseToken) {
        BillingLogger.log("IabCarrier onPurchaseFailure unity call android.onIapVerifyFailure sku:" + sku + " token:" + purchaseToken);
        Instance.billingManager.clearPendingPurchase();
        // After a failed check the pending stage is cleared and the token is handed to
        // checkRestore, not simply dropped.
        Instance.billingManager.checkRestore(sku, purchaseToken);
    }

    /**
     * unity回调，确认交易
     */
    public static void consumePurchase(String orderId) {
        BillingLogger.log("IabCarrier consumePurchase unity call android.consumePurchase transactionId:" + orderId);
        // Only the order id is passed; the manager must locate the matching purchase from it.
        Instance.billingManager.consumePurchase(orderId);
    }

    /**
     * android校验订单，unity获取订单处理
     */
    public static void notifyUnityVerifyPurchase(String sku, String purchaseToken, String orderId) {
        BillingLogger.log("notifyUnityVerifyPurchase android call unity.VerifyPurchase sku:" + sku + " token:" + purchaseToken + " orderId:" + orderId);
        // Unity receives a single string with the fields joined as sku@token@orderId (e.g.
        // "gold@T1@xyz"), so none of the three values may contain "@". The target name must match
        // the scene object exactly, including the "(Clone)" suffix Unity gives instantiated
        // objects.
        Instance.billingManager.callStaticMethod("com.unity3d.player.UnityPlayer", "UnitySendMessage", new Object[]{"YmPay(Clone)", "VerifyPurchase", sku + "@" + purchaseToken + "@" + orderId});
    }

    /**
     * android补单，unity获取订单处理
     */
    public static void notifyUnityVerifyUnconsumedPurchase(String sku, String purchaseToken, String orderId) {
        // Uses the same sku@token@orderId layout as VerifyPurchase, so the Unity side can
        // split both messages the same way.
        StringBuilder message = new StringBuilder().append(sku).append(
                "@").append(purchaseToken).append("@").append(orderId);
        BillingLogger.log("IabCarrier notifyUnityVerifyUnconsumedPurchase android call unity.VerifyUnconsumedPurchase params:" + message);
        Instance.billingManager.callStaticMethod("com.unity3d.player.UnityPlayer", "UnitySendMessage", new Object[] { "YmPay(Clone)", "VerifyUnconsumedPurchase", message.toString() });
    }

    /**
     * android支付失败，上报unity
     */
    public static void notifyUnityPaymentFailure(int errorCode)
    {
        BillingLogger.log("IabCarrier notifyUnityPaymentFailure android call unity.PaymentFailure code:" + errorCode);
        Instance.billingManager.clearPendingPurchase();
        // errorCode + "" sends the number as decimal text, for example 7 becomes "7", because
        // UnitySendMessage carries a single string argument.
        Instance.billingManager.callStaticMethod("com.unity3d.player.UnityPlayer", "UnitySendMessage", new Object[] { "YmPay(Clone)", "PaymentFailure", errorCode + "" });
    }

    /**
     * android取消支付，上报unity
     */
    public static void notifyUnityCancelPayment(int errorCode)
    {
        BillingLogger.log("IabCarrier notifyUnityCancelPayment android call unity.CancelPayment");
        // Cancel clears the pending stage in the same way as failure, and sends Unity the code
        // under the CancelPayment handler.
        Instance.billingManager.clearPendingPurchase();
        Instance.billingManager.callStaticMethod("com.unity3d.player.UnityPlayer", "UnitySendMessage", new Object[] { "YmPay(Clone)", "CancelPayment", errorCode + "" });
    }

    /**
     * Unlike the other notify methods, this one neither logs nor clears the pending stage.
     */
    public static void notifyVerifyRestore(String sku, String purchaseToken, String orderId)
    {
        // Uses the same sku@token@orderId layout, sent to the VerifyRestorePurchase handler.
        Instance.billingManager.callStaticMethod("com.unity3d.player.UnityPlayer", "UnitySendMessage", new Object[] { "YmPay(Clone)", "VerifyRestorePurchase", sku + "@" + purchaseToken + "@" + orderId });
    }
}
