/*
 * Tests the rules behind loading and showing ads: parsing the ad config, splitting entries into
 * request-flow buckets, ordering options, picking candidates around a price floor, where bid
 * prices are cached, load timeouts, cached-ad expiry, logging and Audience Network startup.
 * AdWrapper.adCache and AdPriceCache are static and shared, so each test clears or resets the
 * entries it reads before starting. Private members such as selectCandidates and timeoutTask are
 * reached by reflection.
 */
package com.yz.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.misaza.strategy.tower.GameTestBase;
import com.misaza.strategy.tower.ads.AdLogUtils;
import com.yz.a.ads.loader.AdErrorFilter;
import com.yz.a.ads.types.AdOption;
import com.yz.ads.config.AdConfigRequest;
import com.yz.ads.config.DataUploadRequest;
import com.yz.ads.loader.AdListener;
import com.yz.ads.loader.AdLoaderManager;
import com.yz.ads.loader.AdPriceCache;
import com.yz.ads.loader.AdWrapper;
import com.yz.ads.loader.CachedAd;
import com.yz.ads.loader.InterstitialAdWrapper;
import com.yz.ads.loader.RewardedAdWrapper;
import com.yz.ads.loader2.AdBuckets;
import com.yz.ads.loader2.AdLoader;
import com.yz.model.AdConfigModel.AdConfigResponse;
import com.yz.model.AdGroupModel.AdGroup;
import com.yz.model.AdRequestModel.AdRequestConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/** The rules that loading and showing ads rest on. */
public class AdRulesTest extends GameTestBase {

    /**
     * Builds one ad entry; the key is "k" plus the value, so entries with different values have
     * different keys.
     */
    private static String entry(String network, float value, int enable, int flow, int forceLoad) {
        return "{\"network\":\"" + network + "\",\"key\":\"k" + value + "\",\"key_style\":0,\"ad_type\":0,\"value\":" + value
                + ",\"enable\":" + enable + ",\"isHigh\":0,\"isForceLoad\":" + forceLoad + ",\"request_flow\":" + flow + "}";
    }

    @Test
    public void configDropsDisabledEntriesAndSkipsABadGroupThenBucketsSplitByFlow() throws Exception {
        // The leading 7 is not a group object and must be skipped; one of the six entries has
        // enable 0.
        serve("index", "{\"expired\":0,\"config\":[7,{\"place\":1001,\"adType\":5,\"enable\":1,\"info\":["
                + entry("am", 1f, 1, 0, 0) + "," + entry("am", 3f, 1, 0, 0) + "," + entry("am", 9f, 0, 0, 0) + ","
                + entry("fb", 2f, 1, 1, 0) + "," + entry("fb", 4f, 1, 1, 0) + "," + entry("am", 0.5f, 1, 2, 1) + "]}]}");
        Application app = RuntimeEnvironment.getApplication();

        AdConfigResponse config = new AdConfigRequest(app).execute();
        assertEquals(1, config.getGroupsCount());
        AdGroup group = config.getGroupsList().get(0);
        // Five ads remain once the disabled 9f entry is dropped.
        assertEquals(5, group.getAdsCount());
        // The entry says ad_type 0, yet the ad reports 5, the group's adType.
        assertEquals(5, group.getAdsList().get(0).getAdType());

        AdBuckets buckets = new AdBuckets(app, 1001);
        buckets.fetch(new Handler(Looper.getMainLooper()), null);
        runFor(1000);
        // Flow 0 entries come out highest value first; of the flow-1 entries only 4 remains; the
        // flow-2 entry with force load set goes to flagged.
        assertEquals(Arrays.asList(3f, 1f), values(buckets.highPriority));
        assertEquals(Arrays.asList(4f), values(buckets.lowPriority));
        assertEquals(Arrays.asList(0.5f), values(buckets.flagged));
    }

    private static List<Float> values(List<AdRequestConfig> configs) {
        List<Float> values = new ArrayList<Float>();
        for (AdRequestConfig c : configs) {
            values.add(c.getValue());
        }
        return values;
    }

