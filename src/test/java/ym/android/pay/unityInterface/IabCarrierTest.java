/*
 * Exercises IabCarrier's billing calls against the in-memory BillingClient store and checks the
 * messages recorded in UnityPlayer.messages. Each test starts from an unpaid store that lists the
 * one-time product gold and the subscription vip. paidStore makes the store sell and sign with a
 * new RSA key whose public half goes into the YmPay config, so signatures verify. The store posts
 * its answers to the main looper, so tests call runFor(0) before checking results.
 */
package ym.android.pay.unityInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.misaza.strategy.tower.GameTestBase;
import com.misaza.strategy.tower.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Collections;

import ym.android.pay.YmPay;
import ym.android.pay.YmPayConfig;
import ym.android.pay.billing.PendingPurchaseState;
import ym.android.pay.billing.PurchaseStage;

public class IabCarrierTest extends GameTestBase {

    /**
     * Runs both before and after each test because the store's key, owned list and catalog are
     * static and would carry over between tests; re-adding gold and vip replaces their catalog
     * entries by id.
     */
    @Before
    @After
    public void unpaidStore() {
        BillingClient.setPaid(null);
        BillingClient.owned.clear();
        BillingClient.addProduct("gold", BillingClient.SkuType.INAPP, "$0.99", 990000);
        BillingClient.addProduct("vip", BillingClient.SkuType.SUBS, "$4.99", 4990000);
    }

    /**
     * Each call makes a new pair, so a key from a later call never matches the public key that
     * paidStore installed.
     */
    private static KeyPair keys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    /** The store is paid and signs with the test's key, which the key setting names. */
    private static YmPayConfig paidStore() throws Exception {
        KeyPair keys = keys();
        YmPayConfig config = YmPay.getInstance().getBaseConfig();
        // Stores the X.509 encoding of the public key as Base64 with no line breaks; purchases
        // signed with any other private key fail verification, as the second half of
        // purchaseIsVerifiedOnlyWithValidSignature shows.
        config.publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        // canRestoreSubscription accepts only skus listed here, as pendingStateMatchesOnlyItsStage
        // shows with vip and gold.
        config.subscriptionSkus.add("vip");
        BillingClient.setPaid(keys.getPrivate());
        return config;
    }

    /**
     * Joins sku, purchase token and order id with @, the argument form used by VerifyPurchase,
     * VerifyUnconsumedPurchase and VerifyRestorePurchase.
     */
    private static String fields(String sku, Purchase p) {
        return sku + "@" + p.getPurchaseToken() + "@" + p.getOrderId();
    }

    /**
     * Matches |method| anywhere in a message, so it finds a call whatever its target object and
     * arguments.
     */
    private static boolean unityGotMethod(String method) {
        return UnityPlayer.messages.stream().anyMatch(m -> m.contains("|" + method + "|"));
    }

    @Test
    public void priceIsLookedUpThenCached() throws Exception {
        startActivity();
        // No price is known before runFor, so the first lookup gives null; after runFor the price
        // is cached and Unity has been sent RefreshPriceText.
        assertNull(IabCarrier.getSkuPrice("gold"));
        runFor(0);
        assertTrue(unityGot("YmPay(Clone)|RefreshPriceText|gold@$0.99"));
        assertEquals("$0.99", IabCarrier.getSkuPrice("gold"));
    }

    @Test
    public void unpaidStoreCancelsPurchase() throws Exception {
        startActivity();
        IabCarrier.makePurchase("gold", "u1");
        runFor(0);
        // An unpaid store ends the flow with USER_CANCELED, which is 1, and adds nothing to owned.
        assertTrue(unityGot("YmPay(Clone)|CancelPayment|1"));
        assertTrue(BillingClient.owned.isEmpty());
    }

    @Test
    public void purchaseIsVerifiedOnlyWithValidSignature() throws Exception {
        startActivity();
        paidStore();
        IabCarrier.makePurchase("gold", "u1");
        runFor(0);
        assertTrue(unityGot("YmPay(Clone)|VerifyPurchase|" + fields("gold", BillingClient.owned.get(0))));

        BillingClient.owned.clear();
        UnityPlayer.messages.clear();
        // A second key that does not match the configured public key: the store still sells, but
        // the signature check fails, so Unity gets PaymentFailure -100 instead of VerifyPurchase.
        BillingClient.setPaid(keys().getPrivate());
        IabCarrier.makePurchase("gold", "u2");
        runFor(0);
        assertFalse(unityGotMethod("VerifyPurchase"));
        assertTrue(unityGot("YmPay(Clone)|PaymentFailure|-100"));
    }

