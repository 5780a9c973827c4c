/*
 * Runs the background sync steps, either from an intent or by a direct call from SyncServiceJbS.
 * performSync first sends the online log, at most once per ten minutes, plus a path report, then
 * reach analytics, then a remote config fetch. The ten-minute throttle is kept in the "block"
 * shared preferences.
 */
package com.misaza.strategy.tower.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.misaza.strategy.tower.analytics.AnalyticsHelper;
import com.misaza.strategy.tower.analytics.PathReporter;
import com.misaza.strategy.tower.util.RemoteConfigManager;
import com.yz.common.info.DeviceInfo;

public class SyncService extends IntentService {
    public SyncService() {
        super("SyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService runs this on its worker thread, one intent at a time.
        performSync(this);
    }

    /**
     * Static, so the job service can run the same steps without an IntentService instance.
     */
    public static void performSync(Context context) {
        reportOnlineLog(context);
        AnalyticsHelper.getInstance(context.getApplicationContext()).sendReachAnalytics();
        RemoteConfigManager.getInstance().fetchRemoteConfig();
    }

    public static void reportOnlineLog(Context context) {
        SharedPreferences shared = context.getSharedPreferences("block", Context.MODE_PRIVATE);
        long lastTime = shared.getLong("ONLINE_LOG_LAST_TIME", 0);
        // the online log is sent at most once every ten minutes
        if (System.currentTimeMillis() - lastTime > 600000) {
            // The time is saved before loadInfo finishes, so the next send still waits ten minutes
            // even if the load fails.
            shared.edit().putLong("ONLINE_LOG_LAST_TIME", System.currentTimeMillis()).apply();
            DeviceInfo.loadInfo(context, new DeviceInfo.LoadCallback() {
                @Override
                public void onComplete() {
                    // The primary report is sent only after device info has loaded.
                    PathReporter.reportPrimary(context);
                }
            });
        }
        // Runs on every call, outside the ten-minute limit.
        PathReporter.reportPath(context, null);
    }
}
