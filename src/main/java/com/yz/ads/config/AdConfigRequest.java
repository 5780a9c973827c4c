/*
 * Downloads the ad placement configuration and turns it into an AdConfigResponse made of ad
 * groups, each with its request entries and optional extras. fetchNetwork returns the body as
 * plain text. parseResponse transforms that text with HashUtil and hands it to parseConfig.
 * parseConfig also sets the expiryMillis field from the payload, so it must run before the result
 * is saved to CacheStore under the cache key. parseCache reads a saved entry back as the same
 * type.
 */
package com.yz.ads.config;

import android.content.Context;
import android.text.TextUtils;

import com.yz.common.codec.HashUtil;
import com.yz.model.AdConfigModel.AdConfigResponse;
import com.yz.model.AdGroupModel.AdExtras;
import com.yz.model.AdGroupModel.AdGroup;
import com.yz.model.AdRequestModel.AdRequestConfig;
import com.yz.net.AppConfig;
import com.yz.net.BaseRequest;
import com.yz.net.RequestBuilder;

import ym.android.cache.CacheEntry;
import ym.android.cache.CacheStore;
import ym.android.net.http.HttpResult;
import ym.android.network.http.StringParser;
import ym.android.json.JsonArray;
import ym.android.json.JsonParseException;
import ym.android.json.JsonWrapper;

public class AdConfigRequest extends BaseRequest<AdConfigResponse> {
    boolean useCache = true;
    /**
     * Cache lifetime in milliseconds. parseConfig sets it from the payload's expired value, and it
     * stays 0 until a payload has been parsed.
     */
    private long expiryMillis;
    private String cacheKey;

    public AdConfigRequest(Context context) {
        super(context, AppConfig.getVendorCode());
    }

    @Override
    protected AdConfigResponse parseCache(CacheEntry cacheEntry, String cacheKey, String... params) {
        // parseResponse saves AdConfigResponse objects, so cached entries are read back as that
        // class.
        return cacheEntry.getAs(AdConfigResponse.class);
    }

    @Override
    protected HttpResult fetchNetwork(String etag, String url, String... params) {
        // The builder takes the cacheKey field, not a method parameter. The string parser keeps
        // the body as text so that parseResponse can transform it before any JSON parsing.
        RequestBuilder builder = RequestBuilder.createWithFlag(appContext, true, cacheKey);
        builder.setParser(new StringParser());
        return builder.path(url).build();
    }

    @Override
    protected AdConfigResponse parseResponse(HttpResult response, String cacheKey, String... params) {
        if (response != null) {
            // The cast to String holds because fetchNetwork installed a StringParser. The
            // transformed text is what parseConfig reads as JSON.
            String body = HashUtil.transform((String) response.getData(), -15);
            if (!TextUtils.isEmpty(body)) {
                AdConfigResponse cfgResponse = parseConfig(body);

                if (cfgResponse != null) {
                    // Only a non-null result is saved. It uses the cacheKey parameter and the
                    // expiry that parseConfig has just read from this same payload.
                    CacheStore.save("temp", this.expiryMillis, cfgResponse, cacheKey);
                }
                return cfgResponse;
            }
        }
        // A null response or an empty transformed body gives null, and nothing is cached.
        return null;
    }

    /**
     * Returns null when the body is not valid JSON or the config array is missing or empty.
     * Otherwise it returns one group for each config entry that parsed without a
     * JsonParseException.
     */
    private AdConfigResponse parseConfig(String body) {
        AdConfigResponse cfgResponse = null;
        JsonWrapper json = null;
        try {
            json = new JsonWrapper(body);
        } catch (JsonParseException e) {
            // The failure is only printed. json stays null, so the method returns null.
            e.printStackTrace();
        }
        if (json != null) {
            JsonArray data = json.getArray("config");
            // expired is in seconds. For example, 3600 becomes 3,600,000 ms. The long
            // multiplication keeps large values from overflowing int.
            this.expiryMillis = json.getLong("expired") * 1000L;

            if (data != null && data.length() > 0) {
                AdGroup adGroup;
                AdRequestConfig request;
                AdExtras extras;
                JsonWrapper extrasJson;
                JsonArray info;
                cfgResponse = new AdConfigResponse();

                // Each group has its own try block, so a JsonParseException skips only that group
                // and later groups are still read.
                for (int t = 0; t < data.length(); t++) {
                    try {
                        JsonWrapper groupJson = data.getObject(t);
                        adGroup = new AdGroup();
                        adGroup.setMode(groupJson.getInt("mode"));
                        adGroup.setPlace(groupJson.getInt("place"));
                        adGroup.setAdType(groupJson.getInt("adType"));
                        adGroup.setTestType(groupJson.getInt("testType"));
                        adGroup.setEnabled(groupJson.getInt("enable") == 1);
                        adGroup.setFbCacheFlag(groupJson.getInt("fbCacheFlag"));
                        adGroup.setTopFlon(groupJson.getInt("topFlon"));
                        adGroup.setBottomFlon(groupJson.getInt("bottomFlon"));

                        info = groupJson.getArray("info");
                        if (info != null && info.length() > 0) {
                            for (int i = 0; i < info.length(); i++) {
                                JsonWrapper entryJson = info.getObject(i);
                                // Entries whose enable is not 1 are dropped here, so every request
                                // added to a group ends up with enabled set to true.
                                if (entryJson.getInt("enable") == 1) {
                                    int entryAdType = entryJson.getInt("ad_type");
                                    request = new AdRequestConfig();
                                    request.setNetwork(entryJson.getString("network"));
                                    request.setKey(entryJson.getString("key"));
                                    request.setKeyStyle(entryJson.getInt("key_style"));
                                    // 0, default, equals to adType of adGroup
                                    request.setAdType(entryAdType != 0 ? entryAdType : adGroup.getAdType());
                                    // The value is read as a double and narrowed to float, the
                                    // precision at which AdBuckets and AdLoader compare values.
                                    request.setValue(Double.valueOf(entryJson.getDouble("value")).floatValue());
                                    request.setEnabled(entryJson.getInt("enable") == 1);
                                    request.setHigh(entryJson.getInt("isHigh") == 1);
                                    request.setForceLoad(entryJson.getInt("isForceLoad") == 1);
                                    // request_flow later decides the bucket in AdBuckets: 0 goes
                                    // to high priority and 1 to low priority.
                                    request.setRequestFlow(entryJson.getInt("request_flow"));
                                    adGroup.addRequest(request);
                                }

                            }
                        }
                        // extras is optional. When it is absent, setExtras is never called for
                        // this group.
                        extrasJson = groupJson.getObject("extras");
                        if (extrasJson != null) {
                            extras = new AdExtras();
                            extras.setCount(extrasJson.getInt("count"));
                            extras.setGameTestType(extrasJson.getInt("gameTestType"));
                            extras.setAdinstrsp(extrasJson.getInt("adinstrsp") == 1);

                            adGroup.setExtras(extras);
                        }
                        // A group is added only after all its fields parsed. An exception earlier
                        // in the block skips this line.
                        cfgResponse.addGroup(adGroup);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return cfgResponse;
    }

    @Override
    public AdConfigResponse fromCache(String... params) {
        return super.fromCache(params);
    }
}
