/*
 * Loads an AdMob rewarded ad for a placement and connects its reward and close signals to the app.
 * load reuses a fresh cached ad when there is one. Otherwise it builds a request; in debug mode it
 * registers test devices and swaps in a fixed ad unit id, then starts the SDK load. On success the
 * ad is wrapped, given a reward listener, stored in the shared cache and reported as loaded; on
 * failure the SDK error code goes to notifyFailure. Reward and close are forwarded to the
 * manager's callback when it is a RewardAdCallback. For manager type 1000 they are also posted on
 * EventBus with the current AdLoader.adIndex.
 */
package com.yz.ad.adapter;

import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.yz.a.ads.AdManager;
import com.yz.ad.callback.RewardAdCallback;
import com.yz.ads.event.RewardClosedEvent;
import com.yz.ads.event.RewardCompletedEvent;
import com.yz.ads.loader2.AdLoader;
import com.yz.a.ads.types.AdmobRewardedAd;
import com.yz.base.AppInitializer;
import com.yz.model.AdRequestModel.AdRequestConfig;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.List;

public class AdmobRewardedAdapter extends BaseAdAdapter{

    private RewardedAd rewardedAd;
    private AdmobRewardedAd rewardedWrapper;

    public AdmobRewardedAdapter(AdManager adManager, int placeId, int requestType, AdRequestConfig requestConfig) {
        super(adManager, placeId, requestType, requestConfig);
    }

    @Override
    public void load() {
        if (hasCachedAd()) {
            cacheResult(this);
            logDebug("load ad from cache");
        } else {
            // With a null request config nothing is loaded, and neither a loaded nor a failure
            // event is posted.
            if (requestConfig != null) {
                logDebug("load ad");
                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                boolean isDebug = AppInitializer.getInstance(activity).isDebugMode();
                // MobileAds.setRequestConfiguration is process-wide, so the test device list
                // applies to every later AdMob request, not only this one.
                if (isDebug) {
                    List<String> testDeviceIds = Arrays.asList("YOUR_TEST_DEVICE_ID");
                    RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
                    MobileAds.setRequestConfiguration(configuration);
                }
                RewardedAdLoadCallback rewardedCallback = new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(Object rewardedAd) {
                        RewardedAd playAd = (RewardedAd) rewardedAd;
                        handleLoaded(playAd);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        logDebug("load fail errorCode:" + loadAdError.toString());
                        rewardedAd = null;
                        notifyFailure(AdmobRewardedAdapter.this,loadAdError.getCode(), null);
                    }

                    protected void handleLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                        // The boolean passed to the wrapper is true only when the manager exists
                        // and its adType is 1000. That is the same condition that gates the
                        // EventBus posts below.
                        rewardedWrapper = new AdmobRewardedAd(activity, rewardedAd,
                                adManager != null && adManager.adType == 1000);
                        rewardedWrapper.setRewardListener(new AdmobRewardedAd.RewardedAdListener() {
                            @Override
                            public void onAdRewarded() {
                                // One reward can trigger both notifications. The typed callback
                                // runs whenever the manager's callback implements
                                // RewardAdCallback, and the EventBus event is posted separately
                                // whenever adType is 1000.
                                if (adManager != null && adManager.getCallback() != null
                                        && adManager.getCallback() instanceof RewardAdCallback) {
                                    ((RewardAdCallback) adManager.getCallback()).onReward();
                                }
                                if (adManager != null && adManager.adType == 1000) {
                                    EventBus.getDefault().post(new RewardCompletedEvent(AdLoader.adIndex, requestConfig.getKey()));
                                }
                            }

                            @Override
                            public void onAdClosed() {
                                if (adManager != null && adManager.getCallback() != null
                                        && adManager.getCallback() instanceof RewardAdCallback) {
                                    ((RewardAdCallback) adManager.getCallback()).onDismiss();
                                }
                                if (adManager != null && adManager.adType == 1000){
                                    EventBus.getDefault().post(new RewardClosedEvent(AdLoader.adIndex, requestConfig.getKey()));
                                }
                            }
                        });
                        // The listener, config and placeId are all set before cacheAd, so anything
                        // read from the cache is a fully configured wrapper.
                        rewardedWrapper.adConfig = requestConfig;
                        rewardedWrapper.placeId = placeId;
                        cacheAd(rewardedWrapper);
                        // 至此广告已经在缓存中
                        cacheResult(AdmobRewardedAdapter.this);
                    }
                };

                String adUnitId = requestConfig.getKey();
                // In debug mode the configured key is ignored for the SDK load and this fixed unit
                // id is used instead. The configured key is still used for the cache lookup, the
                // cache entry and logging.
                if (isDebug) {
                    adUnitId = "ca-app-pub-3940256099942544/5224354917";
                }
                RewardedAd.load(activity, adUnitId, adRequestBuilder.build(), rewardedCallback);

            }
        }
    }

    public void logDebug(String content) {
        // Logs only after initialization, identifying the placement, the key and the shared
        // AdLoader.adIndex.
        if (AppInitializer.getInstance(activity).isInitialized()) {
            Log.e("zf_bug", "===== ad ===== Admob video ad " + content
                    + " mPlaceId:" + placeId
                    + " key:" + requestConfig.getKey()
                    + " placeId:" + placeId
                    + " mAdPosId:" + AdLoader.adIndex
            );
        }
    }

}
