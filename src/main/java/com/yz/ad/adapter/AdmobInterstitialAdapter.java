/*
 * Loads one AdMob interstitial for a placement through the shared BaseAdAdapter flow. load first
 * checks the shared ad cache; on a hit it only posts the loaded event. Otherwise it asks the AdMob
 * SDK for an ad, using the request config's key as the ad unit. The SDK callback then does one of
 * two things. On success it wraps the returned ad, stores the wrapper in the cache and posts the
 * loaded event. On failure it clears the held ad and reports the SDK error code through
 * notifyFailure.
 */
package com.yz.ad.adapter;

import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.yz.a.ads.AdManager;
import com.yz.base.AppInitializer;
import com.yz.model.AdRequestModel.AdRequestConfig;
import com.yz.a.ads.types.AdmobInterstitialAd;

public class AdmobInterstitialAdapter extends BaseAdAdapter {

    private InterstitialAd interstitialAd;
    private AdmobInterstitialAd cacheWrapper;

    public AdmobInterstitialAdapter(AdManager adManager, int placeId, int requestType, AdRequestConfig requestConfig) {
        super(adManager, placeId, requestType, requestConfig);
    }

    @Override
    public void load() {
        // A fresh cached entry skips the network request entirely. hasCachedAd also removes an
        // expired entry, so that case falls into the else branch and loads a replacement.
        if (hasCachedAd()) {
            logDebug("load ad from cache");
            cacheResult(this);
        } else {
            logDebug("load ad");
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(activity, requestConfig.getKey(),
                    adRequest, new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(Object interstitialAd) {
                            InterstitialAd playAd = (InterstitialAd) interstitialAd;
                            handleLoaded(playAd);
                        }
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            logDebug("onAdFailedToLoad loadAdError:"+loadAdError.toString());
                            interstitialAd = null;
                            notifyFailure(AdmobInterstitialAdapter.this,loadAdError.getCode(), null);
                        }

                        protected void handleLoaded(InterstitialAd playAd) {
                            logDebug("onAdLoaded");
                            interstitialAd = playAd;
                            // The wrapper, not the raw SDK ad, is what goes into the cache, with
                            // the request config attached to it.
                            cacheWrapper = new AdmobInterstitialAd(activity, interstitialAd, placeId);
                            cacheWrapper.adConfig = requestConfig;
                            // Caching comes before cacheResult, so the ad is already stored when
                            // the loaded event is posted to the manager's handler.
                            cacheAd(cacheWrapper);
                            cacheResult(AdmobInterstitialAdapter.this);
                        }
                    });
        }
    }

    public void logDebug(String content) {
        // Output is written only after AppInitializer reports that initialization has finished.
        if (AppInitializer.getInstance(activity).isInitialized()) {
            Log.e("zf_bug", "===== ad ===== Admob Interstitial ad " + content + " key:" + requestConfig.getKey()
                    + " placeId:" + placeId);
        }
    }
}
