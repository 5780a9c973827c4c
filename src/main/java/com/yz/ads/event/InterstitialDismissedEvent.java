package com.yz.ads.event;

/**
 * Carries the slot id and a placement string when an interstitial is dismissed.
 */
public class InterstitialDismissedEvent {
    public int slotId;
    public String placementId;
    public InterstitialDismissedEvent(int slotId, String placementId) {
        this.slotId = slotId;
        this.placementId = placementId;
    }
}
