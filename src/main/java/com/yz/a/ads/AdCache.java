package com.yz.a.ads;

import com.yz.a.ads.types.AdOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loaded ads of every place, one option per unit id, shared by the whole process. An option is
 * good for 50 minutes after it was loaded.
 */
public class AdCache {
    private static final AdCache instance = new AdCache();

    private final Map<Integer, List<AdOption>> options = new HashMap<Integer, List<AdOption>>();

    public static AdCache getInstance() {
        return instance;
    }

    /** A newer option for the same unit id replaces the older one. */
    public synchronized void put(int place, AdOption option) {
        List<AdOption> list = options.get(place);
        if (list == null) {
            list = new ArrayList<AdOption>();
            options.put(place, list);
        }
        AdOption old = get(place, option.placeKey);
        if (old != null) {
            list.remove(old);
        }
        list.add(option);
    }

    public synchronized AdOption get(int place, String unitId) {
        List<AdOption> list = options.get(place);
        if (list != null) {
            for (AdOption option : list) {
                if (option.placeKey != null && option.placeKey.equals(unitId)) {
                    return option;
                }
            }
        }
        return null;
    }

    /** The best unexpired option of the place by AdOption's order, or null. */
    public synchronized AdOption getOption(int place) {
        List<AdOption> list = options.get(place);
        if (list == null) {
            return null;
        }
        List<AdOption> sorted = new ArrayList<AdOption>(list);
        Collections.sort(sorted);
        for (AdOption option : sorted) {
            if (!isExpired(option.timestamp)) {
                return option;
            }
        }
        return null;
    }

    public synchronized void remove(int place, AdOption option) {
        List<AdOption> list = options.get(place);
        if (list != null) {
            list.remove(option);
        }
    }

    public boolean isExpired(long timestamp) {
        return System.currentTimeMillis() - timestamp >= 3000000L;
    }
}
