/*
 * Creates JSON requests together with the single identity header each one carries. Every factory
 * method ends in createRequest, which sets the body encoder, response parser, content type and
 * gzip acceptance, then adds one header chosen by the auth mode. The header value is a JSON object
 * of device, app and user fields. Entries from the shared extraHeaders map are merged in next and
 * argMap last, so on a repeated key the later source replaces the earlier value.
 */
package com.yz.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.yz.net.AppConfig.AuthMode;

import ym.android.net.http.HttpRequest;

/**
 * 获取请求参数 RequestBuilder
 *
 */
public class RequestBuilder extends HttpRequest {

    /**
     * Shared across threads and merged into both payloads. A key here overrides a built field of
     * the same name; for example, putting "nt" replaces the network type in the token payload.
     */
    public static ConcurrentHashMap<String, String> extraHeaders = new ConcurrentHashMap<String, String>();

    @Override
    public String toString() {
        return super.toString();
    }

    public static RequestBuilder createDefault(Context context) {
        // Passes AppConfig.getAppKey() as the url argument, with TOKEN mode.
        return createWithAuth(context, AppConfig.getAppKey(), AuthMode.TOKEN);
    }

    /**
     * 根据传递的url，创建一个请求参数
     *
     * @param context 上下文
     * @param url     请求url
     * @return RequestBuilder
     */
    public static RequestBuilder createWithUrl(Context context, String url) {
        return createWithAuth(context, url, AuthMode.TOKEN);
    }

    public static RequestBuilder createWithFlag(Context context, boolean flag, String adid_flag) {
        return createRequest(context, AppConfig.getAppKey(), AuthMode.TOKEN, flag, adid_flag, null);
    }

    public static RequestBuilder createWithAuth(Context context, String url, AuthMode authMode) {
        // Passes flag false, so no hb or br fields are written.
        return createRequest(context, url, authMode, false, "brf", null);
    }

    /**
     * 创建请求
     *
     * @param context 上下文
     * @param url     请求的url
     * @param flag    是否添加hb/br参数
     * @return builder
     */
    public static RequestBuilder createRequest(Context context, String url, AuthMode authMode, boolean flag, String adid_flag, Map<String, String> argMap) {
        RequestBuilder builder = new RequestBuilder(url);
        // Clears this static flag on every build, which also stops ResponseParser from keeping
        // lastResponse.
        HttpRequest.debug = false;
        builder.setBodyEncoder(new JsonBodyEncoder());
        builder.setParser(new ResponseParser());
        builder.setContentType("application/json");
        builder.setAccept(new String[]{"application/json"});
        builder.setAcceptEncoding("gzip");
        //添加请求header
        if (authMode == null) {
            authMode = AppConfig.getAuthMode();
        }
        // A null authMode falls back to AppConfig's mode. If that is also null, neither branch
        // runs and the request carries no identity header.
        if (authMode == AuthMode.TOKEN) {
            builder.addHeader(com.yz.common.codec.StringCodec.decode("WC1Qb3dlci1CeQ==", "utf8"), new Object[]{buildTokenParams(context, flag, adid_flag, argMap)});
        } else if (authMode == AuthMode.BASE_IF) {
            // The base payload is StringCodec-encoded only and does not pass through
            // HashUtil.transform.
            builder.addHeader(com.yz.common.codec.StringCodec.decode("QmFzaWMtSW5mbw==", "utf8"), new Object[]{buildBaseParams(context, argMap)});
        }
        return builder;
    }

    protected RequestBuilder(String url) {
        super(url);
    }


