/*
 * Wraps a loaded ad with the data used to rank it. Preferred options sort before non-preferred
 * ones, and within the same preference a higher price comes first.
 */
package com.yz.a.ads.types;

public class AdOption implements Comparable {
    public boolean preferred;
    public float price;
    public BaseAd ad;
    public String placeKey;
    public long timestamp;
    public int placeId;

    public AdOption(BaseAd ad, String placeKey, boolean preferred, float price, long timestamp, int placeId) {
        this.ad = ad;
        this.placeKey = placeKey;
        this.preferred = preferred;
        this.price = price;
        this.timestamp = timestamp;
        this.placeId = placeId;
    }

    @Override
    public int compareTo(Object o) {
        return compareOption((AdOption) o);
    }

    /**
     * For example, a preferred option at 1.0 ranks ahead of a non-preferred one at 5.0. Equal
     * preference and price return 0, and timestamp is not consulted.
     */
    public int compareOption(AdOption other) {
        if (this.preferred && !other.preferred) {
            return -1;
        } else if (!this.preferred && other.preferred) {
            return 1;
        } else if (this.price > other.price) {
            return -1;
        } else if (this.price < other.price) {
            return 1;
        } else
            return 0;
    }
}
