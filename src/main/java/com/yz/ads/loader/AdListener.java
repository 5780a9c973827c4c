package com.yz.ads.loader;

/**
 * Hears one bid session's wrappers: the bid, the ad's load, click, reward, close and error.
 */
public interface AdListener {
    void onBidReady();

    void onBidFailed();

    void onAdReady();

    void onAdClicked();

    void onRewardCompleted();

    void onAdClosed();

    void onAdError();
}
