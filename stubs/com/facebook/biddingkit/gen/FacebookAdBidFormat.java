/* Stand-in for the Facebook bidding kit's ad format enum. */
package com.facebook.biddingkit.gen;

public enum FacebookAdBidFormat {
    INTERSTITIAL,
    REWARDED_VIDEO
}