    private void buyGoldAndVip() throws Exception {
        startActivity();
        paidStore();
        IabCarrier.makePurchase("gold", "u1");
        runFor(0);
        IabCarrier.startSubscription("vip", "u1");
        runFor(0);
    }

    @Test
    public void confirmedPurchaseIsConsumedOrAcknowledged() throws Exception {
        buyGoldAndVip();
        Purchase gold = BillingClient.owned.get(0);
        Purchase vip = BillingClient.owned.get(1);
        assertTrue(unityGot("YmPay(Clone)|VerifyPurchase|" + fields("vip", vip)));
        // The subscription is not reported available until onPurchaseSuccess has handled vip.
        assertFalse(IabCarrier.isSubscriptionAvailable());

        IabCarrier.onPurchaseSuccess("gold", gold.getPurchaseToken(), gold.getOrderId());
        IabCarrier.onPurchaseSuccess("vip", vip.getPurchaseToken(), vip.getOrderId());
        runFor(0);
        // Gold is consumed and leaves owned, while vip stays owned and is only acknowledged, which
        // h() reports.
        assertEquals(Collections.singletonList(vip), BillingClient.owned);
        assertTrue(vip.h());
        assertTrue(IabCarrier.isSubscriptionAvailable());
    }

    @Test
    public void ownedPurchasesAreSentAgain() throws Exception {
        buyGoldAndVip();
        Purchase gold = BillingClient.owned.get(0);
        Purchase vip = BillingClient.owned.get(1);

        // Restarts the activity; owned is static and keeps both purchases, so both are reported
        // again.
        startActivity();
        runFor(0);
        IabCarrier.reverifyUnconsumedPurchase();
        assertTrue(unityGot("YmPay(Clone)|VerifyUnconsumedPurchase|" + fields("gold", gold)));
        IabCarrier.restoreVipSubscription();
        runFor(0);
        assertTrue(unityGot("YmPay(Clone)|VerifyRestorePurchase|" + fields("vip", vip)));
    }

    @Test
    public void pendingStateMatchesOnlyItsStage() {
        // Adds vip to the config directly because canRestoreSubscription checks subscriptionSkus
        // and this test skips paidStore.
        YmPay.getInstance().getBaseConfig().subscriptionSkus.add("vip");
        PendingPurchaseState state = new PendingPurchaseState();
        state.set(PurchaseStage.Purchase, "gold");
        assertTrue(state.matchesPendingSku("gold"));
        assertFalse(state.matchesPendingSku("vip"));
        assertFalse(state.canRestoreSubscription("vip"));
        state.set(PurchaseStage.ReverifyUnconsume, "gold");
        assertFalse(state.matchesPendingSku("gold"));
        state.set(PurchaseStage.Purchase, "");
        assertFalse(state.isPurchasePending());
        // Under RestoreSubscription an empty sku accepts any listed subscription sku, vip here but
        // not gold.
        state.set(PurchaseStage.RestoreSubscription, "");
        assertTrue(state.canRestoreSubscription("vip"));
        assertFalse(state.canRestoreSubscription("gold"));
        state.reset();
        assertFalse(state.canRestoreSubscription("vip"));
    }

    @Test
    public void placeholderKeyIsRefused() throws Exception {
        startActivity();
        // Signs without paidStore, so the key setting is left as configured; runFor then throws a
        // RuntimeException and nothing is verified.
        BillingClient.setPaid(keys().getPrivate());
        IabCarrier.makePurchase("gold", "u1");
        assertThrows(RuntimeException.class, () -> runFor(0));
        assertFalse(unityGotMethod("VerifyPurchase"));
    }

    @Test
    public void disconnectedClientFailsPendingPurchase() throws Exception {
        UnityPlayerActivity activity = startActivity();
        // The new carrier's client connects only through a posted task and runFor is not called,
        // so makePurchase fails at once with PaymentFailure -100.
        new IabCarrier(activity);
        IabCarrier.makePurchase("gold", "u1");
        assertTrue(unityGot("YmPay(Clone)|PaymentFailure|-100"));
    }
}
