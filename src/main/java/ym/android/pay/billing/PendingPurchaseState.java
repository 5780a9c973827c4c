/*
 * Tracks the one product id that a purchase or subscription restore is waiting on, and answers
 * whether an incoming purchase belongs to it. reset returns it to the idle state, with an empty id
 * and stage None.
 */
package ym.android.pay.billing;

import android.text.TextUtils;

import ym.android.pay.SkuTypes;

public class PendingPurchaseState {
    private String pendingSku = "";
    private PurchaseStage stage = PurchaseStage.None;

    public void set(PurchaseStage stage, String key) {
        pendingSku = key;
        this.stage = stage;
    }

    public void reset() {
        pendingSku = "";
        stage = PurchaseStage.None;
    }

    public boolean matchesPendingSku(String sku) {
        return isPurchasePending() && TextUtils.equals(sku, pendingSku);
    }

    public boolean isPurchasePending() {
        return stage == PurchaseStage.Purchase && !TextUtils.isEmpty(pendingSku);
    }

    public boolean canRestoreSubscription(String sku) {
        // Restore mode is recognised only when the id is empty, e.g. after
        // set(RestoreSubscription, ""), so setting any id turns restore matching off.
        return TextUtils.isEmpty(pendingSku) && stage == PurchaseStage.RestoreSubscription && SkuTypes.isSubscription(sku);
    }
}
