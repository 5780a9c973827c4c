/*
 * Fetches one level's content and caches it. fetchNetwork takes the level from args[0] and sends
 * the stored version id for that level, or "0" when the version is older than a year.
 * parseLevelResponse checks for "data.vid", records the new version and time under per-level keys,
 * saves the data as a Config in CacheStore, and may tell Unity the level was updated. Cached
 * entries come back as Config through loadCachedLevel.
 */
package com.misaza.strategy.tower.service;

import android.content.Context;
import android.text.TextUtils;

import com.misaza.strategy.tower.analytics.AnalyticsHelper;
import com.misaza.strategy.tower.proto.ConfigProto.Config;
import com.misaza.strategy.tower.util.PreferenceUtil;
import com.unity3d.player.UnityPlayer;
import com.yz.common.codec.HashUtil;
import com.yz.common.codec.StringCodec;
import com.yz.net.AppConfig;
import com.yz.net.BaseRequest;
import com.yz.net.RequestBuilder;

import ym.android.cache.CacheEntry;
import ym.android.cache.CacheStore;
import ym.android.json.JsonWrapper;
import ym.android.net.http.HttpResult;
import ym.android.network.http.StringParser;

public class LevelContentQuery extends BaseRequest {
    /**
     * The endpoint path is decoded once, when the class loads.
     */
    public static final String levelContentPath = StringCodec.decode("Y29udC9sZXZjb250", "utf8");
    /**
     * fetchNetwork writes this field and parseLevelResponse reads it, so parsing uses the level
     * from the last fetch on this instance.
     */
    private int levelNumber = 1;

    @Override
    protected Object parseCache(CacheEntry entry, String key, String[] params) {
        return loadCachedLevel(entry, key, params);
    }

    @Override
    protected Object parseResponse(HttpResult response, String key, String[] params) {
        return parseLevelResponse(response, key, params);
    }

    public LevelContentQuery(Context context) {
        super(context, levelContentPath);
    }

    /**
     * Unlike most queries here, the cache path returns a value: the stored Config.
     */
    protected Config loadCachedLevel(CacheEntry entry, String key, String... args) {
        return entry.getAs(Config.class);
    }

    @Override
    protected HttpResult fetchNetwork(String key, String endpoint, String... args) {
        try {
            // A missing or non-numeric args[0] falls back to level 1 for the request. The raw
            // args[0] is still used later as the cache key.
            levelNumber = Integer.parseInt(args[0]);
        } catch (Exception e) {
            levelNumber = 1;
        }
        AnalyticsHelper.sendEvents("NLevelSegment", String.valueOf(levelNumber), "android_query_data");
        RequestBuilder builder = RequestBuilder.createWithUrl(appContext, AppConfig.getFallbackOrDefaultKey());
        builder.setParser(new StringParser());
        builder.addHeader(StringCodec.decode("WC1Qb3dlci1CeQ==", "utf8"), new Object[]{DeviceInfo.buildDeviceInfo(appContext)});
        // Keys are per level. For example, level 3 uses "lvl_version_id3" and "lvl_version_time3".
        String versionKey = "lvl_version_id" + levelNumber;
        String versionId = PreferenceUtil.getString(appContext, versionKey);
        long cachedTime = PreferenceUtil.getLong(appContext, "lvl_version_time" + levelNumber);
        // a version stored more than a year ago is requested afresh
        if (System.currentTimeMillis() - cachedTime > 31536000000L) {
            // "0" is sent in place of the stored version.
            versionId = "0";
        }
        return builder.path(endpoint)
                .addParam("vid", versionId)
                .addParam("lev", levelNumber)
                .build();
    }


    protected Config parseLevelResponse(HttpResult response, String key, String... args) {
        try {
            if (response == null || response.getData() == null) return null;
            String rawText = (String) response.getData();
            if (TextUtils.isEmpty(rawText)) return null;
            String plainText = HashUtil.transform(rawText, -15);
            JsonWrapper json = new JsonWrapper(plainText);
            JsonWrapper dataJson = json.getObject("data");
            // A reply without "data" or "vid" returns before any preference or cache write, so the
            // stored version stays as it was.
            if (dataJson == null) return null;
            String vid = dataJson.getString("vid");
            if (TextUtils.isEmpty(vid)) return null;
            AnalyticsHelper.sendEvents("NLevelSegment", String.valueOf(levelNumber), "android_received_data");
            String versionKey = "lvl_version_id" + levelNumber;
            String timeKey = "lvl_version_time" + levelNumber;
            // Version and time are saved together so the next fetch sends this vid and measures
            // age from now.
            PreferenceUtil.setString(appContext, versionKey, vid);
            PreferenceUtil.setLong(appContext, timeKey, System.currentTimeMillis());

            Config config = new Config();
            String levelText = dataJson.toString();
            config.setText(levelText);
            // Saved under "temp" for 31536000000 ms (one year), keyed by key and the raw args[0],
            // not levelNumber.
            CacheStore.save("temp", 31536000000L, config, key, args[0]);

            // args[1] must exist. If it is missing, the exception comes after the preference and
            // cache writes, and the method returns null even though the data was stored.
            if (args[1].equalsIgnoreCase("1")) {
                // Sent only when args[1] is "1", ignoring case; the message carries the level
                // number as text.
                UnityPlayer.UnitySendMessage("GameMaster(Clone)", "OnLevelInfoUpdate", String.valueOf(levelNumber));
            }
            return config;
        } catch (Exception e) {
            return null;
        }
    }
}
