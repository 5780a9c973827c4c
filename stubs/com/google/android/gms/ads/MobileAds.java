/* Stand-in for Google AdMob's com.google.android.gms.ads.MobileAds: keeps the global request configuration. */
package com.google.android.gms.ads;

public class MobileAds {
    private static RequestConfiguration configuration;

    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
        configuration = requestConfiguration;
    }
}
