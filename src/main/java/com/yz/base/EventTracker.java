/*
 * Saves the install time once in ConsentStore under "SP_INSTALL_TIME", preferring the package's
 * first install time and otherwise using the current time.
 */
package com.yz.base;

import android.content.pm.PackageInfo;

import com.yz.common.info.ConsentStore;
import com.yz.event.InstallEvent;

/** Records the install time that AppUtils.getInstallTime reads. */
public class EventTracker {
    private static final EventTracker instance = new EventTracker();

    public static EventTracker getInstance() {
        return instance;
    }

    /** Keeps the first install time once: the package's, else now. */
    public void recordInstallTime(InstallEvent event) {
        ConsentStore store = ConsentStore.getInstance(event.context);
        // Any positive value already stored ends the call, so later calls never overwrite the
        // first record.
        if (store.getLong("SP_INSTALL_TIME", 0L) > 0) {
            return;
        }
        long time = 0;
        try {
            PackageInfo info = event.context.getPackageManager().getPackageInfo(event.context.getPackageName(), 0);
            time = info.firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Falls back to now if the package lookup throws or returns 0, so a positive value is
        // always stored, e.g. lookup fails → current time.
        store.putLong("SP_INSTALL_TIME", time > 0 ? time : System.currentTimeMillis());
    }
}
