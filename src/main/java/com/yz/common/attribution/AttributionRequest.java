package com.yz.common.attribution;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.yz.base.ptoes.MgBSS;
import com.yz.common.codec.HashUtil;
import com.yz.common.codec.StringCodec;
import com.yz.common.info.AppUtils;
import com.yz.common.info.ConsentStore;
import com.yz.common.info.DeviceInfo;
import com.yz.e.model.FlagHolder;
import com.yz.e.model.TextHolder;
import com.yz.net.AppConfig;
import com.yz.net.BaseRequest;
import com.yz.net.EncryptedBodyEncoder;
import com.yz.net.JsonBodyEncoder;
import com.yz.net.RequestBuilder;
import com.yz.net.ResponseParser;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import ym.android.error.RequestError;
import ym.android.cache.CacheEntry;
import ym.android.json.JsonArray;
import ym.android.net.http.HttpResult;
import ym.android.network.http.StringParser;
import ym.android.json.JsonWrapper;

public class AttributionRequest extends BaseRequest {

    private String trackerId;
    private String trackerKey;
    public static final String serverHost = urlEncode("");
    public static final String serverPath = urlEncode("");

    public static String urlEncode(String s) {
        return StringCodec.decode(s, "utf8");
    }

    public AttributionRequest(Context appContext, String trackerId, String trackerKey) {
        super(appContext, serverPath);
        this.trackerId = trackerId;
        this.trackerKey = trackerKey;
    }

    @Override
    protected HttpResult fetchNetwork(String etag, String path, String... params) {

        RequestBuilder builder = RequestBuilder.createWithUrl(appContext, serverHost);
        builder.setBodyEncoder(new JsonBodyEncoder());
        builder.setParser(new ResponseParser());
        builder.addHeader(StringCodec.decode("", "utf8"), new Object[]{getUserAgent()});
        builder.addHeader(StringCodec.decode("", "utf8"), new Object[]{"127.0.0.1"});
        builder.setContentType("application/json; charset=utf-8");
        return builder.path(path).addParam(StringCodec.decode("", "utf8"), trackerId)
                .addParam(StringCodec.decode("", "utf8"), trackerKey)
                .addParam(StringCodec.decode("", "utf8"), StringCodec.decode("Zmlyc3Rfb3Blbg==", "utf8"))
                .addParam("rdid", DeviceInfo.getAdvertisingId(appContext))
                .addParam("id_type", "advertisingid")
                .addParam("lat", "0").addParam("app_version", AppUtils.getVersionName(appContext))
                .addParam("os_version", Build.VERSION.RELEASE)
                .addParam("sdk_version", "16.1.0")
                .addParam("timestamp", getTimestamp())
                .build();
    }

    // Seconds: server time, else install time, else now.
    private String getTimestamp() {
        ConsentStore store = ConsentStore.getInstance(appContext);
        long timestamp = store.getServerTime();
        if (timestamp <= 0) {
            timestamp = AppUtils.getInstallTime(appContext) / 1000L;
        }
        if (timestamp <= 0) {
            timestamp = System.currentTimeMillis() / 1000;
        }
        return String.format(Locale.US, "%.6f", 1.0D * timestamp);
    }

    private String getUserAgent() {
        String pkgName = appContext.getPackageName();
        String pkgVer = AppUtils.getVersionName(appContext);
        String osVersion = "Android " + Build.VERSION.RELEASE;
        String locale = String.valueOf(Locale.getDefault());
        String deviceName = Build.MODEL;
        String buildId = "Build/" + Build.ID;
        return pkgName + "/" + pkgVer + " (" + osVersion + "; " + locale + "; " + deviceName + "; " + buildId
                + "; Proxy)";
    }

