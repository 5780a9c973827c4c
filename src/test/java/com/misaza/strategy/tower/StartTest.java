/*
 * One end-to-end run of start-up. It checks that the application is initialised and has scheduled
 * job 8888, then builds the activity and drives the billing price lookup, the stored deferred
 * link, the login posts, a sync job run and the install-referrer broadcast against the test
 * server. It ends by checking that mIsRunning follows pause, resume and destroy.
 */
package com.misaza.strategy.tower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.billingclient.api.BillingClient;
import com.facebook.applinks.AppLinkData;
import com.misaza.strategy.tower.analytics.PathReporter;
import com.misaza.strategy.tower.service.SyncServiceJbS;
import com.unity3d.player.UnityPlayer;
import com.yz.base.AppInitializer;
import com.yz.common.attribution.AdwConversion;
import com.yz.common.info.ConsentStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ym.android.pay.unityInterface.IabCarrier;

public class StartTest extends GameTestBase {

    /** The host hands a deferred app link to the Facebook stand-in before the application starts. */
    @BeforeClass
    public static void handInDeferredLink() {
        // The payload check below looks for this same URI with its slashes JSON-escaped as \/.
        AppLinkData.deferredLink = Uri.parse("tower://promo/start");
    }

    @Test
    public void startSetsTheGameGoingAndFollowsResumeAndPause() throws Exception {
        MyApplication app = MyApplication.instance;
        assertTrue(AppInitializer.getInstance(app).isInitialized());
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(8888, scheduler.getAllPendingJobs().get(0).getId());

        // A controller is kept, rather than using startActivity, so the test can later pause,
        // resume and destroy the activity.
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity activity = controller.get();
        assertSame(activity, UnityPlayerActivity.sPlayerActivity);
        assertEquals("Tower Strategy", activity.getString(R.string.app_name));
        assertTrue(UnityPlayerActivity.mIsRunning);

        // billing is connected: a price lookup reaches the store and answers Unity
        BillingClient.addProduct("start_gold", "inapp", "$1.99", 1990000);
        // The lookup answers asynchronously, hence runFor before looking for Unity's
        // "object|method|sku@price" message.
        IabCarrier.getSkuPrice("start_gold");
        runFor(200);
        assertTrue(UnityPlayer.messages.contains("YmPay(Clone)|RefreshPriceText|start_gold@$1.99"));

        // the deferred link is stored; the login analytics and the login stat are sent
        assertTrue(ConsentStore.getInstance(app).getPayload().contains("tower:\\/\\/promo\\/start"));
        // The quotes make only JSON string values "login" count, not words that merely contain
        // login.
        assertEquals(1, postsToRootWith("\"login\""));
        assertEquals(1, server.requestsTo("/" + PathReporter.SECONDARY_PATH).size());

        // the sync job, run, posts the online log and reach
        int reach = postsToRootWith("\"reach\"");
        Robolectric.buildService(SyncServiceJbS.class).create().get().onStartJob(null);
        runFor(500);
        assertEquals(1, server.requestsTo("/" + PathReporter.PRIMARY_PATH).size());
        assertEquals(reach + 1, postsToRootWith("\"reach\""));

        // the store's install-referrer broadcast reaches ADWReceiver, which asks for attribution
        AdwConversion.setChecked(app, false);
        ConsentStore.getInstance(app).putInt("adw_request_times", 0);
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
        runFor(500);
        // The attribution post is recognised by the advertisingid text in its body.
        assertEquals(1, postsToRootWith("advertisingid"));

        controller.pause();
        assertFalse(UnityPlayerActivity.mIsRunning);
        controller.resume();
        assertTrue(UnityPlayerActivity.mIsRunning);
        // The chain follows lifecycle order, and mIsRunning must stay false through stop and
        // destroy.
        controller.pause().stop().destroy();
        assertFalse(UnityPlayerActivity.mIsRunning);
    }
}
