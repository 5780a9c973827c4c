/*
 * Sends an unlock-content request with the same steps as the cd-key check. The request goes to the
 * "cont/ulct" endpoint with the device-info header and no query parameters. The reply text is
 * passed through HashUtil.transform with -15 and wrapped as JSON. The cache path always yields
 * null.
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

public class ContentUnlockQuery extends BaseRequest {
    @Override
    protected Object parseCache(CacheEntry entry, String key, String[] params) {
        return parseUnlockFallback(entry, key, params);
    }

    @Override
    protected Object parseResponse(HttpResult response, String key, String[] params) {
        return parseUnlockResponse(response, key, params);
    }

    public ContentUnlockQuery(Context context) {
        super(context, "cont/ulct");
    }

    @Override
    protected HttpResult fetchNetwork(String key, String endpoint, String... args) {
        // The host is taken from AppConfig on each call, so it follows whatever AppConfig reports
        // at that moment.
        String domain = AppConfig.getFallbackOrDefaultKey();
        RequestBuilder builder = RequestBuilder.createWithAuth(appContext, domain, AppConfig.AuthMode.BASE_IF);
        builder.setParser(new StringParser());
        builder.addHeader(StringCodec.decode("WC1Qb3dlci1CeQ==", "utf8"), new Object[]{DeviceInfo.buildDeviceInfo(appContext)});
        // No arguments are read, so any args array, even an empty one, is accepted.
        return builder.path(endpoint).build();
    }


    /**
     * Null or empty data and any parse failure all end in null, never a partial result.
     */
    protected JsonWrapper parseUnlockResponse(HttpResult response, String key, String... args) {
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
     * Returns null for every cache entry, so only a network reply counts.
     */
    protected JsonWrapper parseUnlockFallback(CacheEntry entry, String key, String... args) {
        return null;
    }
}
