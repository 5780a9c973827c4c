/*
 * Holds preference keys, default probabilities and static helpers that persist notification state
 * through PreferenceUtil, using the application instance as context. Each helper returns early, or
 * returns an empty string or 0, when MyApplication.instance is null. Home box data is stored as
 * one '@'-joined string. Recording a shown notification stores a wall-clock timestamp and can zero
 * a per-notification counter.
 */
package com.misaza.strategy.tower.notification;

import android.text.TextUtils;

import com.misaza.strategy.tower.MyApplication;
import com.misaza.strategy.tower.util.PreferenceUtil;

import java.util.Random;

public class NotificationUtil {
    public static int TARGET_LEVEL = 30;

    /**
     * These keys are non-final statics, so any class can reassign them at runtime.
     */
    public static String PREF_KEY_MISSION_ID = "cur_ms_id";
    public static String PREF_KEY_MISSION_GOALS = "cur_ms_goal";
    public static String PREF_KEY_MISSION_PROGRESS = "cur_ms_progress";

    public static String PREF_KEY_MISSION_ENABLE = "ms_enable";
    public static String PREF_KEY_COINS = "coin";
    public static String PREF_KEY_NOTIFICATION_LAST_SHOW_TIME = "nt_last_show_time";

    public static String PREF_KEY_NT_DAILY_CHALLENGE_PROBABILITY = "nt_dlcg_pbl";
    public static String PREF_KEY_NT_HINT_PROBABILITY = "nt_hint_pbl";
    public static String PREF_KEY_NT_CHEST_PROBABILITY = "nt_chest_pbl";

    public static String PREF_KEY_NT_WAKEUP_PROBABILITY = "nt_wp_pbl";
    public static String PREF_KEY_CHEST_FLAG = "chest_flag";
    public static String PREF_KEY_BATTLEPASS_FLAG = "battlepass_flag";
    public static String PREF_KEY_LOGIN_NOTIFY_COUNT = "login_notify_count";
    public static String KEY_NOTIF_CHALLENGE_ENABLE_LEVEL = "ntf_dl_lvl";

    public static String PREF_KEY_HOME_BOX = "home_box_info";
    public static String PREF_KEY_BATTLEPASS_NEW_TIRE = "battlepass_new_tire";


    /**
     * Values that resetNotificationShowProbility writes under the daily challenge and wakeup
     * probability keys.
     */
    public static int NT_DAILY_CHALLENGE_PROBABILITY = 50;
    public static int NT_WAKEUP_PROBABILITY = 50;


    public static void RecordHomeBoxInfo(int stage ,int id, int delaminute, int initialcoin, int incrementcoin) {
        if (MyApplication.instance == null) {
            return;
        }
        // Joined in the order stage, id, delaminute, initialcoin, incrementcoin. For example, 3,
        // 7, 60, 100, 20 becomes "3@7@60@100@20", and readers must split on '@' in that order.
        PreferenceUtil.setString(MyApplication.instance, PREF_KEY_HOME_BOX, stage +"@"+id+"@"+delaminute+"@"+initialcoin+"@"+incrementcoin);
    }
    public static void RecordBattlePassNewTierTime(int newTierTime) {
        if (MyApplication.instance == null) {
            return;
        }
        // The int is widened to long, matching the getLong read in GetBattlePassNewTierTime.
        PreferenceUtil.setLong(MyApplication.instance, PREF_KEY_BATTLEPASS_NEW_TIRE, newTierTime);
    }
    public static String GetHomeBoxInfo() {
        if (MyApplication.instance == null) {
            return "";
        }
        // Returns the raw '@'-joined string; splitting it is left to the caller.
        return PreferenceUtil.getString(MyApplication.instance, PREF_KEY_HOME_BOX);
    }

    public static long GetBattlePassNewTierTime() {
        if (MyApplication.instance == null) {
            return 0;
        }
        return PreferenceUtil.getLong(MyApplication.instance,PREF_KEY_BATTLEPASS_NEW_TIRE);
    }

    /**
     * 记录上次播放推送的时间
     */
    public static void recordLastNotificationShowTime(String remoteConfigKey) {
        if (MyApplication.instance == null) return;
        // A null or empty key skips the reset, so callers can record only the time; otherwise the
        // int under that key is set to 0 first.
        if (!TextUtils.isEmpty(remoteConfigKey)){
            PreferenceUtil.setInt(MyApplication.instance,remoteConfigKey,0);
        }
        // Wall-clock milliseconds, so changing the device clock shifts any later elapsed-time
        // comparison.
        PreferenceUtil.setLong(MyApplication.instance, PREF_KEY_NOTIFICATION_LAST_SHOW_TIME, System.currentTimeMillis());
    }
    public static void  resetNotificationShowProbility(){
        if (MyApplication.instance == null) return;
        PreferenceUtil.setInt(MyApplication.instance,NotificationUtil.PREF_KEY_NT_DAILY_CHALLENGE_PROBABILITY,NotificationUtil. NT_DAILY_CHALLENGE_PROBABILITY);
        PreferenceUtil.setInt(MyApplication.instance,NotificationUtil.PREF_KEY_NT_WAKEUP_PROBABILITY,NotificationUtil. NT_WAKEUP_PROBABILITY);
    }
    /**
     * 获取上次播放推送的时间
     */
    public static long getLastNotificationShowTime() {
        // Returns 0 when no application instance is available.
        if (MyApplication.instance == null) return 0;
        return PreferenceUtil.getLong(MyApplication.instance, PREF_KEY_NOTIFICATION_LAST_SHOW_TIME);
    }

    public static int getRandomIndex(int arraySize) {
        // Returns an index in [0, arraySize). arraySize must be positive or nextInt throws
        // IllegalArgumentException, and a new Random is created on each call.
        return new Random().nextInt(arraySize);
    }
}
