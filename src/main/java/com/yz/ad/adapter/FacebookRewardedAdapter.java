/*
 * Loads a Facebook Audience Network rewarded video and serves as its listener. The SDK ad and a
 * single load config bound to this adapter are built in the constructor and reused by every load
 * call. On load a wrapper is cached and the loaded event posted; errors become failures.
 * Completion and close are forwarded to the manager's callback when it is a RewardAdCallback. For
 * manager type 1000 they are also posted on EventBus with AdLoader.adIndex. Clicks go to the
 * manager, the wrapper and analytics.
 */
package com.yz.ad.adapter;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.yz.a.ads.AdManager;
import com.yz.ads.analytics.AdAnalytics;
import com.yz.ad.callback.RewardAdCallback;
import com.yz.ads.event.RewardClosedEvent;
import com.yz.ads.event.RewardCompletedEvent;
import com.yz.ads.loader2.AdLoader;
import com.yz.a.ads.types.FacebookRewardedAd;
import com.yz.model.AdRequestModel.AdRequestConfig;

import org.greenrobot.eventbus.EventBus;

public class FacebookRewardedAdapter extends BaseAdAdapter implements RewardedVideoAdListener {

    private RewardedVideoAd rewardedVideoAd;
    private FacebookRewardedAd adWrapper;
    private RewardedVideoAd.RewardedVideoLoadAdConfig loadConfig;

    public FacebookRewardedAdapter(AdManager adManager, int placeId, int requestType, AdRequestConfig requestConfig) {
        super(adManager, placeId, requestType, requestConfig);
        rewardedVideoAd = new RewardedVideoAd(activity, requestConfig.getKey());
        loadConfig = rewardedVideoAd.buildLoadAdConfig().withAdListener(this).build();
    }

    @Override
    public void load() {
        if (hasCachedAd()) {
            cacheResult(this);
        } else {
            if (rewardedVideoAd != null) {
                rewardedVideoAd.loadAd(loadConfig);
            }
        }

    }

    @Override
    public void onRewardedVideoClosed() {
        // Closing and completing each notify two ways independently. The typed callback runs
        // whenever the manager's callback implements RewardAdCallback, and the EventBus event is
        // added only for type 1000.
        if (adManager != null && adManager.getCallback() != null
                && adManager.getCallback() instanceof RewardAdCallback) {
            ((RewardAdCallback) adManager.getCallback()).onDismiss();
        }
        if (adManager != null && adManager.adType == 1000){
            EventBus.getDefault().post(new RewardClosedEvent(AdLoader.adIndex,requestConfig.getKey()));
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        if (adManager != null && adManager.getCallback() != null
                && adManager.getCallback() instanceof RewardAdCallback) {
            ((RewardAdCallback) adManager.getCallback()).onReward();
        }
        if (adManager != null && adManager.adType == 1000){
            EventBus.getDefault().post(new RewardCompletedEvent(AdLoader.adIndex,requestConfig.getKey()));
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        notifyFailure(this,adError.getErrorCode(), null);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        adWrapper = new FacebookRewardedAd(activity, rewardedVideoAd);
        adWrapper.adConfig = requestConfig;
        cacheAd(adWrapper);
        cacheResult(this);
    }

    @Override
    public void onAdClicked(Ad ad) {
        // The click reaches the manager first, then the wrapper callback if an ad has loaded, then
        // analytics.
        forwardClick(this);
        if (adWrapper != null && rewardedVideoAd != null) {
            adWrapper.notifyCallback();
        }
        AdAnalytics.track(activity,"fb", "clk", requestConfig.getKey(), resolvePlacementId(), "");

    }

    @Override
    public void onLoggingImpression(Ad ad) {
        AdAnalytics.track(
                activity,
                "fb",
                "imp",
                requestConfig.getKey(),
                resolvePlacementId(),
                resolveAdPosition(),
                "");

    }

    /**
     * For manager type 1000, analytics report the shared AdLoader.adIndex instead of placeId.
     * Example: with adIndex 4 and placeId 9, a click is tracked under 4.
     */
    private int resolvePlacementId() {
        return adManager != null && adManager.adType == 1000 ? AdLoader.adIndex : placeId;
    }

    /**
     * Mirrors resolvePlacementId for the impression's position argument: 1001 for type 1000,
     * otherwise placeId. A type 1000 impression therefore reports adIndex and 1001 together.
     */
    private int resolveAdPosition() {
        return adManager != null && adManager.adType == 1000 ? 1001 : placeId;
    }

}
