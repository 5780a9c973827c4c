/*
 * Shared base for network-specific adapters that each load one ad for a placement and report back
 * to an AdManager. A static factory picks the concrete adapter from the request type and network
 * name, and createAdapterAndLoad starts it at once. Subclasses implement load: they check
 * hasCachedAd first and store loaded wrappers with cacheAd in the AdCache singleton. They report
 * through cacheResult or notifyFailure, which post AdapterEventTask objects to the manager's
 * handler, so results are handled on that handler's thread. The cache key is normally the placeId,
 * remapped to 1001 for manager type 1000 when AdErrorFilter marks the placement recoverable.
 */
package com.yz.ad.adapter;

import android.app.Activity;

import com.yz.a.ads.AdCache;
import com.yz.a.ads.AdManager;
import com.yz.a.ads.loader.AdErrorFilter;
import com.yz.a.ads.types.AdOption;
import com.yz.a.ads.types.BaseAd;
import com.yz.model.AdRequestModel.AdRequestConfig;

import org.json.JSONObject;

public abstract class BaseAdAdapter {

    public int adType;
    public int priority;
    public int placeId;
    public int requestType;
    public int sourceType;
    public AdRequestConfig requestConfig;
    public int timeout;
    public Activity activity;

    protected final AdManager adManager;

    /**
     * The manager must be non-null because its fields are read here. adType, sourceType, timeout
     * and activity are copied once, so later changes on the manager are not seen. priority stays 0
     * when the manager has no config.
     */
    public BaseAdAdapter(AdManager adManager, int placeId, int requestType, AdRequestConfig requestConfig) {
        this.adManager = adManager;
        this.adType = adManager.adType;
        this.placeId = placeId;
        this.requestType = requestType;
        this.requestConfig = requestConfig;
        this.sourceType = adManager.sourceType;
        this.timeout = adManager.timeout;
        this.activity = adManager.activity;
        if (adManager.config != null) {
            this.priority = adManager.config.priority;
        }
    }

    /**
     * Request type 1 maps to interstitial adapters and type 5 to rewarded ones. The network string
     * chooses Facebook for "fb" or AdMob for "am", ignoring case. Any other type or network
     * returns null, as does a VerifyError while creating the adapter. Example: type 5 with network
     * "AM" yields an AdmobRewardedAdapter.
     */
    public static BaseAdAdapter createAdapter(
            AdManager manager, int placeId, int requestType, AdRequestConfig requestConfig, boolean exemption) {
        try {
            switch (requestType) {
                case 1:
                    if ("fb".equalsIgnoreCase(requestConfig.getNetwork())) {
                        return new FacebookInterstitialAdapter(manager, placeId, requestType, requestConfig);
                    } else if ("am".equalsIgnoreCase(requestConfig.getNetwork())) {
                        return new AdmobInterstitialAdapter(manager, placeId, requestType, requestConfig);
                    }
                    break;
                case 5:
                    if ("fb".equalsIgnoreCase(requestConfig.getNetwork())) {
                        return new FacebookRewardedAdapter(manager, placeId, requestType, requestConfig);
                    } else if ("am".equalsIgnoreCase(requestConfig.getNetwork())) {
                        return new AdmobRewardedAdapter(manager, placeId, requestType, requestConfig);
                    }
                    break;
            }
        } catch (VerifyError ignore) {
            // 适配器类校验失败时不创建适配器
        }
        return null;
    }

    /**
     * Throws instead of returning null, and calls load before returning. The caller therefore
     * receives an adapter that has already started loading or has posted a cached result.
     */
    public static BaseAdAdapter createAdapterAndLoad(
            AdManager manager, int placeId, int requestType, AdRequestConfig requestConfig, boolean exemption)
            throws Exception {
        BaseAdAdapter adapter = createAdapter(manager, placeId, requestType, requestConfig, exemption);
        if (adapter == null) {
            throw new Exception("Invalid adapter");
        } else {
            adapter.load();
            return adapter;
        }
    }

    public abstract void load();

    public void cacheResult(BaseAdAdapter adapter) {
        // Event code 1 with error -1 marks a successful load. It is posted rather than called
        // directly, so the manager handles it later on its handler's thread.
        adManager.handler.post(adManager.new AdapterEventTask(this, 1, -1, null));
    }

    /** 广告加载失败直接调起Event */
    public void notifyFailure(BaseAdAdapter adapter, int errorCode, JSONObject adErrorJson) {
        // Failures use event code 2 with the network's error code. For manager type 1 a failure is
        // dropped once the manager already reports a loaded ad; every other type always gets the
        // failure event.
        if (adManager.adType != 1) {
            adManager.handler.post(
                    adManager.new AdapterEventTask(this, 2, errorCode, adErrorJson));
        } else {
            if (!adManager.isLoaded()) {
                adManager.handler.post(adManager.new AdapterEventTask(
                        this, 2, errorCode, adErrorJson));
            }
        }
    }

    public void forwardClick(BaseAdAdapter adapter) {
        adManager.handleAdapterClick(adapter);
    }

    /** 当前是否有缓存的广告 */
    public boolean hasCachedAd() {
        boolean hasCached = false;
        // Type 3 never reads the cache, so its adapters always load from the network, although
        // cacheAd still stores their ads under placeId.
        if (adType == 3) {
            return false;
        } else {
            int cacheKey = placeId;
            // Example: type 1000 with placeId 7 marked recoverable looks up key 1001 instead of 7.
            // It therefore shares one slot with any other recoverable placement of that type.
            if (adType == 1000 && AdErrorFilter.isRecoverable(placeId)) {
                cacheKey = 1001;
            }
            AdOption adOption = AdCache.getInstance().get(cacheKey, requestConfig.getKey());
            if (adOption != null) {
                // 该广告已加载
                if (AdCache.getInstance().isExpired(adOption.timestamp)) {
                    // 缓存已失效，需要置为过期
                    AdCache.getInstance().remove(cacheKey, adOption);
                } else {
                    // 缓存未失效，无需加载
                    hasCached = true;
                }
            }
        }
        return hasCached;
    }

    /**
     * The timestamp is taken now, and hasCachedAd measures expiry from it.
     */
    public void cacheAd(BaseAd ad) {
        AdOption adOption =
                new AdOption(
                        ad,
                        requestConfig.getKey(),
                        requestConfig.isHigh(),
                        requestConfig.getValue(),
                        System.currentTimeMillis(),
                        requestConfig.getKeyStyle());
        // The 1001 remap only happens for type 1000. Every other path stores under placeId,
        // matching the key used in hasCachedAd.
        if (adType != 3
                && (adType != 1
                || ad.adType != 3)) {
            // Example: type 1 storing an ad whose own adType is 3 takes the else branch and lands
            // under placeId, which is the same key this branch would use for it.
            if (adType == 1000 && AdErrorFilter.isRecoverable(placeId)) {
                AdCache.getInstance().put(1001, adOption);
            } else {
                AdCache.getInstance().put(placeId, adOption);
            }
        } else {
            AdCache.getInstance().put(placeId, adOption);
        }
    }


}
