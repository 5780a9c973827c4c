/*
 * Static entry points that the Unity side calls, plus callbacks that send results back to the
 * Unity object "AdBridge". Load, show and log calls are posted to the UI thread of
 * UnityPlayerActivity.sPlayerActivity and dropped when it is null. Query methods run on the
 * caller's thread and delegate straight to AdController. The on* methods turn the ad type into a
 * string and name the matching Unity method.
 */
package com.misaza.strategy.tower.adbridge;

import android.util.Log;

import com.misaza.strategy.tower.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

/**
 * 广告桥
 */
public class UnityAdBridge {

    /**
     * 加载广告
     *
     * @param adType 广告类型
     */
    public static void loadAd(final int adType) {
        // The work is posted, not run inline, so this returns before AdController.loadAd starts.
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdController.loadAd(adType);
            }
        });
    }

    /**
     * 显示广告
     *
     * @param adType 广告类型
     */
    public static void showAd(final int adType) {
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The boolean from AdController.showAd is not passed back to the caller.
                AdController.showAd(adType);
            }
        });
    }

    /**
     * 返回是否已加载广告
     *
     * @param adType 广告类型
     * @return 是否已加载
     */
    public static boolean isAdLoaded(int adType) {
        // Runs synchronously on whichever thread Unity calls from, unlike loadAd and showAd.
        return AdController.isAdLoaded(adType);
    }


    /**
     * 返回在显示时是否已加载广告
     *
     * @return 是否已加载
     */
    public static boolean isAdLoadedWhenShow(int adType) {
        return AdController.isAdAvailable(adType);
    }

    /**
     * 是否在视频关闭后加载广告
     *
     * @return 是否在视频关闭后加载广告
     */
    public static boolean isLoadAdOnVideoClose(int adType) {
        return AdController.isLoadAdOnVideoClose(adType);
    }

    /**
     * 返回是否显示加载中
     *
     * @param adType 广告类型
     * @return 是否显示加载中
     */
    public static boolean isShowLoading(int adType) {
        // Showing a loading state is true exactly when AdController.hasNewerAd finds a
        // higher-priced cached option.
        return AdController.hasNewerAd(adType);
    }

    /**
     * 广告加载失败调用
     */
    public static void onAdFailure(int adType) {
        // Each callback targets the GameObject "AdBridge" with the type as a decimal string; e.g.
        // type 2 becomes "2".
        UnityPlayer.UnitySendMessage("AdBridge", "OnAdFailure", String.valueOf(adType));
    }

    /**
     * 广告加载成功调用
     */
    public static void onAdLoaded(int adType) {
        UnityPlayer.UnitySendMessage("AdBridge", "OnAdLoaded", String.valueOf(adType));
    }

    /**
     * 广告可获得奖励调用
     */
    public static void onAdRewarded(int adType) {
        UnityPlayer.UnitySendMessage("AdBridge", "OnAdRewarded", String.valueOf(adType));
    }

    /**
     * 广告点击调用
     */
    public static void onAdClicked(int adType) {
        UnityPlayer.UnitySendMessage("AdBridge", "OnAdClicked", String.valueOf(adType));
    }

    /**
     * 广告关闭调用
     */
    public static void onAdClosed(int adType) {
        UnityPlayer.UnitySendMessage("AdBridge", "OnAdClosed", String.valueOf(adType));
    }

    /**
     * 打印日志
     *
     * @param message 日志内容
     */
    public static void logMsg(final String message) {
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("unity_log", message);
            }
        });
    }

    /**
     * With no activity the action is silently dropped. Exceptions thrown by the action are caught
     * and printed, so they do not escape the UI-thread Runnable.
     */
    private static void runSafelyOnUiThread(final Runnable action) {
        if (UnityPlayerActivity.sPlayerActivity == null) {
            return;
        }

        UnityPlayerActivity.sPlayerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    action.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