    @Test
    public void optionsOrderPreferredFirstThenHigherPrice() {
        // The preferred flag beats price: the 0.1 preferred option sorts first, then the rest by
        // price from highest to lowest.
        AdOption cheapPreferred = new AdOption(null, "a", true, 0.1f, 0, 0);
        AdOption dear = new AdOption(null, "b", false, 5f, 0, 0);
        AdOption middle = new AdOption(null, "c", false, 2f, 0, 0);
        List<AdOption> options = new ArrayList<AdOption>(Arrays.asList(middle, dear, cheapPreferred));
        Collections.sort(options);
        assertEquals(Arrays.asList(cheapPreferred, dear, middle), options);
    }

    @Test
    public void candidatesAreTheScoresAroundTheFloor() throws Exception {
        List<AdRequestConfig> configs = new ArrayList<AdRequestConfig>();
        for (float v : new float[]{1, 2, 3, 5, 8}) {
            AdRequestConfig c = new AdRequestConfig();
            c.setValue(v);
            configs.add(c);
        }
        Method select = AdLoader.class.getDeclaredMethod("selectCandidates", List.class, double.class, int.class, int.class);
        select.setAccessible(true);
        AdLoader loader = new AdLoader(null, 1001);
        // From 1, 2, 3, 5 and 8 with floor 3.0, the two values above it (5, 8) and the nearest one
        // below (2) are chosen; 3 is neither above nor below. With floor 4.0 the one below is 3.
        assertEquals(new HashSet<Float>(Arrays.asList(5f, 8f, 2f)), new HashSet<Float>(values((List) select.invoke(loader, configs, 3.0, 2, 1))));
        assertEquals(new HashSet<Float>(Arrays.asList(5f, 8f, 3f)), new HashSet<Float>(values((List) select.invoke(loader, configs, 4.0, 2, 1))));
    }

    @Test
    public void bidPriceKeyIs1001OnlyForRewardedRecoverablePlaces() throws Exception {
        assertFalse(AdErrorFilter.isRecoverable(1002));
        assertFalse(AdErrorFilter.isRecoverable(1003));
        assertTrue(AdErrorFilter.isRecoverable(0));
        Application app = RuntimeEnvironment.getApplication();
        for (int place : new int[]{1001, 1003, 1005}) {
            // Resets the three price slots so each check below sees only this test's writes.
            AdPriceCache.putPrice(place, -1);
        }
        // A rewarded bid at 1005 stores its price under 1001 and leaves 1005 at -1.
        new RewardedAdWrapper(app, true, 1005, "1", "1_5").requestBid(Executors.newSingleThreadScheduledExecutor());
        runFor(500);
        assertEquals(1.5, AdPriceCache.getPrice(1001), 0.001);
        assertEquals(-1, AdPriceCache.getPrice(1005), 0.001);

        // A rewarded bid at 1003, which isRecoverable rejects, and an interstitial at 1005 both
        // keep their own place as the key.
        new RewardedAdWrapper(app, true, 1003, "1", "1_3").requestBid(Executors.newSingleThreadScheduledExecutor());
        new InterstitialAdWrapper(app, 1005, "1", "1_5").requestBid(Executors.newSingleThreadScheduledExecutor());
        runFor(500);
        assertEquals(1.5, AdPriceCache.getPrice(1003), 0.001);
        assertEquals(1.5, AdPriceCache.getPrice(1005), 0.001);
    }

    /** Place 1004 (sharing 1001's caches) whose group has only a bid, no waterfall. */
    private AdLoader loadBidOnlyPlace() throws Exception {
        // One fb bid entry with request flow 1 and no other entry, so the group has no waterfall
        // to fall back on.
        serve("index", "{\"expired\":0,\"config\":[{\"place\":1004,\"adType\":1000,\"enable\":1,\"info\":["
                + "{\"network\":\"fb\",\"key\":\"123_456\",\"ad_type\":5,\"value\":1.2,\"enable\":1,\"request_flow\":1}]}]}");
        // Clears the shared caches so a cached ad or price can only come from this load.
        AdWrapper.adCache.clear();
        AdPriceCache.putPrice(1001, -1);
        AdLoader loader = new AdLoader(startActivity(), 1004);
        loader.load();
        return loader;
    }

