/*
 * Decides when ads are loaded or shown, and whether they count as ready, for the Unity-facing
 * bridge. It uses the activity held in UnityPlayerActivity.sPlayerActivity. Load requests are
 * throttled by a time saved in preferences: type 2 loads unit 1002 under its own key, and every
 * other type goes through requestAdLoad under a shared key. Each public entry point except
 * isLoadAdOnVideoClose returns early, or returns false, when there is no activity or DeviceInfo
 * reports not ready. Readiness is checked first in AdWrapper's cache and then in AdCache.
 */
package com.misaza.strategy.tower.adbridge;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.misaza.strategy.tower.UnityPlayerActivity;
import com.misaza.strategy.tower.util.PreferenceUtil;
import com.yz.a.ads.AdCache;
import com.yz.a.ads.types.AdOption;
import com.yz.ads.loader.AdLoaderManager;
import com.yz.ads.loader.AdWrapper;
import com.yz.ads.loader2.AdLoader;
import com.yz.common.info.DeviceInfo;

public class AdController {
    /**
     * 加载广告
     */
    public static void loadAd(int adType) {
        if (getActivity() == null) {
            return;
        }

        if (!DeviceInfo.isReady(getActivity())) {
            return;
        }
        switch (adType) {
            case 2:
                if (!isLoadIntervalElapsed("last_ints_ad_load_time"))
                    break;
                AdLoader interstitialLoader = new AdLoader(getActivity(), 1002);
                interstitialLoader.load();
                // The time is saved as soon as load() is started, without waiting for its outcome,
                // so another type-2 call within 30 s is skipped.
                recordLoadTime("last_ints_ad_load_time");
                break;
            default:
                requestAdLoad(adType);
                break;
        }

    }

    private static void recordLoadTime(String key) {
        PreferenceUtil.setLong(getActivity(), key, System.currentTimeMillis());
    }

    /**
     * Storing 0 lets the next isLoadIntervalElapsed check on this key pass, since the current time
     * minus 0 is far above 30000.
     */
    public static void resetLoadTime(String key) {
        PreferenceUtil.setLong(getActivity(), key, 0L);
    }


    private static long getLoadTime(String key) {
        return PreferenceUtil.getLong(getActivity(), key);
    }

    /**
     * True only when more than 30000 ms have passed since the stored time; e.g. stored 1000 and
     * now 31001 gives 30001, so a load is allowed, while now 31000 gives exactly 30000 and is
     * refused.
     */
    private static boolean isLoadIntervalElapsed(String key) {
        long lastLoadTime = getLoadTime(key);
        return System.currentTimeMillis() - lastLoadTime > 30000L;
    }

    private static void requestAdLoad(final int adType) {
        // Inside the throttle window no new load starts, but if isAdLoaded already reports an ad,
        // Unity is still sent OnAdLoaded through UnityAdBridge after a delay.
        if (!isLoadIntervalElapsed("last_ad_load_time")) {
            if (isAdLoaded(adType)) {
                //在3秒后回调
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        UnityAdBridge.onAdLoaded(adType);
                    }
                }, 3000L);
            }
            return;
        }
        AdLoader adLoader = new AdLoader(getActivity(), adType);
        adLoader.load();
        recordLoadTime("last_ad_load_time");
    }

    /**
     * 显示广告
     */
    public static boolean showAd(int adType) {
        if (getActivity() == null) {
            return false;
        }

        if (!DeviceInfo.isReady(getActivity())) {
            return false;
        }

        // Type 2 is shown through unit 1002, the unit loadAd uses for it; any other type is passed
        // unchanged both to the loader and to show().
        if (adType == 2) {
            adType = 1002;
        }
        AdLoader adLoader = new AdLoader(getActivity(), adType);
        return adLoader.show(adType);
    }

    /**
     * 是否已加载
     *
     * @return 是否已加载
     */
    public static boolean isAdLoaded(int adType) {
        if (getActivity() == null) {
            return false;
        }
        if (!DeviceInfo.isReady(getActivity())) {
            return false;
        }

        int adUnit;
        // Every type other than 2 is checked against unit 1001, and type 2 against unit 1002.
        if (adType != 2) {
            adUnit = 1001;
        } else {
            adUnit = 1002;
        }

        if (AdWrapper.getCached(adUnit) != null) {
            return true;
        }

        // Either source holding an entry for the unit counts as loaded.
        return AdCache.getInstance().getOption(adUnit) != null;
    }

    /**
     * 是否可用
     *
     * @return 是否可用
     */
    public static boolean isAdAvailable(int adType) {
        return isAdLoaded(adType);
    }

    /**
     * 缓存中是否有出价更高的广告
     *
     * @return 是否有出价更高的广告
     */
    public static boolean hasNewerAd(int adType) {
        if (getActivity() == null) {
            return false;
        }

        if (!DeviceInfo.isReady(getActivity())) {
            return false;
        }

        if (adType == 2) {
            adType = 1002;
        }

        // True only when AdCache holds an option for the unit, its ad's network is "am", and its
        // price is strictly above AdLoaderManager's cached price for the same unit; e.g. 5 against
        // 3 gives true, while equal prices give false.
        AdOption adOption = AdCache.getInstance().getOption(adType);
        return adOption != null
                && adOption.ad != null
                && TextUtils.equals(
                adOption.ad.network, "am")
                && adOption.price > AdLoaderManager.getCachedPrice(adType);
    }

    /**
     * 获取Activity
     *
     * @return Activity
     */
    private static Activity getActivity() {
        return UnityPlayerActivity.sPlayerActivity;
    }

    public static boolean isLoadAdOnVideoClose(int adType) {
        // The argument is not read; every type gets true.
        return true;
    }

}
