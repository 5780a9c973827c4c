/*
 * Pairs a wrapper with its creation time. The entry expires once 3,000,000 ms (50 minutes) have
 * passed.
 */
package com.yz.ads.loader;

public class CachedAd {
    public AdWrapper ad;
    public long timestamp;

    public CachedAd(AdWrapper ad) {
        this.ad = ad;
        this.timestamp = System.currentTimeMillis();
    }

    public boolean isExpired() {
        return (System.currentTimeMillis() - timestamp) >= 3000000l;
    }
}
