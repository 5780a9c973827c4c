/*
 * Three hooks for the start, completion and cancellation of an ad load.
 */
package com.yz.ad.callback;

public interface AdLifecycleListener {
    /**广告开始加载*/
    void onStart();
    /**广告加载结束*/
    void onComplete();
    /**广告加载取消*/
    void onCancel();
}
