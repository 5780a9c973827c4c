/*
 * Wraps an AdMob rewarded ad. show installs a full-screen callback and displays the ad, passing
 * the earned reward and the close to an optional RewardedAdListener and reporting clicks and
 * impressions to analytics. The rewarded ad is dropped on dismissal or a failed show, so each
 * instance shows once. With useFallbackPlace set, analytics use AdLoader.adIndex as the place id
 * and 1001 as the reward place id instead of the inherited placeId.
 */
package com.yz.a.ads.types;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.yz.ads.analytics.AdAnalytics;
import com.yz.ads.loader2.AdLoader;
import com.yz.base.AppInitializer;

public class AdmobRewardedAd extends FullScreenAd {
    private RewardedAd rewardedAd;
    private RewardedAdListener rewardListener;
    private boolean useFallbackPlace;

    /**
     * placeId is not assigned here; it stays 0 unless the caller sets the public field.
     */
    public AdmobRewardedAd(Activity activity, RewardedAd rewardedAd, boolean useFallbackPlace) {
        super();
        this.rewardedAd = rewardedAd;
        this.activity = activity;
        this.network = "am";
        this.adType = 5;
        this.useFallbackPlace = useFallbackPlace;
    }

    public void setRewardListener(RewardedAdListener listener) {
        this.rewardListener = listener;
    }

    @Override
    public boolean show(ViewGroup rootView) {
        if (rewardedAd != null) {
            // Set the callback for the full screen content events.
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    logEvent("onAdClicked key:" + adConfig.getKey());
                    AdAnalytics.track(activity, "am", "clk", adConfig.getKey(), getPlaceId(), "");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // The ad is nulled before the listener is notified, so a show call made from
                    // onAdClosed returns false.
                    rewardedAd = null;
                    if (rewardListener != null) {
                        rewardListener.onAdClosed();
                    }
                    logEvent("onAdDismissedFullScreenContent");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Only the reference is cleared; the listener gets no onAdClosed here.
                    rewardedAd = null;
                    logEvent("onAdFailedToShowFullScreenContent");
                }

                @Override
                public void onAdImpression() {
                    logEvent("onAdImpression");
                    // Impressions also carry the reward place id, for example 1001 when the
                    // fallback is on.
                    AdAnalytics.track(activity, "am", "imp", adConfig.getKey(), getPlaceId(), getRewardPlaceId(), "");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    logEvent("onAdShowedFullScreenContent");
                }
            });


            // The reward reaches the listener only through this earned-reward hook, apart from the
            // close event.
            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    logEvent("show onUserEarnedReward");
                    if (rewardListener != null) {
                        rewardListener.onAdRewarded();
                    }
                }
            });
            // Returns true once display is requested, not when the ad has been shown.
            return true;
        } else {
            logEvent("The rewarded ad wasn't loaded yet.");
            return false;
        }

    }

    @Override
    public void setCallback(AdCallback adCallback) {
        this.callback = adCallback;
    }

    public interface RewardedAdListener {
        void onAdClosed();

        void onAdRewarded();
    }

    public void logEvent(String s) {
        if (AppInitializer.getInstance(activity).isInitialized()) {
            Log.e("zf_bug", "===== ad ===== Admob video ad " + s + " mPlaceId:" + placeId + " key:" + adConfig.getKey() + " placeId:" + placeId + " mAdPosId:" + AdLoader.adIndex + " getAdPosId:" + getPlaceId());
        }
    }
    /**
     * AdLoader.adIndex is a static read made at call time, so a click uses its value at that
     * moment and not the value at construction.
     */
    private int getPlaceId() {
        return useFallbackPlace ? AdLoader.adIndex : placeId;
    }
    private int getRewardPlaceId() {
        return useFallbackPlace ? 1001 : placeId;
    }

}
