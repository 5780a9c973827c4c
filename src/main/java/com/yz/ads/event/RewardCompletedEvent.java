/*
 * Carries the slot id and a placement string when a rewarded video completes.
 */
package com.yz.ads.event;

public class RewardCompletedEvent {
    public int slotId;
    public String placementId;
    public RewardCompletedEvent(int slotId, String placementId) {
        this.slotId = slotId;
        this.placementId = placementId;
    }
}
