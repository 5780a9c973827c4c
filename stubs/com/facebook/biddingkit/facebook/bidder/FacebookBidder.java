/*
 * Stand-in for the Facebook bidding kit's Audience Network bidder:
 * retrieveBidWithNotificationCompleted(callback) runs the auction and answers on the main looper,
 * with a bid at bidCents for the placement, or an error when the placement id or the bidder token
 * is empty.
 */
package com.facebook.biddingkit.facebook.bidder;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.biddingkit.bidders.BidResponseCallback;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;

public class FacebookBidder {
    /** The price in cents that this stand-in's auction bids. */
    public static double bidCents = 150;

    private final Builder request;

    FacebookBidder(Builder request) {
        this.request = request;
    }

    public void retrieveBidWithNotificationCompleted(final BidResponseCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(request.placementId) || TextUtils.isEmpty(request.bidderToken)) {
                    callback.handleBidResponseFailure("No bid: empty placement or bidder token");
                } else {
                    callback.handleBidResponse(new BidWithNotification(bidCents, request.placementId,
                            request.format + ":" + request.appId + ":" + request.bidderToken + (request.testMode ? ":test" : "")));
                }
            }
        });
    }

    /** Builds a bidder for one placement. */
    public static class Builder {
        final String appId;
        final String placementId;
        final FacebookAdBidFormat format;
        final String bidderToken;
        boolean testMode;

        public Builder(String appId, String placementId, FacebookAdBidFormat format, String bidderToken) {
            this.appId = appId;
            this.placementId = placementId;
            this.format = format;
            this.bidderToken = bidderToken;
        }

        /** Test mode. */
        public Builder setTestMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        public FacebookBidder buildWithNotifier() {
            return new FacebookBidder(this);
        }
    }
}
