/*
 * Holds a slot id and a placement string for an ad-loaded event.
 */
package com.yz.ads.event;

public class AdLoadedEvent {
    public int slotId;
    public String placementId;
    public AdLoadedEvent(int slotId, String placementId) {
        this.slotId = slotId;
        this.placementId = placementId;
    }
}