    protected Void handleAttributionResponse(HttpResult result, String tag, String... paramVarArgs) {
        try {
            if (result != null && result.getData() != null) {
                JsonWrapper jsonData = (JsonWrapper) result.getData();
                if (jsonData != null) {
                    try {
                        JsonArray errors = jsonData.getArray("errors");
                        boolean attributed = jsonData.getBoolean("attributed");
                        if ((errors == null || errors.length() == 0) && attributed) {
                            JsonArray events = jsonData.getArray("ad_events");
                            if (events != null && events.length() > 0) {
                                JsonWrapper jsonFirstEvent = events.getObject(0);
                                String campaignName = jsonFirstEvent.getString("campaign_name");
                                if (!TextUtils.isEmpty(campaignName)) {
                                    AdwConversion.incrementRequestTimes(appContext);
                                    if (!TextUtils.equals("null", campaignName)) {
                                        saveCampaignAndNotify(appContext, buildEventJson(campaignName), true);
                                        AdwConversion.setChecked(appContext, true);
                                    } else {
                                        saveCampaignAndNotify(appContext, buildEventJson(campaignName), false);
                                    }
                                    jsonData.toString();
                                }
                            }
                            return null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AdwConversion.setChecked(appContext, true);
                    jsonData.toString();
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    private String buildEventJson(String campaignName) {
        JSONObject eventJson = new JSONObject();
        try {

            long timestamp = AppUtils.getInstallTime(appContext) / 1000L;

            eventJson.put(StringCodec.decode("",
                    "utf8"), timestamp);
            eventJson.put(StringCodec.decode("", "utf8"), campaignName);
            eventJson.put(StringCodec.decode("", "utf8"), 4);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return eventJson.toString();
    }

    private void saveCampaignAndNotify(Context appContext, String jsonCampaign, boolean followUp) {

        if (!TextUtils.isEmpty(jsonCampaign)) {

            ConsentStore.getInstance(appContext).saveCampaign(jsonCampaign);
        }

        boolean result = requestAttribution(appContext, 1, true);
        if (result && followUp) {

            MgBSS.notifyAttributed(appContext, true);
        }
    }

    public static boolean requestAttribution(final Context context, final int level, boolean useExtraPost) {
        final String url = AppConfig.getSessionId();
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        RequestBuilder builder = RequestBuilder.createWithUrl(context, url);
        builder.setBodyEncoder(new EncryptedBodyEncoder());
        builder.setParser(new StringParser());

        ConsentStore store = ConsentStore.getInstance(context);
        final String payload = store.getPayload();
        HttpResult response;
        try {
            if (TextUtils.isEmpty(payload)) {
                response = builder.path(AppConfig.getSessionToken())
                        .addParam(StringCodec.decode("YXBwaWQ=", "utf8"), AppConfig.getApiPath()).build();
            } else {
                JsonWrapper jsonObj = new JsonWrapper(AppUtils.escapeUnicode(payload));
                response = builder.path(AppConfig.getSessionToken())
                        .addParam(StringCodec.decode("YXBwaWQ=", "utf8"), AppConfig.getApiPath())
                        .addParam("data", jsonObj).build();
            }
            return processResponse(context, response, useExtraPost);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean processResponse(Context context, HttpResult response, boolean useExtraPost) {
        if (response == null)
            return false;
        boolean result = false;
        try {
            if (response.getStatusCode() == 200) {
                String body = (String) response.getData();
                if (!TextUtils.isEmpty(body)) {
                    // The body is shifted by -15 before it parses as JSON.
                    String data = HashUtil.transform(body, -15);
                    JsonWrapper jsonObj = new JsonWrapper(data);
                    JsonWrapper jsonData = jsonObj.getObject("data");
                    if (jsonData != null) {
                        String serverSource = jsonData.getString(StringCodec.decode("cmVmZXI=", "utf8"));
                        String from = jsonData.getString(StringCodec.decode("", "utf8"));
                        long firstTime = jsonData.getLong(StringCodec.decode("", "utf8"));
                        long lastTime = jsonData.getLong(StringCodec.decode("", "utf8"));

                        ConsentStore store = ConsentStore.getInstance(context);
                        if (!TextUtils.isEmpty(serverSource) && !serverSource.equalsIgnoreCase("ok")
                                && !serverSource.toLowerCase().equalsIgnoreCase("na")) {
                            store.saveServerSource(serverSource);
                            store.saveSource(from);
                            store.putLong("SRC_OF_SERVER_REQUEST_TIME", System.currentTimeMillis());
                            store.putInt("SRC_OF_SERVER_REQUEST_VC", DeviceInfo.getVersionCode(context));
                            result = true;

                            EventBus.getDefault().post(new FlagHolder(false));
                            result = true;
                        }
                        if (firstTime > 0 && store.getFirstTime() <= 0)
                            store.setFirstTime(firstTime);
                        if (lastTime > 0)
                            store.setLastTime(lastTime);

                        if (!TextUtils.isEmpty(from) && !store.isSent()) {
                            store.markSent();

                            EventBus.getDefault().post(new TextHolder(from));
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected Object parseCache(CacheEntry cacheItem, String tag, String[] paramsArray) {
        return handleError(null, tag, paramsArray);
    }

    @Override
    protected Object parseResponse(HttpResult result, String tag, String[] paramsArray) {
        return handleAttributionResponse(result, tag, paramsArray);
    }

    protected Void handleError(RequestError error, String tag, String... paramVarArgs) {
        return null;
    }
}