    /**
     * 构建TOKEN参数
     *
     * @param context 上下文
     */
    public static String buildTokenParams(Context context, boolean flag, String adid_flag, Map<String, String> argMap) {
        try {
            // savedKeys needs at least two entries. An empty first entry means no stored ad id, so
            // the GAID is read and "ss" later comes from getUdid instead of savedKeys[1]. An index
            // error is caught below and yields "null".
            String[] savedKeys = com.yz.common.info.AppUtils.getSavedKeys(context);
            boolean isRequestAd = TextUtils.isEmpty(savedKeys[0]);
            String adId = isRequestAd ? com.yz.common.info.DeviceInfo.getGaid(context) : savedKeys[0];
            JSONObject info = new JSONObject();
            String ud = com.yz.common.info.DeviceInfo.getDeviceId(context);
            info.put("sv", Build.VERSION.SDK_INT);// system version
            info.put("de", Build.MODEL);// device
            info.put("ud", ud);// udid
            //语言
            info.put("hl", Locale.getDefault().toString());// hl
            info.put("cn", com.yz.common.channel.ChannelUtil.getChannel(context));// channelName
            info.put("cv", com.yz.common.info.DeviceInfo.getClientVersion(context));// clientVersion

            // ad: adid if needed
            info.put("ad", TextUtils.isEmpty(adId) ? com.yz.common.info.DeviceInfo.getAndroidId(context) : "");// ad
            // The "ad" field just above carries the Android ID only when adId is empty, and ""
            // otherwise.
            info.put("gd", adId);// gd

            info.put("nt", com.yz.common.info.DeviceInfo.getNetworkType(context));// nt
            info.put("it", getFirstInstallTime(context));// it
            info.put("li", getLastUpdateTime(context));// li
            info.put("hf", com.yz.common.info.AppUtils.isRestrictedRegion(context) ? 1 : 0);    // hf
            info.put("iv", com.yz.common.info.ConsentStore.getInstance(context).getIv());
            info.put("sm", com.yz.common.info.DeviceInfo.getSimInfo(context));

            // For example, a screen size of 5.0 gives (5.0 + 16) * 3.14 = 65.94.
            info.put("zt", computeScreenScale(context));    // zt

            // userid/token
            String userId = com.yz.common.info.ConsentStore.getInstance(context).getUserId();
            // Omits userid and token entirely, rather than sending "", when ConsentStore has none.
            if (!TextUtils.isEmpty(userId)) {
                info.put("userid", userId);
            }
            String token = com.yz.common.info.ConsentStore.getInstance(context).getToken();
            if (!TextUtils.isEmpty(token)) {
                info.put("token", token);
            }

            if (flag) {
                // With adid_flag "brf", hb is false and br is "". Any other value, such as "x",
                // gives hb true and br "x". A null adid_flag gives br null, which JSONObject.put
                // treats as removing the "br" key.
                info.put("hb", !"brf".equals(adid_flag));// hb
                info.put("br", "brf".equals(adid_flag) ? "" : adid_flag);// br
            }

            // rs
            String installRef = com.yz.common.attribution.InstallSourceStore.getInstallSource(context);
            // rs and ss are written on every path, as "" when no value is found.
            if (!TextUtils.isEmpty(installRef)) {
                info.put("rs", installRef);// rs
            } else {
                info.put("rs", "");
            }
            // ss
            String ss = "";
            if (isRequestAd) {
                ss = getUdid(context);
            } else {
                ss = savedKeys[1];
            }
            if (!TextUtils.isEmpty(ss)) {
                info.put("ss", ss);// ss
            } else {
                info.put("ss", "");
            }
            // Extra headers go in before argMap, so argMap wins on a shared key.
            addExtraHeaders(info);
            // 上报参数
            addParams(info, argMap);

            // The escaped text is transformed with 15 and then StringCodec-encoded from bytes in
            // the platform default charset.
            String data = com.yz.common.codec.HashUtil.transform(com.yz.common.info.AppUtils.escapeUnicode(info.toString()), 15);
            return com.yz.common.codec.StringCodec.encode(data.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception during building yields the string "null", which still becomes the header
        // value.
        return "null";
    }

    /**
     * Builds a similar identity object under longer key names and with fewer fields, and
     * StringCodec-encodes it without the HashUtil step.
     */
    public static String buildBaseParams(Context context, Map<String, String> argMap) {
        try {
            String[] savedKeys = com.yz.common.info.AppUtils.getSavedKeys(context);
            boolean isRequestAd = TextUtils.isEmpty(savedKeys[0]);
            String adId = isRequestAd ? com.yz.common.info.DeviceInfo.getGaid(context) : savedKeys[0];
            JSONObject info = new JSONObject();
            String ud = com.yz.common.info.DeviceInfo.getDeviceId(context);
            info.put("svc", Build.VERSION.SDK_INT);// system version
            info.put("cvc", com.yz.common.info.DeviceInfo.getClientVersion(context));// clientVersion

            info.put("device", Build.MODEL);// device
            info.put("uid", ud);// udid

            info.put("chan", com.yz.common.channel.ChannelUtil.getChannel(context));// channelName
            info.put("adid", TextUtils.isEmpty(adId) ? com.yz.common.info.DeviceInfo.getAndroidId(context) : "");// ad: adid if needed
            info.put("gaid", adId);
            info.put("network", com.yz.common.info.DeviceInfo.getNetworkType(context));// nt
            info.put("lang", Locale.getDefault().toString());// hl

            // userid/token
            String userId = com.yz.common.info.ConsentStore.getInstance(context).getUserId();
            if (!TextUtils.isEmpty(userId)) {
                info.put("userid", userId);
            }
            String token = com.yz.common.info.ConsentStore.getInstance(context).getToken();
            if (!TextUtils.isEmpty(token)) {
                info.put("token", token);
            }

            addExtraHeaders(info);
            addParams(info, argMap);
            return com.yz.common.codec.StringCodec.encode(info.toString().getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "null";
    }

    /**
     * 获取应用第一次安装时间
     *
     * @param context
     * @return
     */
    public static long getFirstInstallTime(Context context) {
        return com.yz.common.info.ConsentStore.getInstance(context).getFirstInstallTime();
    }

    /**
     * 获取应用上次更新时间
     *
     * @param context
     * @return
     */
    public static long getLastUpdateTime(Context context) {
        return com.yz.common.info.ConsentStore.getInstance(context).getLastUpdateTime();
    }

    private static void addExtraHeaders(JSONObject obj) {
        // Puts each key on its own, so a failed put is logged and the remaining keys still apply.
        if (extraHeaders != null && extraHeaders.size() > 0) {
            Set<String> keys = extraHeaders.keySet();
            for (String k : keys) {
                try {
                    obj.put(k, extraHeaders.get(k));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void addParams(JSONObject obj, Map<String, String> params) {
        // A null or empty map adds nothing. A null value removes that key from obj, because
        // JSONObject.put with null removes the mapping.
        if (params != null && params.size() > 0) {
            Set<String> keys = params.keySet();
            for (String k : keys) {
                try {
                    obj.put(k, params.get(k));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getUdid(Context context) {
        return com.yz.common.info.ConsentStore.getInstance(context).getUdid();
    }

    /**
     * (屏幕尺寸 + 16) * 3.14
     */
    public static double computeScreenScale(Context context) {
        double fi = com.yz.common.info.DeviceInfo.getScreenSize() + 16.0F;
        fi = fi * 3.14;
        return fi;
    }

}
