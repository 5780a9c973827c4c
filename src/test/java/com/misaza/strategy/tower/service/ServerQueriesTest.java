/*
 * Tests the server queries for level data, the test-group config and other server values, each run
 * against a canned answer set with serve. They check the request bodies, what is written to
 * preferences or the cache, and the messages sent to Unity as seen through unityGot. Queries
 * called directly through execute return their parsed result, or null, on the spot. Work started
 * through the bridges or task classes runs asynchronously and needs runFor before its effects can
 * be checked.
 */
package com.misaza.strategy.tower.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.misaza.strategy.tower.GameTestBase;
import com.misaza.strategy.tower.MyApplication;
import com.misaza.strategy.tower.adbridge.LevelBridge;
import com.misaza.strategy.tower.proto.PayloadProto.Payload;
import com.misaza.strategy.tower.task.LongResultTask;
import com.misaza.strategy.tower.task.QueryConfigTask;
import com.misaza.strategy.tower.task.ServiceCallbackTask;
import com.misaza.strategy.tower.task.ServiceLoadTask;
import com.misaza.strategy.tower.unityInterface.TestingConfig;
import com.misaza.strategy.tower.util.PreferenceUtil;

import org.junit.Test;

import ym.android.cache.CacheStore;
import ym.android.json.JsonWrapper;

public class ServerQueriesTest extends GameTestBase {

    private final Context ctx = MyApplication.instance;

    @Test
    public void levelSegmentIsFetchedCachedAndReadBack() throws Exception {
        serve(LevelContentQuery.levelContentPath, "{\"data\":{\"vid\":\"v7\",\"map\":\"m1\"}}");
        // With the stored level at 450, the request asks for level 401 with version "0", since no
        // version is stored for 401 yet.
        MyApplication.instance.getPlayerPrefs().edit().putInt("notif_cur_level", 450).commit();
        LevelBridge.reqLevelCf();
        LevelBridge.requestLevelData(5, 1);
        runFor(1500);
        assertTrue(server.requests.toString().contains("{\"vid\":\"0\",\"lev\":401}"));
        assertEquals("v7", PreferenceUtil.getString(ctx, "lvl_version_id401"));
        // The answer is stored under 401; level 601 stays empty because nothing was fetched for
        // it.
        assertEquals("{\"vid\":\"v7\",\"map\":\"m1\"}", LevelBridge.getLevelData(401));
        assertEquals("", LevelBridge.getLevelData(601));
        // Unity is told with the first argument given to requestLevelData.
        assertTrue(unityGot("GameMaster(Clone)|OnLevelInfoUpdate|5"));
    }

    @Test
    public void levelAnswerWithoutVidLeavesStoredVersion() throws Exception {
        serve(LevelContentQuery.levelContentPath, "{\"data\":{\"map\":\"m2\"}}");
        // A stored version with a fresh timestamp is sent as vid, and an answer without vid must
        // neither replace it nor store any level data.
        PreferenceUtil.setString(ctx, "lvl_version_id7", "old");
        PreferenceUtil.setLong(ctx, "lvl_version_time7", System.currentTimeMillis());
        // With no vid in the answer, execute returns null.
        assertNull(new LevelContentQuery(ctx).execute("7", "1"));
        assertTrue(server.requestsTo("/" + LevelContentQuery.levelContentPath).get(0).body.contains("\"vid\":\"old\""));
        assertEquals("old", PreferenceUtil.getString(ctx, "lvl_version_id7"));
        assertEquals("", LevelBridge.getLevelData(7));
    }

    @Test
    public void replaceRuleComesFromConfigString() {
        // The activity's config string is the source of the rule: start level 10, interval 5,
        // remainder 2.
        startActivity().mConfigString =
                "{\"level_replace\":{\"enable\":1,\"start_level\":10,\"interval\":5,\"remainder\":2}}";
        // 12 and 17 both leave 2 when divided by 5 and are at least 10; 7 is below the start level
        // and 13 leaves 3.
        assertTrue(LevelBridge.isReplaceLevel(12));
        assertTrue(LevelBridge.isReplaceLevel(17));
        assertFalse(LevelBridge.isReplaceLevel(7));
        assertFalse(LevelBridge.isReplaceLevel(13));
    }

