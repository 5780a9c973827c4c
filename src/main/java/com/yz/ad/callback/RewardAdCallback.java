/*
 * Adds reward and dismissal hooks, which both rewarded adapters invoke on the manager's callback.
 */
package com.yz.ad.callback;

public interface RewardAdCallback extends AdCallback{
    /**广告奖励发放*/
    void onReward();

    /**广告的消失回调*/
    void onDismiss();
}
