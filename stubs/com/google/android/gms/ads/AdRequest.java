/* Stand-in for Google AdMob's com.google.android.gms.ads.AdRequest (the SDK is not available here). */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
