/*
 * Static wakeup settings: a 300,000 ms (five-minute) minimum interval, a preference key, and two
 * wakeup hooks that take a Context.
 */
package com.misaza.strategy.tower.notification;

import android.content.Context;

public class InstantWakeupConfig {

    public static long minIntervalMillis = 1000L * 300;
    public static String instantWakeupShowKey = "instwk_nty_show";

    public static void prepareWakeup(Context context) {
    }

    public static void cancelWakeup(Context context) {
    }
}
