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
    /**
     * Each call starts a new thread. A JSON error still sends the payload, possibly without this
     * entry.
     */
    public static void sendLog(final Context mContext, final ItemData itemData) {
        new Thread() {
            @Override
            public void run() {
                ConsentStore consent = ConsentStore.getInstance(mContext);
                String source = consent.getSource();

                JsonArray jsonArray = new JsonArray();
                try {
                    JsonWrapper job = new JsonWrapper();
                    job.put("logType", 1);
                    job.put("placement", (Object) itemData.name);
                    job.put("source", (Object) source);
                    job.put("adType", itemData.level);
                    job.put("count", 1);
                    job.put("callToAction", (Object) itemData.label);
                    if (!TextUtils.isEmpty(itemData.text))
                        job.put("cache_usage", (Object) itemData.text);
                    // Example: type 3, count 1, index 0 gives "3-1-0"; a negative index leaves
                    // "3-1".
                    String slotId = itemData.type + "-" + itemData.count;
                    if (itemData.index >= 0)
                        slotId += "-" + itemData.index;
                    job.put("slotId", (Object) slotId);
                    jsonArray.add(job);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
                (new LogRequest(mContext, jsonArray)).load();
            }
        }.start();
    }

    /**
     * Only name, type and count are set; every other ItemData field keeps its default.
     */
    public static void onImpression(String module_name, int type, int count) {
        ItemData ibi = new ItemData();
        ibi.name = module_name;
        ibi.type = type;
        ibi.count = count;
        sendLog(MyApplication.instance, ibi);
    }

    /**
     * Reported through AdAnalytics, not through LogRequest.
     */
    public static void sendImpressionLog(String module_Name, String adId, int count) {
        Log.d("imp", module_Name + "," + adId + "," + count);
        AdAnalytics.track(MyApplication.instance,module_Name,"imp",adId,count,"");

    }
}
