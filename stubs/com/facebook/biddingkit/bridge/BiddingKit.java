/* Stand-in for the Facebook bidding kit's start-up class. */
package com.facebook.biddingkit.bridge;

import android.content.Context;

public class BiddingKit {
    private static Context appContext;

    /** Initialises the bidding kit for the application. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

}
