/*
 * Tests UnityAdBridge against the CONFIG served at the root path. Before each test, clearAds
 * empties the ad caches and stored prices for places 1001 and 1002 so no earlier test's ad is
 * reused, then starts the activity, which fetches the config. The tests cover rewarded load and
 * show, interstitial type 2 answering as place 1002, and the load throttle with its delayed report
 * of a cached ad. Results are read from Unity messages "AdBridge|Event|place" and from server
 * request counts.
 */
package com.misaza.strategy.tower.adbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.misaza.strategy.tower.GameTestBase;
import com.unity3d.player.UnityPlayer;
import com.yz.a.ads.AdCache;
import com.yz.ads.loader.AdPriceCache;
import com.yz.ads.loader.AdWrapper;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;

/** Unity loads, asks about and shows ads through UnityAdBridge. */
public class UnityAdBridgeTest extends GameTestBase {

    /**
     * The ad config as the server sends it (AdConfigRequest reads it, shifted back): place 1001
     * (rewarded, type 1000) bids Audience Network ("request_flow" 1) at the bidding kit's 1.50
     * against AdMob at 1.0, so the bid wins; place 1002 (interstitial) lets AdMob at 2.0 win.
     */
    public static final String CONFIG = "{\"expired\":0,\"config\":["
            + "{\"mode\":0,\"place\":1001,\"adType\":1000,\"testType\":0,\"enable\":1,\"fbCacheFlag\":0,"
            + "\"topFlon\":2,\"bottomFlon\":1,\"extras\":{\"count\":3,\"gameTestType\":0,\"adinstrsp\":1},\"info\":["
            + "{\"network\":\"fb\",\"key\":\"123_456\",\"key_style\":0,\"ad_type\":5,\"value\":1.2,\"enable\":1,"
            + "\"isHigh\":0,\"isForceLoad\":0,\"request_flow\":1},"
            + "{\"network\":\"am\",\"key\":\"am-rv\",\"key_style\":0,\"ad_type\":5,\"value\":1.0,\"enable\":1,"
            + "\"isHigh\":1,\"isForceLoad\":0,\"request_flow\":0}]},"
            + "{\"mode\":0,\"place\":1002,\"adType\":1,\"testType\":0,\"enable\":1,\"fbCacheFlag\":0,"
            + "\"topFlon\":2,\"bottomFlon\":1,\"info\":["
            + "{\"network\":\"fb\",\"key\":\"123_789\",\"key_style\":0,\"ad_type\":1,\"value\":1.2,\"enable\":1,"
            + "\"isHigh\":0,\"isForceLoad\":0,\"request_flow\":1},"
            + "{\"network\":\"am\",\"key\":\"am-int\",\"key_style\":0,\"ad_type\":0,\"value\":2.0,\"enable\":1,"
            + "\"isHigh\":0,\"isForceLoad\":0,\"request_flow\":0}]}]}";

    @Before
    public void clearAds() throws Exception {
        AdWrapper.adCache.clear();
        for (int place : new int[]{1001, 1002}) {
            // A price of -1 clears the stored price for each place.
            AdPriceCache.putPrice(place, -1);
            // Options are removed one at a time until getOption returns null, so a place holding
            // several cached ads ends up empty.
            while (AdCache.getInstance().getOption(place) != null) {
                AdCache.getInstance().remove(place, AdCache.getInstance().getOption(place));
            }
        }
        // Saved as "index" so requests to "/" receive the config; this must happen before
        // startActivity, which loads it.
        serve("index", CONFIG);
        startActivity();
    }

    private static void clearMessages() {
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
    }

    @Test
    public void rewardedLoadsThenShowsRewardAndClose() throws Exception {
        assertFalse(UnityAdBridge.isAdLoaded(1001));
        UnityAdBridge.loadAd(1001);
        // 1500 ms gives the bid and the waterfall time to finish before the loaded state is
        // checked.
        runFor(1500);
        assertTrue(unityGot("AdBridge|OnAdLoaded|1001"));
        assertTrue(UnityAdBridge.isAdLoaded(1001));
        assertTrue(UnityAdBridge.isAdLoadedWhenShow(1001));
        // For 1001 the bid's 1.50 beats AdMob's 1.0, so showing does not wait for a better ad.
        assertTrue(UnityAdBridge.isLoadAdOnVideoClose(1001));
        assertFalse(UnityAdBridge.isShowLoading(1001));

        UnityAdBridge.showAd(1001);
        runFor(300);
        assertTrue(unityGot("AdBridge|OnAdRewarded|1001"));
        assertTrue(unityGot("AdBridge|OnAdClosed|1001"));
    }

    @Test
    public void interstitialTypeTwoIsUnit1002AndCloses() throws Exception {
        // Showing before any load must send no close for 1002, which shows that type 2 is reported
        // as place 1002 only once an ad exists.
        UnityAdBridge.showAd(2);
        runFor(200);
        assertFalse(unityGot("AdBridge|OnAdClosed|1002"));

        UnityAdBridge.loadAd(2);
        runFor(1500);
        assertTrue(UnityAdBridge.isAdLoaded(2));
        // AdMob's 2.0 beats the bid, so a better ad than the bid's waits.
        assertTrue(UnityAdBridge.isShowLoading(2));

        UnityAdBridge.showAd(2);
        runFor(300);
        assertTrue(unityGot("AdBridge|OnAdClosed|1002"));
        // Showing uses up the ad, so nothing stays loaded until the next load.
        assertFalse(UnityAdBridge.isAdLoaded(2));
    }

    @Test
    public void loadsAreThrottledFor30sAndACachedAdIsReportedAfter3s() throws Exception {
        UnityAdBridge.loadAd(1001);
        UnityAdBridge.loadAd(2);
        runFor(1500);
        // Baseline count after the first loads; repeat loads inside the throttle window must add
        // no requests.
        int requests = server.requestsTo("/").size();
        clearMessages();

        UnityAdBridge.loadAd(1001);
        UnityAdBridge.loadAd(2);
        // 500 ms is shorter than the 3 s delay, so the cached-ad report must not have arrived yet.
        runFor(500);
        assertEquals(requests, server.requestsTo("/").size());
        assertFalse(unityGot("AdBridge|OnAdLoaded|1001"));
        // idleFor moves the main looper's clock on by 3 s without real waiting, which fires the
        // delayed report for the cached 1001 ad but none for 1002.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(unityGot("AdBridge|OnAdLoaded|1001"));
        assertFalse(unityGot("AdBridge|OnAdLoaded|1002"));

        // Clearing the load time stored under "last_ad_load_time" ends the throttle window, so the
        // next load reaches the server again.
        AdController.resetLoadTime("last_ad_load_time");
        UnityAdBridge.loadAd(1001);
        runFor(1000);
        assertTrue(server.requestsTo("/").size() > requests);
    }
}
