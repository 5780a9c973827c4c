/*
 * Asks a fixed config host for a level-specific configuration. fetchNetwork builds an
 * authenticated request with the device-info header plus an app id, level, hint and error taken
 * from args. parseFixedQueryResponse transforms the reply text and wraps it as JSON. The cache
 * path returns null.
 */
package com.misaza.strategy.tower.service;

import android.content.Context;
import android.text.TextUtils;

import com.yz.common.codec.HashUtil;
import com.yz.common.codec.StringCodec;
import com.yz.net.AppConfig;
import com.yz.net.BaseRequest;
import com.yz.net.RequestBuilder;

import ym.android.cache.CacheEntry;
import ym.android.json.JsonWrapper;
import ym.android.net.http.HttpResult;
import ym.android.network.http.StringParser;

public class FixedConfigQuery extends BaseRequest {
    @Override
    protected Object parseCache(CacheEntry entry, String key, String[] params) {
        return fixedQueryFallback(entry, key, params);
    }

    @Override
    protected Object parseResponse(HttpResult response, String key, String[] params) {
        return parseFixedQueryResponse(response, key, params);
    }

    public FixedConfigQuery(Context context) {
        super(context, "config/fixed/query");
    }

    @Override
    protected HttpResult fetchNetwork(String key, String endpoint, String... args) {
        // The host and app id are literal constants in this class, not values from AppConfig like
        // the cd-key and unlock queries use.
        RequestBuilder builder = RequestBuilder.createWithAuth(appContext,
                "https://config.example", AppConfig.AuthMode.BASE_IF);
        builder.setParser(new StringParser());
        builder.addHeader(StringCodec.decode("WC1Qb3dlci1CeQ==", "utf8"), new Object[]{DeviceInfo.buildDeviceInfo(appContext)});
        // args needs at least three entries, used in order as level, hint and error; fewer throws
        // before the request is built.
        return builder.path(endpoint)
                .addParam("appid", "YOUR_APP_ID")
                .addParam("level", args[0])
                .addParam("hint", args[1])
                .addParam("error", args[2])
                .build();
    }


    /**
     * Returns the whole transformed reply as JSON, or null for missing data or any exception.
     */
    protected JsonWrapper parseFixedQueryResponse(HttpResult response, String key, String... args) {
        try {
            if (response == null || response.getData() == null) return null;
            String rawText = (String) response.getData();
            if (TextUtils.isEmpty(rawText)) return null;
            String plainText = HashUtil.transform(rawText, -15);
            return new JsonWrapper(plainText);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Cache entries are ignored; null is always returned.
     */
    protected JsonWrapper fixedQueryFallback(CacheEntry entry, String key, String... args) {
        return null;
    }
}
