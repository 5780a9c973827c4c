/*
 * Stand-in for the Facebook bidding kit's bid: getPrice() the price in cents, getPlacementId() the
 * placement to load, getPayload() the payload to load it with, notifyWin() and notifyLoss() tell
 * the auction that the bid won or lost.
 */
package com.facebook.biddingkit.gen;

import android.util.Log;

public class BidWithNotification {
    private final double priceCents;
    private final String placementId;
    private final String payload;

    public BidWithNotification(double priceCents, String placementId, String payload) {
        this.priceCents = priceCents;
        this.placementId = placementId;
        this.payload = payload;
    }

    public double getPrice() {
        return priceCents;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getPayload() {
        return payload;
    }

    public void notifyWin() {
        Log.d("BiddingKit", "win " + placementId);
    }

    public void notifyLoss() {
        Log.d("BiddingKit", "loss " + placementId);
    }
}
