/*
 * Sends referrer reports through ReferrerSender with the fixed version string "2.6.9". Two fixed
 * paths are decoded by StringCodec when the class initializes and are sent with postAsync.
 * reportPath takes any path and uses ReferrerSender.send instead.
 */
package com.misaza.strategy.tower.analytics;

import android.content.Context;

import com.yz.base.referrer.ReferrerSender;
import com.yz.common.codec.StringCodec;

public class PathReporter {
    public static final String PRIMARY_PATH = StringCodec.decode("c3RhdC9hY3RpdmU=", "utf8");
    public static final String SECONDARY_PATH = StringCodec.decode("c3RhdC9sb2dpbg==", "utf8");
    public static void reportPrimary(Context context) {
        ReferrerSender.postAsync(context, PRIMARY_PATH, null, "2.6.9", null);
    }

    public static void reportSecondary(Context context) {
        ReferrerSender.postAsync(context, SECONDARY_PATH, null, "2.6.9", null);
    }

    public static void reportPath(Context context, String path) {
        ReferrerSender.send(context, path, "2.6.9");
    }
}
