/*
 * Runs one bidding session for a slot. loadBids takes the first config with a non-empty key and
 * either reports a still-valid cached ad or builds an interstitial or rewarded wrapper and
 * requests its bid. That wrapper is kept in currentAd, and show, reportLoss, isLoading and
 * getPrice delegate to it, returning defaults before one exists. setListener should come before
 * loadBids, because the listener is handed to the wrapper when it is created. The static helpers
 * work on the shared ad cache by slot id, outside any session.
 */
package com.yz.ads.loader;

import android.content.Context;
import android.text.TextUtils;

import com.yz.a.ads.loader.AdErrorFilter;
import com.yz.model.AdRequestModel.AdRequestConfig;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public class AdLoaderManager {

    private ScheduledExecutorService scheduler;
    private Context context;
    private List<AdRequestConfig> bids;
    private boolean rewarded;
    private int placementId;
    private AdListener listener;
    private AdWrapper currentAd;

    public AdLoaderManager(Context context, ScheduledExecutorService scheduler,
                           boolean rewarded,
                           int placementId, List<AdRequestConfig> bids) {
        this.context = context;
        this.placementId = placementId;
        this.bids = bids;
        this.rewarded = rewarded;
        this.scheduler = scheduler;
    }

    public void loadBids() {
        for (AdRequestConfig config: bids) {
            // Each config with an empty key reports onBidFailed and is skipped, so every such
            // config before the first usable one fails separately.
            if (TextUtils.isEmpty(config.getKey())) {
                if (listener != null) {
                    listener.onBidFailed();
                }
                continue;
            }
            if (rewarded) {
                loadBid(config);
                break;
            } else {
                // rewarded is false in this branch, so the lookup key is always placementId.
                CachedAd cachedAd = AdWrapper.getCached(rewarded &&
                    AdErrorFilter.isRecoverable(placementId) ? 1001 : placementId);
                if (cachedAd == null) {
                    // Like rewarded mode, only the first config with a non-empty ad unit id bids,
                    // so currentAd holds the one wrapper this session made.
                    loadBid(config);
                } else {
                    if (listener != null) {
                        // A cached ad reports onAdReady once.
                        listener.onAdReady();
                    }
                }
                break;
            }
        }
    }

    /**
     * Builds a wrapper only for network "fb" with ad type 1 (interstitial) or 5 (rewarded). The
     * text before the first underscore becomes the bidder placement id, so "123_456" gives "123".
     */
    private void loadBid(AdRequestConfig config) {
        String adUnitId = config.getKey();
        if ("fb".equals(config.getNetwork())) {
            String[] keyParts = adUnitId.split("_");
            // split drops trailing empty strings, so a key made only of underscores, such as "__",
            // gives an empty array and fails here.
            if (keyParts == null || keyParts.length < 1) {
                if (listener != null) {
                    listener.onBidFailed();
                }
                return;
            }
            String placementId = keyParts[0];
            if (1 == config.getAdType()) {
                currentAd = new InterstitialAdWrapper(context, this.placementId, placementId, config.getKey());
            } else if (5 == config.getAdType()) {
                currentAd = new RewardedAdWrapper(context, this.rewarded, this.placementId, placementId, config.getKey());
            }
        }
        // When nothing matched, currentAd keeps any earlier wrapper, which then gets the listener
        // and a new bid request.
        if (currentAd != null) {
            currentAd.setListener(listener);
            currentAd.requestBid(scheduler);
        }
    }

    public void show() {
        if (currentAd != null) {
            currentAd.show(scheduler);
        }
    }

    public void reportLoss() {
        if (currentAd != null) {
            currentAd.reportLoss(scheduler);
        }
    }

    public boolean isLoading() {
        return currentAd != null ? currentAd.isLoading() : false;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public double getPrice() {
        return currentAd != null? currentAd.getPrice() : 0.0;
    }

    /**
     * Returns false when there is no unexpired entry or when its ad has not finished loading.
     */
    public static boolean showCached(int slotId) {
        CachedAd cached = AdWrapper.getCached(slotId);
        if (cached != null && !cached.isExpired() && cached.ad != null) {
            return cached.ad.showAd();
        }
        return false;
    }

    /**
     * Gives the cached wrapper's price, which is the bid price divided by 100. A missing or
     * expired entry is removed and 0 is returned.
     */
    public static double getCachedPrice(int slotId) {
        CachedAd cached = AdWrapper.getCached(slotId);
        if (cached == null || cached.isExpired()) {
            AdWrapper.removeCached(slotId);
        } else if (cached.ad != null) {
            return cached.ad.getPrice();
        }
        return 0;
    }
}
