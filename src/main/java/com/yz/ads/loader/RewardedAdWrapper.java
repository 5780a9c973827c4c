/*
 * Rewarded-video form of AdWrapper. show loads the bid into a RewardedVideoAd, and its callbacks
 * update the shared ad cache, the AdListener, analytics and, only in rewarded mode, EventBus
 * events. In rewarded mode the cache and analytics use key 1001 and reward events use
 * AdLoader.adIndex as their id; otherwise both use the slot id. The cache entry lasts from load
 * until the impression is logged. Closing the video destroys the ad, so showAd returns false
 * afterwards.
 */
package com.yz.ads.loader;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.yz.ads.analytics.AdAnalytics;
import com.yz.ads.event.AdLoadedEvent;
import com.yz.ads.event.RewardClosedEvent;
import com.yz.ads.event.RewardCompletedEvent;
import com.yz.ads.loader2.AdLoader;
import org.greenrobot.eventbus.EventBus;

/**
 * Keeps its own copy of rewarded because the base class field is private.
 */
public class RewardedAdWrapper extends AdWrapper implements RewardedVideoAdListener {

    private RewardedVideoAd rewardedAd;
    private boolean rewarded;

    public RewardedAdWrapper(Context context, boolean rewarded, int slotId, String placementId, String adUnitId) {
        // The base class also gets rewarded, where it only chooses the price key.
        super(context, rewarded, slotId, placementId, adUnitId);
        this.rewarded = rewarded;
    }

    @Override
    protected FacebookAdBidFormat getAdType() {
        return FacebookAdBidFormat.REWARDED_VIDEO;
    }

    @Override
    public void loadAd(BidWithNotification bid) {
        // Uses the placement id returned with the bid, not the one the wrapper was built with.
        rewardedAd = new RewardedVideoAd(context, bid.getPlacementId());
        RewardedVideoAd.RewardedVideoAdLoadConfigBuilder rewardedVideoAdLoadConfigBuilder =
            rewardedAd.buildLoadAdConfig();
        RewardedVideoAd.RewardedVideoLoadAdConfig config = rewardedVideoAdLoadConfigBuilder
            .withAdListener(this)
            .withBid(bid.getPayload())
            .build();
        rewardedAd.loadAd(config);
    }

    @Override
    public boolean showAd() {
        if (rewardedAd != null && rewardedAd.isAdLoaded()) {
            rewardedAd.show();
            return true;
        }
        return false;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        if (listener != null) {
            listener.onAdError();
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // With rewarded every wrapper shares key 1001, so the newest load replaces older ones;
        // unlike the price key in AdWrapper, AdErrorFilter plays no part here.
        adCache.put(rewarded ? 1001 : slotId, new CachedAd(this));
        if (listener != null) {
            listener.onAdReady();
        }
        // Events go out only in rewarded mode; the listener is notified either way.
        if (rewarded) {
            EventBus.getDefault().post(new AdLoadedEvent(slotId, adUnitId));
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        if (listener != null) {
            listener.onAdClicked();
        }
        AdAnalytics.track(context, "fb", "clk", adUnitId, getRewardId(), getCacheKey(), "");
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // Removing the entry on impression stops showCached from showing this ad again.
        removeCached(rewarded ? 1001 : slotId);
        AdAnalytics.track(context, "fb", "imp", adUnitId, getRewardId(), getCacheKey(), "");
    }

    @Override
    public void onRewardedVideoCompleted() {
        // The listener hears of completion in either mode; the event is posted only in rewarded
        // mode.
        if (listener != null) {
            listener.onRewardCompleted();
        }
        if (rewarded) {
            EventBus.getDefault().post(new RewardCompletedEvent(getRewardId(), adUnitId));
        }
    }

    @Override
    public void onRewardedVideoClosed() {
        // Destroyed before the listener hears onAdClosed, so from then on showAd returns false.
        if (rewardedAd != null) {
            rewardedAd.destroy();
            rewardedAd = null;
        }
        if (listener != null) {
            listener.onAdClosed();
        }
        if (rewarded) {
            EventBus.getDefault().post(new RewardClosedEvent(getRewardId(), adUnitId));
        }
    }

    /**
     * With rewarded the id comes from the static AdLoader.adIndex, otherwise slotId.
     */
    private int getRewardId() {
        return rewarded ? AdLoader.adIndex : slotId;
    }

    /**
     * The same key that onAdLoaded and onLoggingImpression use for the cache, passed here to
     * analytics.
     */
    private int getCacheKey() {
        return rewarded ? 1001 : slotId;
    }
}
