/*
 * Stand-in for the Facebook bidding kit's Audience Network bidder (obfuscated names kept as the code
 * calls them): a(callback) runs the auction and answers on the main looper, with a bid at
 * bidCents for the placement, or an error when the placement id or the bidder token is empty.
 */
package com.facebook.biddingkit.c.a;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.biddingkit.d.b_2;
import com.facebook.biddingkit.d.d_2;

public class c_2 {
    /** The price in cents that this stand-in's auction bids. */
    public static double bidCents = 150;

    private final a_2 request;

    c_2(a_2 request) {
        this.request = request;
    }

    public void a(final com.facebook.biddingkit.a.a_2 callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(request.placementId) || TextUtils.isEmpty(request.bidderToken)) {
                    callback.a("No bid: empty placement or bidder token");
                } else {
                    callback.a(new b_2(bidCents, request.placementId,
                            request.format + ":" + request.appId + ":" + request.bidderToken + (request.testMode ? ":test" : "")));
                }
            }
        });
    }

    /** Builds a bidder for one placement. */
    public static class a_2 {
        final String appId;
        final String placementId;
        final d_2 format;
        final String bidderToken;
        boolean testMode;

        public a_2(String appId, String placementId, d_2 format, String bidderToken) {
            this.appId = appId;
            this.placementId = placementId;
            this.format = format;
            this.bidderToken = bidderToken;
        }

        /** Test mode. */
        public a_2 a(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        public c_2 n() {
            return new c_2(this);
        }
    }
}
