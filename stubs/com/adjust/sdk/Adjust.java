/*
 * Stand-in for the Adjust SDK (com.adjust.sdk.Adjust): after onCreate it answers one attribution,
 * an organic install with this install's adid, on the main looper.
 */
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class Adjust {

    public static void onCreate(final AdjustConfig config) {
        System.out.println("Adjust onCreate " + config.environment);
        if (config.attributionListener == null) {
            return;
        }
        final AdjustAttribution attribution = new AdjustAttribution();
        attribution.trackerToken = config.appToken;
        attribution.trackerName = "Organic";
        attribution.network = "Organic";
        attribution.adid = UUID.randomUUID().toString().replace("-", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                config.attributionListener.onAttributionChanged(attribution);
            }
        });
    }

    public static void onResume() {
    }
}
