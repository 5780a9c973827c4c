/*
 * Gets a timestamp from the server. fetchNetwork builds an authenticated request to the path given
 * by AppConfig.getDeviceToken(). parseServerTime returns the "ts" value from the transformed JSON,
 * or -1 when it cannot. The cache path gives null, not -1.
 */
package com.misaza.strategy.tower.service;

import android.content.Context;

import com.yz.common.codec.HashUtil;
import com.yz.net.AppConfig;
import com.yz.net.BaseRequest;
import com.yz.net.RequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import ym.android.cache.CacheEntry;
import ym.android.net.http.HttpResult;
import ym.android.network.http.StringParser;

public class ServerTimeQuery extends BaseRequest {
    @Override
    protected Object parseCache(CacheEntry entry, String key, String[] params) {
        return serverTimeFallback(entry, key, params);
    }

    @Override
    protected Object parseResponse(HttpResult response, String key, String[] params) {
        return parseServerTime(response, key, params);
    }

    public ServerTimeQuery(Context context) {
        // The endpoint path is whatever AppConfig.getDeviceToken() returns when the object is
        // built.
        super(context, AppConfig.getDeviceToken());
    }

    @Override
    protected HttpResult fetchNetwork(String key, String endpoint, String... args) {
        RequestBuilder builder = RequestBuilder.createWithAuth(appContext,
                AppConfig.getFallbackOrDefaultKey(), AppConfig.AuthMode.BASE_IF);
        builder.setParser(new StringParser());
        return builder.path(endpoint).build();
    }


    protected Long parseServerTime(HttpResult response, String key, String... args) {
        // -1 is returned for a missing response, missing data, malformed JSON or a missing "ts"
        // field.
        if (response == null) return -1L;
        Object result = response.getData();
        if (result == null) return -1L;
        // toString is used instead of a cast, so data that is not a String does not throw here.
        String rawText = result.toString();
        try {
            JSONObject json = new JSONObject(HashUtil.transform(rawText, -15));
            // For example, {"ts":12345} gives 12345, and {} gives -1.
            return json.optLong("ts", -1L);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1L;
    }

    /**
     * Returns null, not -1, so callers must check for both.
     */
    protected Long serverTimeFallback(CacheEntry entry, String key, String... args) {
        return null;
    }
}
