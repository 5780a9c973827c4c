/*
 * Builds a Firebase Bundle from alternating key/value strings and hands it to
 * FirebaseAnalyticsHelper under a fixed event name. The purchase reports share the sku, token and
 * order_id keys through sendPurchase.
 */
package ym.android.pay;

import android.os.Bundle;

import com.misaza.strategy.tower.analytics.FirebaseAnalyticsHelper;

/**
 * Sends the billing events to the app's Firebase analytics.
 */
public class PayReporter {

    private static void send(String event, String... keysAndValues) {
        Bundle params = new Bundle();
        // Steps over pairs; a trailing key with no value is dropped, so three strings give one
        // pair.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            // Every value is stored as a string, so the integer codes are turned into strings with
            // String.valueOf before they get here.
            params.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        FirebaseAnalyticsHelper.sendEvent(event, params);
    }

    private static void sendPurchase(String event, String sku, String token, String orderId) {
        send(event, "sku", sku, "token", token, "order_id", orderId);
    }

    public static void reportError(int code, String message) {
        send("pay_error", "code", String.valueOf(code), "message", message);
    }

    public static void reportPendingPurchase(String sku, String token, String orderId) {
        sendPurchase("pay_pending", sku, token, orderId);
    }

    public static void reportSubscriptionPurchase(String sku, String token, String orderId) {
        sendPurchase("pay_subscription", sku, token, orderId);
    }

    public static void reportInAppPurchases(String skusAndOrders) {
        // All in-app purchases go as one string the caller has already joined, under the single
        // key "purchases".
        send("pay_inapp", "purchases", skusAndOrders);
    }

    public static void reportRestore(String sku, String token, String orderId) {
        sendPurchase("pay_restore", sku, token, orderId);
    }

    public static void reportVerification(String sku, String token, String orderId) {
        sendPurchase("pay_verification", sku, token, orderId);
    }

    public static void reportConsumeResult(String sku, String orderId, int code) {
        // Consume and acknowledge results carry no token, only the sku, the order id and the
        // result code.
        send("pay_consume", "sku", sku, "order_id", orderId, "code", String.valueOf(code));
    }

    public static void reportAcknowledgeResult(String sku, String orderId, int code) {
        send("pay_acknowledge", "sku", sku, "order_id", orderId, "code", String.valueOf(code));
    }
}
