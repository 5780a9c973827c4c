/*
 * Stand-in for the Facebook bidding kit's bid (obfuscated names kept as the code calls them):
 * c() the price in cents, e() the placement to load, f() the payload to load it with, g() and h()
 * tell the auction that the bid won or lost.
 */
package com.facebook.biddingkit.d;

import android.util.Log;

public class b_2 {
    private final double priceCents;
    private final String placementId;
    private final String payload;

    public b_2(double priceCents, String placementId, String payload) {
        this.priceCents = priceCents;
        this.placementId = placementId;
        this.payload = payload;
    }

    public double c() {
        return priceCents;
    }

    public String e() {
        return placementId;
    }

    public String f() {
        return payload;
    }

    public void g() {
        Log.d("BiddingKit", "win " + placementId);
    }

    public void h() {
        Log.d("BiddingKit", "loss " + placementId);
    }
}
