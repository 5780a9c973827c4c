/*
 * Interstitial form of AdWrapper. show loads the bid payload into an InterstitialAd with this
 * wrapper as its listener. The load, display, dismiss, error and click callbacks keep the shared
 * ad cache, the AdListener, EventBus events and analytics in step. A loaded ad stays cached under
 * its slot id until it is displayed, so AdLoaderManager.showCached can show it later.
 */
package com.yz.ads.loader;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.yz.ads.analytics.AdAnalytics;
import com.yz.ads.event.AdLoadedEvent;
import com.yz.ads.event.InterstitialDismissedEvent;
import org.greenrobot.eventbus.EventBus;

public class InterstitialAdWrapper extends AdWrapper implements InterstitialAdListener {
    private InterstitialAd interstitialAd;

    public InterstitialAdWrapper(Context context, int slotId, String placementId, String adUnitId) {
        // Always passes rewarded as false, so its bid price is stored under its own slot id.
        super(context, false, slotId, placementId, adUnitId);
    }

    @Override
    protected FacebookAdBidFormat getAdType() {
        return FacebookAdBidFormat.INTERSTITIAL;
    }

    @Override
    public void loadAd(BidWithNotification bid) {
        // Uses the placement id returned with the bid, not the one the wrapper was built with.
        interstitialAd = new InterstitialAd(context, bid.getPlacementId());
        InterstitialAd.InterstitialAdLoadConfigBuilder config = interstitialAd.buildLoadAdConfig();
        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = config.withAdListener(this)
            .withBid(bid.getPayload())
            .build();
        interstitialAd.loadAd(loadAdConfig);
    }

    @Override
    public boolean showAd() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
            return true;
        }
        return false;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        // Display drops the cache entry, so showCached cannot show the same ad twice.
        removeCached(slotId);
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // Posted before destroy, and it carries the ad unit id in its placementId field.
        EventBus.getDefault().post(new InterstitialDismissedEvent(slotId, adUnitId));
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        if (listener != null) {
            listener.onAdError();
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Cached before the listener hears onAdReady, so the listener can call showCached right
        // away.
        adCache.put(slotId, new CachedAd(this));
        if (listener != null) {
            listener.onAdReady();
        }
        // The event carries the ad unit id in its placementId field, as the dismiss event does.
        EventBus.getDefault().post(new AdLoadedEvent(slotId, adUnitId));
    }

    @Override
    public void onAdClicked(Ad ad) {
        if (listener != null) {
            listener.onAdClicked();
        }
        AdAnalytics.track(context, "fb", "clk", adUnitId, slotId, "");
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // Ad impression logged callback
        AdAnalytics.track(context, "fb", "imp", adUnitId, slotId, "");
    }
}
