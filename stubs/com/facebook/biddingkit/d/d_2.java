/* Stand-in for the Facebook bidding kit's ad format enum (obfuscated name kept as the code calls it). */
package com.facebook.biddingkit.d;

public enum d_2 {
    INTERSTITIAL,
    REWARDED_VIDEO
}
