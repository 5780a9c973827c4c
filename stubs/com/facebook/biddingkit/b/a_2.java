/* Stand-in for the Facebook bidding kit's start-up class (obfuscated name kept as the code calls it). */
package com.facebook.biddingkit.b;

import android.content.Context;

public class a_2 {
    private static Context appContext;

    /** Initialises the bidding kit for the application. */
    public static void a(Context context) {
        appContext = context.getApplicationContext();
    }

}
