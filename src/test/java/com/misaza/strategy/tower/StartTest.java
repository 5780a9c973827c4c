package com.misaza.strategy.tower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.unity3d.player.UnityPlayer;
import com.yz.base.AppInitializer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ym.android.pay.unityInterface.IabCarrier;

public class StartTest extends GameTestBase {

    @Test
    public void startSetsTheGameGoingAndFollowsResumeAndPause() throws Exception {
        assertTrue(AppInitializer.getInstance(MyApplication.instance).isInitialized());

        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity activity = controller.get();
        assertSame(activity, UnityPlayerActivity.sPlayerActivity);
        assertEquals("Tower Strategy", activity.getString(R.string.app_name));
        assertTrue(UnityPlayerActivity.mIsRunning);

        // billing is connected: a price lookup reaches the store and answers Unity
        BillingClient.addProduct("start_gold", "inapp", "$1.99", 1990000);
        IabCarrier.getSkuPrice("start_gold");
        runFor(200);
        assertTrue(UnityPlayer.messages.contains("YmPay(Clone)|RefreshPriceText|start_gold@$1.99"));

        controller.pause();
        assertFalse(UnityPlayerActivity.mIsRunning);
        controller.resume();
        assertTrue(UnityPlayerActivity.mIsRunning);
        controller.pause().stop().destroy();
        assertFalse(UnityPlayerActivity.mIsRunning);
    }
}