    @Test
    public void aPlaceBidsItsOwnGroupAndAWinningBidWithNoWaterfallIsShown() throws Exception {
        AdLoader loader = loadBidOnlyPlace();
        runFor(1500);
        assertNotNull(AdWrapper.getCached(1001));
        // A shown winning bid must also cancel the pending timeout task.
        assertFalse(loader.handler.hasCallbacks((Runnable) ReflectionHelpers.getField(loader, "timeoutTask")));
    }

    @Test
    public void aBidAnsweringAfterTheTimeoutIsNotShown() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        try {
            loadBidOnlyPlace();
            // This task blocks the executor until the latch opens, holding up the bid answer.
            AdLoader.executor.execute(new Runnable() {
                public void run() {
                    try {
                        release.await();
                    } catch (InterruptedException ignored) {
                    }
                }
            });
            runFor(1000);
            // Moves the main looper 16 seconds ahead so the load timeout fires before the bid
            // answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        } finally {
            // Opening the latch in finally frees the parked executor thread even if something
            // above throws.
            release.countDown();
        }
        runFor(1000);
        // The late bid still records its price, but no ad is cached for it.
        assertEquals(1.5, AdPriceCache.getPrice(1001), 0.001);
        assertNull(AdWrapper.getCached(1001));
    }

    @Test
    public void aNonRewardedSessionBidsOnce() throws Exception {
        final int[] heard = new int[1];
        AdListener listener = new AdListener() {
            public void onBidReady() { heard[0]++; }
            public void onBidFailed() { }
            public void onAdReady() { }
            public void onAdClicked() { }
            public void onRewardCompleted() { }
            public void onAdClosed() { }
            public void onAdError() { }
        };
        List<AdRequestConfig> configs = new ArrayList<AdRequestConfig>();
        // Two bid configs, yet the non-rewarded session must report onBidReady only once.
        for (String key : new String[]{"1_7", "2_7"}) {
            AdRequestConfig c = new AdRequestConfig();
            c.setNetwork("fb");
            c.setKey(key);
            c.setAdType(1);
            configs.add(c);
        }
        AdWrapper.adCache.clear();
        AdLoaderManager session = new AdLoaderManager(startActivity(), AdLoader.executor, false, 1007, configs);
        session.setListener(listener);
        session.loadBids();
        runFor(500);
        assertEquals(1, heard[0]);
    }

    @Test
    public void cachedAdExpiresAfter50Minutes() {
        CachedAd cached = new CachedAd(null);
        AdWrapper.adCache.put(77, cached);
        // Moves the ad back to one second short of 3,000,000 ms (50 minutes), where it is still
        // returned; one more second makes it expired and getCached then gives null.
        cached.timestamp -= 3000000L - 1000;
        assertSame(cached, AdWrapper.getCached(77));
        cached.timestamp -= 1000;
        assertTrue(cached.isExpired());
        assertNull(AdWrapper.getCached(77));
    }

    @Test
    public void adLogsReachTheLogServer() throws Exception {
        AdLogUtils.onImpression("shop", 3, 1);
        AdLogUtils.sendImpressionLog("shop", "am-rv", 1);
        runFor(1500);
        // One impression must give exactly one log request and one data-upload request.
        assertEquals(1, server.requestsTo("/log/foobar").size());
        assertEquals(1, server.requestsTo("/" + DataUploadRequest.requestKey).size());
    }

    @Test
    public void audienceNetworkIsInitialisedOnce() throws Exception {
        FacebookAdsInitializer.init(RuntimeEnvironment.getApplication());
        runFor(100);
        // A single log line under this tag after init is the sign of one initialisation.
        assertEquals(1, ShadowLog.getLogsForTag("FBAudienceNetwork").size());
    }
}
