/* Stand-in for Google AdMob's com.google.android.gms.ads.rewarded.RewardedAd (see FullScreenAdStub). */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAdStub;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAdStub {
    RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, final String adUnitId, AdRequest request, final RewardedAdLoadCallback callback) {
        fill(adUnitId, new LoadResult() {
            @Override
            public void loaded() {
                callback.onAdLoaded(new RewardedAd(adUnitId));
            }

            @Override
            public void failed(LoadAdError error) {
                callback.onAdFailedToLoad(error);
            }
        });
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // The activity is ignored; the listener always earns one "reward", not the reward set for
        // the ad unit.
        present(listener);
    }
}
