package ym.android.cache;

/** Looks entries up in the process-wide cache. */
public class CacheManager {

    /** The entry cached for url and params, expired or not; null when there is none. */
    public static CacheEntry lookup(String url, String... params) {
        return CacheStore.entries.get(CacheStore.key(url, params));
    }
}
