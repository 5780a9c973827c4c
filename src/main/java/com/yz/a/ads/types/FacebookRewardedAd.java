/*
 * Wraps a Facebook rewarded video as a full-screen ad; show displays it only when the SDK reports
 * it loaded.
 */
package com.yz.a.ads.types;

import android.app.Activity;
import android.view.ViewGroup;

import com.facebook.ads.RewardedVideoAd;

public class FacebookRewardedAd extends FullScreenAd {
    private RewardedVideoAd rewardedVideo;


    public FacebookRewardedAd(Activity activity, RewardedVideoAd rewardedVideo) {
        super();
        this.rewardedVideo = rewardedVideo;
        this.activity = activity;
        this.network = "fb";
        this.adType = 5;
    }

    @Override
    public boolean show(ViewGroup rootView) {
        if (rewardedVideo != null && rewardedVideo.isAdLoaded()) {
            // The SDK's own result is returned and rootView is ignored. Unlike the interstitial
            // wrapper, no flag here blocks repeat calls.
            return rewardedVideo.show();

        }

        return false;

    }

    @Override
    public void setCallback(AdCallback adCallback) {
        this.callback = adCallback;
    }

    public void notifyCallback() {
        if (callback != null) {
            callback.onAdEvent(this);
        }
    }
}
