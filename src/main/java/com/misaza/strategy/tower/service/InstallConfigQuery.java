/*
 * Sends the app's install time to a fixed config host and returns the reply. fetchNetwork builds
 * an authenticated request with the device-info header, a constant app id and the install time in
 * seconds. parseQueryResponse transforms the reply text and wraps it as JSON. The cache path
 * yields null.
 */
package com.misaza.strategy.tower.service;

import android.content.Context;
import android.text.TextUtils;

import com.yz.common.info.AppUtils;
import com.yz.common.codec.HashUtil;
import com.yz.common.codec.StringCodec;
import com.yz.net.AppConfig;
import com.yz.net.BaseRequest;
import com.yz.net.RequestBuilder;

import ym.android.cache.CacheEntry;
import ym.android.json.JsonWrapper;
import ym.android.net.http.HttpResult;
import ym.android.network.http.StringParser;

public class InstallConfigQuery extends BaseRequest {
    @Override
    protected Object parseCache(CacheEntry entry, String key, String[] params) {
        return queryFallback(entry, key, params);
    }

    @Override
    protected Object parseResponse(HttpResult response, String key, String[] params) {
        return parseQueryResponse(response, key, params);
    }

    public InstallConfigQuery(Context context) {
        super(context, "config/query");
    }

    @Override
    protected HttpResult fetchNetwork(String key, String endpoint, String... args) {
        // The host and app id are literal constants, as in FixedConfigQuery.
        RequestBuilder builder = RequestBuilder.createWithAuth(appContext,
                "https://config.example", AppConfig.AuthMode.BASE_IF);
        builder.setParser(new StringParser());
        builder.addHeader(StringCodec.decode("WC1Qb3dlci1CeQ==", "utf8"), new Object[]{DeviceInfo.buildDeviceInfo(appContext)});
        return builder.path(endpoint)
                .addParam("appid", "YOUR_APP_ID")
                .addParam("inst", getInstallTimeSeconds())
                .build();
    }

    private long getInstallTimeSeconds() {
        // Integer division drops the milliseconds, so 123456789 ms becomes 123456.
        return AppUtils.getInstallTime(appContext) / 1000L;
    }


    /**
     * Null data, empty text or any exception gives null.
     */
    protected JsonWrapper parseQueryResponse(HttpResult response, String key, String... args) {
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
     * Cached entries are never used; null is returned.
     */
    protected JsonWrapper queryFallback(CacheEntry entry, String key, String... args) {
        return null;
    }
}
