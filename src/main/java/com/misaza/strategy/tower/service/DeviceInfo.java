/*
 * Builds the string that most request classes here send as a device-info header. buildDeviceInfo
 * gathers SDK level, model, device id, channel, client version, an advertising token or Android
 * id, network type, install and update times, a region flag, a ConsentStore value, locale, install
 * source, a device key and optional analytics tags into one JSONObject. It then escapes unicode,
 * applies HashUtil.transform with 15 and encodes the bytes with StringCodec. The three small
 * getters read ConsentStore.
 */
package com.misaza.strategy.tower.service;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.misaza.strategy.tower.analytics.AnalyticsHelper;
import com.yz.common.channel.ChannelUtil;
import com.yz.common.codec.HashUtil;
import com.yz.common.codec.StringCodec;
import com.yz.common.info.AppUtils;
import com.yz.common.info.ConsentStore;
import com.yz.common.attribution.InstallSourceStore;

import java.util.Locale;

import org.json.JSONObject;

public class DeviceInfo {

    public static String buildDeviceInfo(Context context) {
        try {
            // At least two entries are needed. ids[0] decides where both "gd" and "ss" come from,
            // and a shorter array throws, which makes the method return "null".
            String[] ids = AppUtils.getSavedKeys(context);
            boolean noSavedKey = TextUtils.isEmpty(ids[0]);
            // With no saved key, the advertising id is read fresh; otherwise the saved ids[0] is
            // used.
            String googleToken = noSavedKey
                    ? com.yz.common.info.DeviceInfo.getGaid(context) : ids[0];

            JSONObject info = new JSONObject();
            String deviceUid = com.yz.common.info.DeviceInfo.getDeviceId(context);
            info.put("sv", Build.VERSION.SDK_INT);
            info.put("de", Build.MODEL);
            info.put("ud", deviceUid);
            info.put("cn", ChannelUtil.getChannel(context));
            info.put("cv", com.yz.common.info.DeviceInfo.getClientVersion(context));
            // "ad" gets the Android id only when no advertising token was found; otherwise it is
            // sent as "".
            if (TextUtils.isEmpty(googleToken)) {
                info.put("ad", com.yz.common.info.DeviceInfo.getAndroidId(context));
            } else {
                info.put("ad", "");
            }
            info.put("gd", googleToken);
            info.put("nt", com.yz.common.info.DeviceInfo.getNetworkType(context));
            info.put("it", getFirstInstallTime(context));
            info.put("li", getLastUpdateTime(context));
            info.put("hf", AppUtils.isRestrictedRegion(context) ? 1 : 0);
            info.put("iv", ConsentStore.getInstance(context).getIv());
            info.put("hl", Locale.getDefault().toString());

            String referrerData = InstallSourceStore.getInstallSource(context);
            // A missing install source is sent as "", so the "rs" key is always present.
            if (!TextUtils.isEmpty(referrerData)) {
                info.put("rs", referrerData);
            } else {
                info.put("rs", "");
            }

            String appTokenToSend;
            // "ss" follows the same choice as "gd": the ConsentStore udid when nothing was saved,
            // else ids[1]. An empty value is sent as "".
            if (noSavedKey) {
                appTokenToSend = getDeviceKey(context);
            } else {
                appTokenToSend = ids[1];
            }
            if (!TextUtils.isEmpty(appTokenToSend)) {
                info.put("ss", appTokenToSend);
            } else {
                info.put("ss", "");
            }
            // "tags" is added only when AnalyticsHelper holds a non-empty group value, so the key
            // may be absent.
            if (AnalyticsHelper.mUserGroupJson != null && AnalyticsHelper.mUserGroupJson.length() > 0) {
                info.put("tags", AnalyticsHelper.mUserGroupJson);
            }
            String rawInfo = info.toString();
            // encoded form sent as a request header
            byte[] transformedInfo = HashUtil.transform(
                    AppUtils.escapeUnicode(rawInfo), 15).getBytes();
            // getBytes uses the platform default charset before encoding.
            return StringCodec.encode(transformedInfo);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the literal text "null" is returned, not a null reference, so callers
            // still send a header with that value.
            return "null";
        }
    }

    /**
     * Both install times and the device key are read from ConsentStore.
     */
    public static long getFirstInstallTime(Context context) {
        return ConsentStore.getInstance(context).getFirstInstallTime();
    }

    public static long getLastUpdateTime(Context context) {
        return ConsentStore.getInstance(context).getLastUpdateTime();
    }

    public static String getDeviceKey(Context context) {
        return ConsentStore.getInstance(context).getUdid();
    }
}
