/* Stand-in for Google AdMob's com.google.android.gms.ads.interstitial.InterstitialAd (see FullScreenAdStub). */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAdStub;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd extends FullScreenAdStub {
    InterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, final String adUnitId, AdRequest request, final InterstitialAdLoadCallback callback) {
        fill(adUnitId, new LoadResult() {
            @Override
            public void loaded() {
                callback.onAdLoaded(new InterstitialAd(adUnitId));
            }

            @Override
            public void failed(LoadAdError error) {
                callback.onAdFailedToLoad(error);
            }
        });
    }

    public void show(Activity activity) {
        // The activity is ignored here; nothing is drawn, and only the callbacks run on the main
        // looper.
        present(null);
    }
}
