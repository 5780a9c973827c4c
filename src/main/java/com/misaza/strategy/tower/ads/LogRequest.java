/*
 * Network request that posts ad log entries. The constructor wraps the given array under the key
 * "data". fetchNetwork builds an authenticated request to baseUrl with an encrypted body, a
 * device-info header, an app id and that wrapper. Both response and cache parsing yield null, so
 * callers get no data back.
 */
package com.misaza.strategy.tower.ads;

import android.content.Context;

import com.misaza.strategy.tower.service.DeviceInfo;
import com.misaza.strategy.tower.util.UrlEncodedValues;
import com.yz.common.codec.StringCodec;
import com.yz.net.AppConfig;
import com.yz.net.BaseRequest;
import com.yz.net.EncryptedBodyEncoder;
import com.yz.net.RequestBuilder;

import ym.android.cache.CacheEntry;
import ym.android.json.JsonParseException;
import ym.android.json.JsonArray;
import ym.android.json.JsonWrapper;
import ym.android.net.http.HttpResult;

public class LogRequest extends BaseRequest {
    /**
     * The same value is passed to SelfAnalytics.create in AnalyticsHelper.
     */
    public static final String baseUrl = UrlEncodedValues.encodedValue12;

    private JsonWrapper payload;

    @Override
    protected Object parseCache(CacheEntry entry, String url, String[] params) {
        return consumeCache(entry, url, params);
    }

    @Override
    protected Object parseResponse(HttpResult resp, String url, String[] params) {
        return consumeResponse(resp, url, params);
    }

    public LogRequest(Context context,JsonArray payloads) {
        super(context, "log/foobar");
        try {
            this.payload = new JsonWrapper();
            // If the put fails, the wrapper stays as it is and is still sent.
            payload.put("data",payloads);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected HttpResult fetchNetwork(String etag, String url, String... params) {
        RequestBuilder builder = RequestBuilder.createWithAuth(appContext, baseUrl, AppConfig.AuthMode.BASE_IF);
        builder.setBodyEncoder(new EncryptedBodyEncoder());
        // The header name is decoded by StringCodec on each call; its value is the device info
        // built for the app context.
        builder.addHeader(StringCodec.decode("WC1Qb3dlci1CeQ==", "utf8"), new Object[]{DeviceInfo.buildDeviceInfo(appContext)});
        // The url from the base class is set as the path, and "appid" and the "data" payload are
        // added as parameters.
        return builder.path(url).addParam("appid", "YOUR_APP_ID").addParam("data",payload).build();
    }

    protected Void consumeResponse(HttpResult resp, String url, String... params) {
        try {
            // The null checks avoid a NullPointerException, and any other exception, such as a
            // failed cast when the data is not a JsonWrapper, is swallowed; the method returns
            // null in every case.
            if (resp != null && resp.getData() != null) {
                JsonWrapper json = (JsonWrapper) resp.getData();
                if (json != null) {
                    json.remove("data");
                }
            }
        } catch (Exception e) {
        }


        return null;
    }

    protected Void consumeCache(CacheEntry cache, String url, String... params) {
        return null;
    }

}
