/* Stand-in for Google AdMob's com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback. */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    /**
     * This stub takes an Object; the SDK passes a typed InterstitialAd.
     */
    public void onAdLoaded(Object interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