    @Test
    public void testingConfigIsStoredAndSentToUnity() throws Exception {
        // expired is 3600 seconds, which sets the age at which getConfig asks the server again.
        serve("config/query", "{\"result\":1,\"expired\":3600,\"group\":\"B\",\"config\":{\"k\":1}}");
        TestingConfig.queryConfig(true);
        runFor(1500);
        assertTrue(server.requestsTo("/config/query").get(0).body.contains("\"inst\""));
        assertEquals("{\"k\":1}", TestingConfig.getConfig());
        assertEquals("B", TestingConfig.getTestGroup());
        assertEquals("{\"k\":1}", QueryConfigTask.getConfig());
        // The config object is passed to Unity as the argument of OnUserGroupUpdate.
        assertTrue(unityGot("BridgeChecker(Clone)|OnUserGroupUpdate|{\"k\":1}"));

        // 3601 seconds old is just past the 3600-second expiry, so getConfig starts a second
        // request.
        PreferenceUtil.setLong(ctx, QueryConfigTask.KEY_LAST_TEST_CONFIG_UPDATE_TIME, System.currentTimeMillis() - 3601000L);
        QueryConfigTask.getConfig();
        runFor(1000);
        assertEquals(2, server.requestsTo("/config/query").size());
    }

    @Test
    public void serverValuesAreDecodedAndStored() throws Exception {
        serve("index", "{\"ts\":1234}");
        serve("cfg/foo", "{\"expired\":60,\"config\":{\"hill\":3}}");
        serve("cfg/tve", "{\"expired\":5,\"config\":{\"rv\":2}}");
        serve("cdkey/verify", "{\"ok\":1}");
        serve("cont/ulct", "{\"unlock\":2}");
        serve("config/fixed/query", "{\"fix\":3}");
        serve(TempConfigQuery.configPath, "{\"tips\":\"new\"}");
        final long[] time = {0};
        // The task reports the ts value served under "index".
        new LongResultTask(ctx, result -> time[0] = result).execute();
        new ServiceLoadTask(ctx, true).execute();
        new ServiceCallbackTask(ctx, null).execute();
        runFor(1500);
        assertEquals(1234, time[0]);
        assertEquals(3, PreferenceUtil.getInt(ctx, "key_hill", 0));
        // The hill answer's expired of 60 is stored as 60000, milliseconds, while the rv answer's
        // 5 is stored as is.
        assertEquals(60000, PreferenceUtil.getLong(ctx, "expire_time"));
        assertEquals("{\"rv\":2}", PreferenceUtil.getString(ctx, "key_rv_cfg"));
        assertEquals(5, PreferenceUtil.getLong(ctx, "rv_expire_time"));

        // These queries run synchronously and return the parsed answer as a JsonWrapper.
        assertEquals(1, ((JsonWrapper) new CdKeyVerifyQuery(ctx).execute("K1")).getInt("ok"));
        assertTrue(server.requestsTo("/cdkey/verify").get(0).body.contains("\"cdkey\":\"K1\""));
        assertEquals(2, ((JsonWrapper) new ContentUnlockQuery(ctx).execute()).getInt("unlock"));
        assertEquals(3, ((JsonWrapper) new FixedConfigQuery(ctx).execute("4", "1", "0")).getInt("fix"));

        // an expired cached copy is revalidated and replaced by the server's answer
        CacheStore.save("temp", -1, new Payload().setText("old"), TempConfigQuery.configPath, "");
        // The cached copy is saved with -1, so it is stale and the query must go to the server.
        TempConfigQuery temp = new TempConfigQuery(ctx);
        assertEquals("{\"tips\":\"new\"}", ((Payload) temp.execute()).getText());
        // fromCache now gives the new answer, so the stale copy was overwritten.
        assertEquals("{\"tips\":\"new\"}", ((Payload) temp.fromCache()).getText());
    }

    @Test
    public void hillConfigSendsNothingUntilExpired() throws Exception {
        serve("cfg/foo", "{\"expired\":60,\"config\":{\"hill\":9}}");
        // With the last fetch now and an expiry of an hour, execute returns null and sends no
        // request at all.
        PreferenceUtil.setLong(ctx, "last_time", System.currentTimeMillis());
        PreferenceUtil.setLong(ctx, "expire_time", 3600000L);
        assertNull(new HillConfigQuery(ctx, false).execute());
        assertTrue(server.requestsTo("/cfg/foo").isEmpty());
        // Expiry 0 makes the next query fetch and return the served config.
        PreferenceUtil.setLong(ctx, "expire_time", 0L);
        assertEquals(9, ((JsonWrapper) new HillConfigQuery(ctx, false).execute()).getObject("config").getInt("hill"));
    }

    @Test
    public void malformedOrMissingAnswersGiveNull() throws Exception {
        serve("cdkey/verify", "not json");
        serve("index", "garbage");
        assertNull(new CdKeyVerifyQuery(ctx).execute("K2"));
        assertNull(new ContentUnlockQuery(ctx).execute());
        // A failed server time query yields -1 and not null.
        assertEquals(Long.valueOf(-1L), new ServerTimeQuery(ctx).execute());
    }
}
