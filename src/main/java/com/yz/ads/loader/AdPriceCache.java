/*
 * Lazily created static map from slot id to the last bid price. getPrice returns -1.0 for a slot
 * never stored, which differs from a stored 0.
 */
package com.yz.ads.loader;

import java.util.HashMap;

public class AdPriceCache {
    private static HashMap<Integer, Double> prices;

    public static void putPrice(int slotId, double price) {
        if (prices == null) {
            prices = new HashMap<>();
        }
        prices.put(slotId, price);
    }

    public static double getPrice(int slotId) {
        if (prices != null && prices.containsKey(slotId)) {
            return prices.get(slotId);
        }
        return -1.0;
    }
}
