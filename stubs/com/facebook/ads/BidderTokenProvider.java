/* Stand-in for Facebook Audience Network's com.facebook.ads.BidderTokenProvider: a token per app. */
package com.facebook.ads;

import android.content.Context;

public class BidderTokenProvider {
    public static String getBidderToken(Context context) {
        return "token-" + context.getPackageName();
    }
}
