/*
 * Builds ad-event log records and sends them to the server. sendLog turns one ItemData into a
 * single-entry JSON array on a new thread and hands it to LogRequest. onImpression fills an
 * ItemData from its arguments for that same path, while sendImpressionLog writes a debug line and
 * goes to AdAnalytics instead.
 */
package com.misaza.strategy.tower.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.misaza.strategy.tower.MyApplication;
import com.yz.ads.analytics.AdAnalytics;
import com.yz.common.info.ConsentStore;
import com.yz.dispatch.data.ItemData;

import ym.android.json.JsonParseException;
import ym.android.json.JsonArray;
import ym.android.json.JsonWrapper;

/**
 * 广告相关日志
 */
public class AdLogUtils {
    public static void sendLog(final Context context, final ItemData itemData) {
        // A fresh thread per call, so the ConsentStore lookup and the request both run off the
        // caller's thread.
        new Thread() {
            @Override
            public void run() {
                ConsentStore consent = ConsentStore.getInstance(context);
                String source = consent.getSource();

                JsonArray jsonArray = new JsonArray();
                try {
                    JsonWrapper entry = new JsonWrapper();
                    entry.put("logType", 1);
                    entry.put("placement", itemData.name);
                    entry.put("source", source);
                    entry.put("adType", itemData.level);
                    entry.put("count", 1);
                    entry.put("callToAction", itemData.label);
                    if (!TextUtils.isEmpty(itemData.text))
                        entry.put("cache_usage", itemData.text);
                    // For example, type 3, count 2 and index 0 give "3-2-0", while a negative
                    // index gives "3-2".
                    String slotId = itemData.type + "-" + itemData.count;
                    if (itemData.index >= 0)
                        slotId += "-" + itemData.index;
                    entry.put("slotId", slotId);
                    jsonArray.add(entry);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
                (new LogRequest(context, jsonArray)).load();
            }
        }.start();
    }

    public static void onImpression(String moduleName, int type, int count) {
        // Only name, type and count are set; every other ItemData field keeps its default.
        ItemData item = new ItemData();
        item.name = moduleName;
        item.type = type;
        item.count = count;
        sendLog(MyApplication.instance, item);
    }

    public static void sendImpressionLog(String moduleName, String adId, int count) {
        Log.d("imp", moduleName + "," + adId + "," + count);
        AdAnalytics.track(MyApplication.instance,moduleName,"imp",adId,count,"");

    }
}
