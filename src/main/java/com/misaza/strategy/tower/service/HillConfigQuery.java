/*
 * Fetches the "hill" setting and stores it in preferences with its own expiry. fetchNetwork
 * compares the stored "last_time" and "expire_time" to decide whether a request is due, unless
 * forceRefresh was set. parseHillConfig reads "expired" and "config.hill" from the transformed
 * reply, then writes the hill value, the fetch time and the new expiry. The next fetchNetwork call
 * reads those same keys.
 */
package com.misaza.strategy.tower.service;

import android.content.Context;
import android.text.TextUtils;

import com.misaza.strategy.tower.MyApplication;
import com.misaza.strategy.tower.util.PreferenceUtil;
import com.yz.common.codec.HashUtil;
import com.yz.net.BaseRequest;
import com.yz.net.RequestBuilder;

import ym.android.cache.CacheEntry;
import ym.android.json.JsonWrapper;
import ym.android.net.http.HttpResult;
import ym.android.network.http.StringParser;

public class HillConfigQuery extends BaseRequest {
    /**
     * Set once in the constructor; when true, fetchNetwork skips the expiry check.
     */
    private boolean forceRefresh;

    @Override
    protected Object parseCache(CacheEntry entry, String key, String[] params) {
        return parseHillFallback(entry, key, params);
    }
    @Override
    protected Object parseResponse(HttpResult response, String key, String[] params) {
        return parseHillConfig(response, key, params);
    }

    public HillConfigQuery(Context context, boolean force) {
        super(context, "cfg/foo");
        this.forceRefresh = force;
    }

    @Override
    protected HttpResult fetchNetwork(String key, String endpoint, String... args) {
        long expireTime = PreferenceUtil.getLong(MyApplication.instance, "expire_time");
        long lastTime = PreferenceUtil.getLong(MyApplication.instance, "last_time");
        // For example, with last_time 1000 ms ago and expire_time 3600000, elapsed is less than
        // expire_time, so the result is false and no request is made.
        boolean expired = (System.currentTimeMillis() - lastTime) >= expireTime;
        // skip the request while the cached value is still valid, unless forced
        if (!forceRefresh && !expired) {
            // Nothing is sent; parseHillConfig also turns a null response into null.
            return null;
        }
        // This request has no device-info header and uses createWithFlag instead of an auth
        // builder.
        RequestBuilder builder = RequestBuilder.createWithFlag(appContext, true, "");
        builder.setParser(new StringParser());
        return builder.path(endpoint).build();
    }


    protected JsonWrapper parseHillConfig(HttpResult response, String key, String... args) {
        try {
            if (response == null || response.getData() == null) return null;

            String rawText = (String) response.getData();
            if (TextUtils.isEmpty(rawText)) return null;

            String plain = HashUtil.transform(rawText, -15);
            JsonWrapper outer = new JsonWrapper(plain);

            // The server sends the expiry in seconds. It is multiplied by 1000 to match the
            // millisecond comparison in fetchNetwork, so 3600 becomes 3600000.
            long expiredSeconds = outer.getLong("expired");
            long expiredMillis = expiredSeconds * 1000;
            // All reads come before any writes, so a missing field throws into the catch and
            // leaves the stored values unchanged.
            JsonWrapper config = outer.getObject("config");
            int hillValue = config.getInt("hill");

            MyApplication.instance.getPlayerPrefs();
            PreferenceUtil.setInt(MyApplication.instance, "key_hill", hillValue);
            // last_time and expire_time are written together so the next gate check measures from
            // this fetch.
            PreferenceUtil.setLong(MyApplication.instance, "last_time", System.currentTimeMillis());
            PreferenceUtil.setLong(MyApplication.instance, "expire_time", expiredMillis);

            // Returns the whole reply as JSON, not just the "config" object.
            return new JsonWrapper(plain);
        } catch (Exception e) {
            return null;
        }
    }

    protected JsonWrapper parseHillFallback(CacheEntry entry, String key, String... args) {
        return null;
    }
}
