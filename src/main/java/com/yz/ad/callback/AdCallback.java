/*
 * Callback an ad consumer implements to hear about readiness, errors, generic events, and each
 * adapter's load, failure, show and close; RewardAdCallback extends it with reward signals.
 */
package com.yz.ad.callback;

import com.yz.ad.adapter.BaseAdAdapter;
import com.yz.a.ads.types.BaseAd;

import org.json.JSONObject;

public interface AdCallback {

    /**广告准备好*/
    void onAdReady();

    /**广告加载或者显示时发生错误*/
    void onAdError(int error);

    void onAdEvent(int requestType, String eventType,String priority);

    /*** 一个广告已经准备好可以被使用 */
    void onAdLoaded(BaseAd adr);

    void onAdapterLoaded(BaseAdAdapter adapter);

    /** 广告加载失败 */
    void onAdFailed(BaseAdAdapter adapter, int errorCode, JSONObject adErrorJson);

    /** 广告已显示 */
    void onAdShown(BaseAdAdapter adapter);

    /** 广告已关闭 */
    void onAdClosed(BaseAdAdapter adapter);
}
