/*
 * Fetches reward-video settings and stores them in preferences. fetchNetwork always sends a plain
 * request to "cfg/tve" with no header and no expiry check. parseRvConfig writes the "config"
 * object as a JSON string, the fetch time and the server's "expired" value. It returns the full
 * reply, and the cache path yields null.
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

public class RewardVideoConfigQuery extends BaseRequest {
    @Override
    protected Object parseCache(CacheEntry entry, String key, String[] params) {
        return parseRvFallback(entry, key, params);
    }

    @Override
    protected Object parseResponse(HttpResult response, String key, String[] params) {
        return parseRvConfig(response, key, params);
    }

    public RewardVideoConfigQuery(Context context) {
        super(context, "cfg/tve");
    }

    @Override
    protected HttpResult fetchNetwork(String key, String endpoint, String... args) {
        // Every call sends a request; unlike HillConfigQuery, no stored time is checked first.
        RequestBuilder builder = RequestBuilder.createWithFlag(appContext, true, "");
        builder.setParser(new StringParser());
        return builder.path(endpoint).build();
    }


    protected JsonWrapper parseRvConfig(HttpResult response, String key, String... args) {
        try {
            if (response == null || response.getData() == null) return null;

            String rawText = (String) response.getData();
            if (TextUtils.isEmpty(rawText)) return null;

            String plain = HashUtil.transform(rawText, -15);
            JsonWrapper outer = new JsonWrapper(plain);

            // Stored exactly as received; no seconds-to-milliseconds conversion is applied here.
            long expired = outer.getLong("expired");
            // If "config" is missing, the toString call below throws and nothing is stored.
            JsonWrapper config = outer.getObject("config");

            // Saved as a JSON string, so readers of "key_rv_cfg" must parse it again.
            PreferenceUtil.setString(MyApplication.instance, "key_rv_cfg", config.toString());
            PreferenceUtil.setLong(MyApplication.instance, "rv_last_time", System.currentTimeMillis());
            PreferenceUtil.setLong(MyApplication.instance, "rv_expire_time", expired);

            // Returns the whole reply, not only the "config" part.
            return new JsonWrapper(plain);
        } catch (Exception e) {
            return null;
        }
    }

    protected JsonWrapper parseRvFallback(CacheEntry entry, String key, String... args) {
        return null;
    }
}
