/*
 * Fetches a config payload from a path decoded when the class loads and caches it. fetchNetwork
 * sends a default request with the device-info header. parseTempResponse checks that the
 * transformed text is JSON, stores it in a Payload, and saves that under "temp" for a year. Cached
 * entries come back as Payload through loadCachedTemp.
 */
package com.misaza.strategy.tower.service;

import android.content.Context;
import android.text.TextUtils;

import com.misaza.strategy.tower.proto.PayloadProto.Payload;
import com.yz.common.codec.HashUtil;
import com.yz.common.codec.StringCodec;
import com.yz.net.BaseRequest;
import com.yz.net.RequestBuilder;

import ym.android.cache.CacheEntry;
import ym.android.cache.CacheStore;
import ym.android.json.JsonWrapper;
import ym.android.net.http.HttpResult;
import ym.android.network.http.StringParser;

public class TempConfigQuery extends BaseRequest {
    /**
     * Decoded once, when the class loads; the constructor passes it as the endpoint.
     */
    public static final String configPath = StringCodec.decode("Y29uZmlnL2dpcHM=", "utf8");

    @Override
    protected Object parseCache(CacheEntry entry, String key, String[] params) {
        return loadCachedTemp(entry, key, params);
    }

    @Override
    protected Object parseResponse(HttpResult response, String key, String[] params) {
        return parseTempResponse(response, key, params);
    }

    public TempConfigQuery(Context context) {
        super(context, configPath);
    }

    /**
     * The cache path returns the stored Payload, so a cached value can be served.
     */
    protected Payload loadCachedTemp(CacheEntry entry, String key, String... args) {
        return entry.getAs(Payload.class);
    }

    @Override
    protected HttpResult fetchNetwork(String key, String endpoint, String... args) {
        // Uses the default builder, with no explicit host or auth mode.
        RequestBuilder builder = RequestBuilder.createDefault(appContext);
        builder.setParser(new StringParser());
        builder.addHeader(StringCodec.decode("WC1Qb3dlci1CeQ==", "utf8"), new Object[]{DeviceInfo.buildDeviceInfo(appContext)});
        return builder.path(endpoint).build();
    }


    protected Payload parseTempResponse(HttpResult response, String key, String... args) {
        try {
            if (response == null || response.getData() == null) return null;
            String rawText = (String) response.getData();
            if (TextUtils.isEmpty(rawText)) return null;
            String plainText = HashUtil.transform(rawText, -15);
            // throws on malformed JSON, so nothing invalid gets cached
            new JsonWrapper(plainText);
            Payload payload = new Payload();
            // The transformed text is stored, not the parsed JSON object.
            payload.setText(plainText);
            // The entry is saved under the same "temp" store as level content, with a one-year
            // life and a second key part of "".
            CacheStore.save("temp", 31536000000L, payload, key, "");
            return payload;
        } catch (Exception e) {
            return null;
        }
    }
}
