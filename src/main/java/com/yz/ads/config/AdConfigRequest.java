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
    private long expiryMillis;
    private String cacheKey;

    public AdConfigRequest(Context context) {
        super(context, AppConfig.getVendorCode());
    }

    @Override
    protected AdConfigResponse parseCache(CacheEntry cacheEntry, String cacheKey, String... params) {
        return cacheEntry.getAs(AdConfigResponse.class);
    }

    @Override
    protected HttpResult fetchNetwork(String ua, String url, String... params) {
        RequestBuilder b = RequestBuilder.createWithFlag(appContext, true, cacheKey);
        b.setParser(new StringParser());
        return b.path(url).build();
    }

    @Override
    protected AdConfigResponse parseResponse(HttpResult response, String cacheKey, String... params) {
        if (response != null) {
            // The body is transformed before parsing. An empty result returns null and nothing is
            // cached.
            String body = HashUtil.transform((String) response.getData(), -15);
            if (!TextUtils.isEmpty(body)) {
                AdConfigResponse cfgResponse = parseConfig(body);

                if (cfgResponse != null) {
                    // expiryMillis is set by parseConfig just above, so parsing must come before
                    // this write. Only a non-null result is cached.
                    CacheStore.save("temp", this.expiryMillis, cfgResponse, cacheKey);
                }
                return cfgResponse;
            }
        }
        return null;
    }

    private AdConfigResponse parseConfig(String body) {
        AdConfigResponse cfgResponse = null;
        JsonWrapper w = null;
        try {
            w = new JsonWrapper(body);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        if (w != null) {
            JsonArray data = w.getArray("config");
            // "expired" is in seconds. For example, 3600 becomes 3,600,000 ms. It is set even when
            // the config array turns out empty.
            this.expiryMillis = w.getLong("expired") * 1000L;

            // A missing or empty config array returns null, not an empty response, so nothing is
            // cached.
            if (data != null && data.length() > 0) {
                AdGroup adGroup;
                AdRequestConfig request;
                AdExtras extras;
                JsonWrapper rs;
                JsonArray info;
                cfgResponse = new AdConfigResponse();

                for (int t = 0; t < data.length(); t++) {
                    // Each group has its own try. A parse error skips only that group, along with
                    // any requests already added to it.
                    try {
                        JsonWrapper r = data.getObject(t);
                        adGroup = new AdGroup();
                        adGroup.setMode(r.getInt("mode"));
                        adGroup.setPlace(r.getInt("place"));
                        adGroup.setAdType(r.getInt("adType"));
                        adGroup.setTestType(r.getInt("testType"));
                        // Only 1 counts as enabled. Any other value is false.
                        adGroup.setEnabled(r.getInt("enable") == 1);
                        adGroup.setFbCacheFlag(r.getInt("fbCacheFlag"));
                        adGroup.setTopFlon(r.getInt("topFlon"));
                        adGroup.setBottomFlon(r.getInt("bottomFlon"));

                        info = r.getArray("info");
                        if (info != null && info.length() > 0) {
                            for (int i = 0; i < info.length(); i++) {
                                JsonWrapper ri = info.getObject(i);
                                // Disabled entries are dropped, so setEnabled below always
                                // receives true.
                                if (ri.getInt("enable") == 1) {
                                    int ad_type = ri.getInt("ad_type");
                                    request = new AdRequestConfig();
                                    request.setNetwork(ri.getString("network"));
                                    request.setKey(ri.getString("key"));
                                    request.setKeyStyle(ri.getInt("key_style"));
                                    // 0, default, equals to adType of adGroup
                                    request.setAdType(ad_type != 0 ? ad_type : adGroup.getAdType());
                                    // The value is read as a double and narrowed to float. All
                                    // later price comparisons see the float.
                                    request.setValue(Double.valueOf(ri.getDouble("value")).floatValue());
                                    request.setEnabled(ri.getInt("enable") == 1);
                                    request.setHigh(ri.getInt("isHigh") == 1);
                                    request.setForceLoad(ri.getInt("isForceLoad") == 1);
                                    request.setRequestFlow(ri.getInt("request_flow"));
                                    adGroup.addRequest(request);
                                }

                            }
                        }
                        // Extras are optional. Without them the group keeps no AdExtras.
                        rs = r.getObject("extras");
                        if (rs != null) {
                            extras = new AdExtras();
                            extras.setCount(rs.getInt("count"));
                            extras.setGameTestType(rs.getInt("gameTestType"));
                            extras.setAdinstrsp(rs.getInt("adinstrsp") == 1);

                            adGroup.setExtras(extras);
                        }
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
