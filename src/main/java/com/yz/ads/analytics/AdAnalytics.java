package com.yz.ads.analytics;

import android.content.Context;

import com.yz.ads.config.DataUploadRequest;

import ym.android.json.JsonWrapper;

/**
 * Posts one ad event (network, action such as "imp" or "clk", unit id, place) to the log server
 * through DataUploadRequest, off the calling thread.
 */
public class AdAnalytics {

    public static void track(Context context, String network, String action, String unitId, int placeId, String extra) {
        post(context, new JsonWrapper().put("network", network).put("action", action).put("key", unitId)
                .put("place", placeId).put("extra", extra));
    }

    /** With the position the ad was shown for. */
    public static void track(Context context, String network, String action, String unitId, int placeId, int position, String extra) {
        post(context, new JsonWrapper().put("network", network).put("action", action).put("key", unitId)
                .put("place", placeId).put("position", position).put("extra", extra));
    }

    private static void post(final Context context, final JsonWrapper event) {
        new Thread() {
            @Override
            public void run() {
                new DataUploadRequest(context, event).load();
            }
        }.start();
    }
}
