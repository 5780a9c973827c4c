/*
 * Fetches level content for the game through LevelContentQuery and answers two level flags from
 * stored settings. Network requests run in BaseAsyncTask background work, and their results are
 * not handed back to the caller. getLevelData later reads that query's cache synchronously by
 * level id. isReplaceLevel reads the activity's config JSON, and isTestLevel reads a stored
 * version string.
 */
package com.misaza.strategy.tower.adbridge;

import android.content.Context;
import android.text.TextUtils;

import com.misaza.strategy.tower.MyApplication;
import com.misaza.strategy.tower.UnityPlayerActivity;
import com.misaza.strategy.tower.proto.ConfigProto;
import com.misaza.strategy.tower.service.LevelContentQuery;
import com.misaza.strategy.tower.util.PreferenceUtil;
import com.yz.common.info.BaseAsyncTask;

import org.json.JSONObject;

public class LevelBridge {
    public static void reqLevelCf() {
        int levelId = MyApplication.instance.getPlayerPrefs()
                .getInt("notif_cur_level", 0);
        // 以200关为一段，取当前关卡所在段的第一关
        int start = levelId / 200 * 200 + 1;
        new BaseAsyncTask<Void, Void, ConfigProto.Config>() {
            @Override
            protected ConfigProto.Config doInBackground(Void... params) {
                // Runs on the background thread, and the query gets only the segment start as its
                // parameter.
                return (ConfigProto.Config) new LevelContentQuery(LevelBridge.getContext()).execute(String
                        .valueOf(start));
            }

            @Override
            protected void onPostExecute(ConfigProto.Config result) {
                super.onPostExecute(result);
            }
        }.execute();
    }

    public static void requestLevelData(final int start, final int end) {
        new BaseAsyncTask<Void, Void, ConfigProto.Config>() {
            @Override
            protected ConfigProto.Config doInBackground(Void... params) {
                // Start and end are both passed as strings; the config this produces is not
                // returned to the caller of requestLevelData.
                return (ConfigProto.Config) new LevelContentQuery(LevelBridge.getContext()).execute(
                        String.valueOf(start), String.valueOf(end));
            }
        }.execute();
    }

    public static String getLevelInfo(int cacheLevel, int levelId,
                                      int levelType) {
        // Returns the empty string for every argument.
        return "";
    }

    public static String getLevelData(int levelId) {
        // Reads only from the query's cache with no network call; a miss gives the empty string.
        ConfigProto.Config cf = (ConfigProto.Config) new LevelContentQuery(getContext())
                .fromCache(String.valueOf(levelId));
        if (cf != null)
            return cf.getText();
        return "";
    }

    public static boolean isTestLevel() {
        String val = PreferenceUtil.getString(getContext(),
                "lvl_version_id");
        if (TextUtils.isEmpty(val)) return false;
        // Any 't' or 'T' in the stored value marks a test level, e.g. "1.2t" gives true and "12"
        // gives false; an empty or missing value gives false.
        if (val.toLowerCase().contains("t")) return true;
        return false;
    }

    public static boolean isReplaceLevel(int levelId) {
        // level_replace 的四个字段：
        // enable 0禁用   >0 启用
        // interval 间隔
        // remainder 余数
        // start_level 起始
        try {
            String jsonStr = UnityPlayerActivity.sPlayerActivity.mConfigString;
            //解析json
            JSONObject cfObj = new JSONObject(jsonStr);
            JSONObject levelReplaceObj = cfObj.optJSONObject("level_replace");
            if (levelReplaceObj == null) return false;
            int enable = levelReplaceObj.optInt("enable");
            int startLevel = levelReplaceObj.optInt("start_level", 0);
            int interval = levelReplaceObj.optInt("interval", 0);
            int remainder = levelReplaceObj.optInt("remainder", 0);
            // The interval > 0 test also keeps the modulo from dividing by zero. Example: with
            // start_level 10, interval 5 and remainder 2, level 12 gives true, 15 gives false
            // (remainder 0), and 7 gives false (below the start).
            return enable > 0 && interval > 0
                    && levelId >= startLevel && (levelId % interval == remainder);
        } catch (Exception e) {
            // A null activity, a null or malformed config string, or any other exception all give
            // false.
            return false;
        }
    }

    private static Context getContext() {
        return MyApplication.instance.getApplicationContext();
    }
}
