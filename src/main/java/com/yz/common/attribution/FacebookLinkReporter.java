package com.yz.common.attribution;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.applinks.AppLinkData;
import com.yz.common.codec.StringCodec;
import com.yz.common.event.AppLinkEvent;
import com.yz.common.info.ConsentStore;
import com.yz.e.parse.UpdateChecker;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLinkReporter {

    public static void reportAppLink(final Context context, final AppLinkData appLinkData) {
        String saved = ConsentStore.getInstance(context).getAttribution();
        if (!TextUtils.isEmpty(saved))
            return;


        if (appLinkData != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String json = buildAppLinkJson(context, appLinkData);
                        UpdateChecker.saveAttribution(context, json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    private static String buildAppLinkJson(Context context, AppLinkData appLinkData) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put(StringCodec.decode(
                    "aW5zdGFsbA==", "utf8"), ConsentStore.getInstance(context).getServerTime());
            Uri dataUri = null;
            if (appLinkData != null) {
                dataUri = appLinkData.getTargetUri();
                if (dataUri != null) {
                    EventBus.getDefault().post(new AppLinkEvent(dataUri.toString()));
                }
            }
            jObj.put(StringCodec.decode("bGluaw==", "utf8"), dataUri != null ? dataUri.toString() : "");
            jObj.put(StringCodec.decode("dHlwZQ==", "utf8"), 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObj.toString();
    }
}
