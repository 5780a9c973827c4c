package ym.android.cache;

import com.google.protobuf.micro.MessageMicro;

import java.util.concurrent.ConcurrentHashMap;

/** The process-wide cache: entries keyed by url and params. */
public class CacheStore {
    static final ConcurrentHashMap<String, CacheEntry> entries = new ConcurrentHashMap<String, CacheEntry>();

    /** The key of a url and its params; empty parts add nothing. */
    static String key(String url, String... parts) {
        StringBuilder key = new StringBuilder(String.valueOf(url));
        if (parts != null) {
            for (String part : parts) {
                if (part != null && part.length() > 0) key.append('|').append(part);
            }
        }
        return key.toString();
    }

    /** Caches value under the key of keyParts (url, then params) for expiryMillis from now. */
    public static void save(String group, long expiryMillis, MessageMicro value, String... keyParts) {
        String url = keyParts.length > 0 ? keyParts[0] : null;
        String[] params = new String[Math.max(0, keyParts.length - 1)];
        System.arraycopy(keyParts, Math.min(1, keyParts.length), params, 0, params.length);
        entries.put(key(url, params), new CacheEntry(value.toByteArray(),
                System.currentTimeMillis() + expiryMillis, null));
    }
}
