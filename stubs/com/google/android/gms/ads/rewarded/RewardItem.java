/* Stand-in for Google AdMob's com.google.android.gms.ads.rewarded.RewardItem. */
package com.google.android.gms.ads.rewarded;

public class RewardItem {
    private final String type;
    private final int amount;

    /**
     * Unlike the SDK's RewardItem, this stub has no getters for type or amount.
     */
    public RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

}
