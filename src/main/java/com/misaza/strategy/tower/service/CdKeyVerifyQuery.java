/*
 * Asks the server whether a cd-key is valid. When fetchNetwork runs, it builds an authenticated
 * request to the "cdkey/verify" endpoint given to the constructor, adds the device-info header,
 * and sends the key from args[0]. parseResponse passes the reply to parseCdKeyResult, which turns
 * the text into a JsonWrapper. The cache path always gives null, so only a network reply can
 * produce a result.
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

public class CdKeyVerifyQuery extends BaseRequest {
    @Override
    protected Object parseCache(CacheEntry entry, String key, String[] params) {
        return parseCdKeyFallback(entry, key, params);
    }

    @Override
    protected Object parseResponse(HttpResult response, String key, String[] params) {
        return parseCdKeyResult(response, key, params);
    }

    public CdKeyVerifyQuery(Context context) {
        super(context, "cdkey/verify");
    }

    @Override
    protected HttpResult fetchNetwork(String key, String endpoint, String... args) {
        // The host is asked of AppConfig on each call, not stored in the instance.
        String primaryDomain = AppConfig.getFallbackOrDefaultKey();
        RequestBuilder builder = RequestBuilder.createWithAuth(appContext, primaryDomain, AppConfig.AuthMode.BASE_IF);
        builder.setParser(new StringParser());
        // The header value is rebuilt from DeviceInfo.buildDeviceInfo for every request.
        builder.addHeader(StringCodec.decode("WC1Qb3dlci1CeQ==", "utf8"), new Object[]{DeviceInfo.buildDeviceInfo(appContext)});
        // args must hold at least one entry; an empty array throws here before anything is sent.
        return builder.path(endpoint).addParam("cdkey", args[0]).build();
    }


    protected JsonWrapper parseCdKeyResult(HttpResult response, String key, String... args) {
        try {
            // A null response, null data, empty text, or any exception from the cast, transform or
            // JSON parse all return null, so callers cannot tell these cases apart.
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
     * Ignores the entry and returns null, so cached data is never reused for this request.
     */
    protected JsonWrapper parseCdKeyFallback(CacheEntry entry, String key, String... args) {
        return null;
    }
}
