/*
 * Stand-in for what Google AdMob's full-screen ads share: a load fills unless the unit id is empty
 * and answers on the main looper; a show runs the callbacks a real show does (shown, impression,
 * reward when given a reward listener, dismissed) on the main looper, once per ad.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class FullScreenAdStub {
    public final String adUnitId;
    private FullScreenContentCallback contentCallback;
    private boolean shown;

    protected FullScreenAdStub(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public interface LoadResult {
        void loaded();

        void failed(LoadAdError error);
    }

    protected static void fill(final String adUnitId, final LoadResult result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    result.failed(new LoadAdError(1, "Invalid ad unit id"));
                } else {
                    result.loaded();
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.contentCallback = callback;
    }

    protected void present(final OnUserEarnedRewardListener rewardListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FullScreenContentCallback callback = contentCallback;
                if (shown) {
                    if (callback != null) {
                        callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown"));
                    }
                    return;
                }
                shown = true;
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                    callback.onAdImpression();
                }
                if (rewardListener != null) {
                    rewardListener.onUserEarnedReward(new RewardItem("reward", 1));
                }
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            }
        });
    }
}
