/*
 * Sends one analytics event a single time, when a remote config value equals 1, then stores a
 * boolean preference so that later calls return at the first check.
 */
package com.misaza.strategy.tower.analytics;

import android.content.Context;

import com.misaza.strategy.tower.config.RemoteConfigHelper;
import com.misaza.strategy.tower.util.PreferenceUtil;
import com.misaza.strategy.tower.util.UrlEncodedValues;

public class OneTimeEventTracker {
    public static void trackOnce(Context context) {
        if (isFlagSet(context, "")) {
            return;
        }

        // Before remote config is initialised this returns the default 0, so nothing is sent and
        // the flag stays unset, leaving a later call free to try again.
        if (RemoteConfigHelper.getValueByKey(UrlEncodedValues.urlEncode(""), 0) == 1) {
            FirebaseAnalyticsHelper.getInstance(context);
            FirebaseAnalyticsHelper.sendEvent(UrlEncodedValues.urlEncode(""), "");
            setFlag(context, "");
        }

    }

    private static void setFlag(Context c, String key) {
        PreferenceUtil.setBoolean(c, key, true);
    }

    private static boolean isFlagSet(Context c, String key) {
        return PreferenceUtil.getBoolean(c, key, false);
    }
}
