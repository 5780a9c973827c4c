/*
 * Drives the analytics paths against the test server. Kept events are held until a real-time event
 * carries them. Firebase values given in thousandths become doubles. Remote config answers with
 * defaults from code until console values are fetched. The sync service and job post the online
 * log, referrer and reach, and initAnalytics stores the install time once.
 */
package com.misaza.strategy.tower.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.misaza.strategy.tower.GameTestBase;
import com.misaza.strategy.tower.config.RemoteConfigHelper;
import com.misaza.strategy.tower.service.SyncService;
import com.misaza.strategy.tower.service.SyncServiceJbS;
import com.misaza.strategy.tower.util.AnalyticsInitializer;
import com.misaza.strategy.tower.util.RemoteConfigManager;
import com.yz.base.AppInitializer;
import com.yz.common.attribution.InstallSourceStore;
import com.yz.common.info.AppUtils;
import com.yz.common.info.ConsentStore;
import com.yz.net.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Events, remote config, background sync, SDK start-up. */
public class AnalyticsFlowTest extends GameTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eventsAreKeptAndRealTimeOnesGoAtOnceWithThem() throws Exception {
        AnalyticsHelper.sendEvents("level", "kept_action", "l1");
        runFor(300);
        // A kept event alone posts nothing within 300 ms.
        assertEquals(0, postsToRootWith("kept_action"));

        AnalyticsHelper.sendRealTimeEvents("level", "now_action", "l2");
        runFor(500);
        // The real-time post also carries the kept event, and each one is sent exactly once.
        assertEquals(1, postsToRootWith("now_action"));
        assertEquals(1, postsToRootWith("kept_action"));
    }

    @Test
    public void firebaseEventValueIsInThousandths() {
        // The value 2500 arrives as 2500 / 1000 = 2.5, while another key such as lv arrives as the
        // string "7".
        FirebaseAnalyticsHelper.sendEvent("level_win", "{\"value\":2500,\"lv\":7}");
        List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getInstance(app).events;
        FirebaseAnalytics.Event last = events.get(events.size() - 1);
        assertEquals("level_win", last.name);
        assertEquals(2.5, last.params.getDouble("value"), 1e-9);
        assertEquals("7", last.params.getString("lv"));
    }

    @Test
    public void remoteConfigHasCodeDefaultsBeforeInitAndValuesAfter() throws Exception {
        // Nulling the static field returns the helper to its not-initialised state, so getters
        // give code defaults: 1, 0.4, and the caller's own 7 for adv_cnt.
        ReflectionHelpers.setStaticField(RemoteConfigHelper.class, "mFirebaseRemoteConfig", null);
        assertEquals(1, RemoteConfigHelper.getAdTestType());
        assertEquals(0.4, RemoteConfigHelper.getAvgUsedPropRatio(), 1e-9);
        assertEquals(7, RemoteConfigHelper.getValueByKey("adv_cnt", 7));
        try {
            // Console values are strings; "3" is read back as the int 3.
            FirebaseRemoteConfig.console.put("almt_test_type", "3");
            RemoteConfigHelper.init();
            RemoteConfigManager.getInstance().fetchRemoteConfig();
            runFor(100);
            assertEquals(3, RemoteConfigHelper.getAdTestType());
            // Keys not set in the console keep their code defaults after the fetch.
            assertEquals(1, RemoteConfigHelper.getIapGuideTestType());
            assertEquals(0.4, RemoteConfigHelper.getAvgUsedPropRatio(), 1e-9);

            FirebaseRemoteConfig.console.put("adv_cnt", "9");
            // fetchConfig picks up a console change made after init, so adv_cnt reads 9.
            RemoteConfigHelper.fetchConfig();
            runFor(100);
            assertEquals(9, RemoteConfigHelper.getAdLimitCount());
        } finally {
            // Clearing the console and fetching again restores the defaults, so later tests in the
            // same run see them.
            FirebaseRemoteConfig.console.clear();
            RemoteConfigManager.getInstance().fetchRemoteConfig();
            runFor(50);
        }
    }

    @Test
    public void syncLogsOnlineOnceInTenMinutesAndReportsReach() throws Exception {
        // Empties the "block" preferences so earlier state cannot change the counts below.
        app.getSharedPreferences("block", 0).edit().clear().commit();
        Robolectric.buildService(SyncService.class, new Intent()).create().startCommand(0, 0);
        runFor(1000);
        // Scheduling is checked to leave job 8888 pending before the job itself is run.
        SyncServiceJbS.schedule(app);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(8888, scheduler.getAllPendingJobs().get(0).getId());
        Robolectric.buildService(SyncServiceJbS.class).create().get().onStartJob(null);
        runFor(1000);
        // The service and then the job run within ten minutes: the primary path is posted once,
        // while the referrer path and reach go with both runs, giving 2 each.
        assertEquals(1, server.requestsTo("/" + PathReporter.PRIMARY_PATH).size());
        assertEquals(2, server.requestsTo("/" + InstallSourceStore.REFERRER_PATH).size());
        assertEquals(2, postsToRootWith("\"reach\""));
    }

    @Test
    public void initAnalyticsStartsTheSdkAndStoresInstallTime() {
        // Zeroing SP_INSTALL_TIME makes initAnalytics store a fresh time, and the null endpoint
        // shows that init itself sets the "234" API path.
        ConsentStore.getInstance(app).putLong("SP_INSTALL_TIME", 0L);
        AppConfig.setApiEndpoint(null, null);
        new AnalyticsInitializer(app).initAnalytics();
        assertTrue(AppInitializer.getInstance(app).isInitialized());
        assertEquals("234", AppConfig.getApiPath());
        long installed = AppUtils.getInstallTime(app);
        assertTrue(installed > 0 && installed <= System.currentTimeMillis());
        // A second init must leave the stored install time unchanged.
        new AnalyticsInitializer(app).initAnalytics();
        assertEquals(installed, AppUtils.getInstallTime(app));
    }
}
