/*
 * Loads a Facebook Audience Network interstitial and acts as its listener. The constructor creates
 * the SDK ad for the request key and a load-config builder bound to this adapter. load either
 * reports a fresh cached ad or starts the SDK load. Listener callbacks drive the rest: a load
 * caches a wrapper and posts the loaded event, and an error becomes a failure with the SDK error
 * code. Clicks and impressions are tracked, and dismissal is posted on EventBus for the placement.
 */
package com.yz.ad.adapter;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.yz.a.ads.AdManager;
import com.yz.ads.analytics.AdAnalytics;
import com.yz.ads.event.InterstitialDismissedEvent;
import com.yz.a.ads.types.FacebookInterstitialAd;
import com.yz.model.AdRequestModel.AdRequestConfig;

import org.greenrobot.eventbus.EventBus;

public class FacebookInterstitialAdapter extends BaseAdAdapter implements InterstitialAdListener {

    InterstitialAd.InterstitialAdLoadConfigBuilder loadConfigBuilder;
    private InterstitialAd interstitialAd;
    private FacebookInterstitialAd adWrapper;

    public FacebookInterstitialAdapter(AdManager adManager, int placeId, int requestType, AdRequestConfig requestConfig) {
        super(adManager, placeId, requestType, requestConfig);
        interstitialAd = new InterstitialAd(adManager.activity, requestConfig.getKey());
        loadConfigBuilder = interstitialAd.buildLoadAdConfig().withAdListener(this);
    }

    @Override
    public void load() {
        if (hasCachedAd()) {
            cacheResult(this);
        } else {
            if (interstitialAd != null) {
                if (adManager != null
                        && adManager.getLoadType() == 1) {
                    // Only manager load type 1 asks for CacheFlag.ALL before the load config is
                    // built.
                    loadConfigBuilder.withCacheFlags(CacheFlag.ALL);
                    interstitialAd.loadAd(loadConfigBuilder.build());
                } else {
                    interstitialAd.loadAd(loadConfigBuilder.build());
                }
            }
        }
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        EventBus.getDefault().post(new InterstitialDismissedEvent(placeId, requestConfig.getKey()));

    }

    @Override
    public void onError(Ad ad, AdError adError) {
        notifyFailure(this,adError.getErrorCode(), null);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // 广告准备完毕
        adWrapper = new FacebookInterstitialAd(interstitialAd);
        adWrapper.adConfig = requestConfig;
        cacheAd(adWrapper);
        cacheResult(this);
    }

    @Override
    public void onAdClicked(Ad ad) {
        // adWrapper is set only in onAdLoaded, so a click before a load skips the wrapper callback
        // but is still tracked.
        if (adWrapper != null) {
            adWrapper.notifyCallback();
        }

        AdAnalytics.track(activity,"fb", "clk", requestConfig.getKey(), placeId, "");

    }

    @Override
    public void onLoggingImpression(Ad ad) {
        AdAnalytics.track(activity,"fb", "imp", requestConfig.getKey(), placeId, "");

    }

}
