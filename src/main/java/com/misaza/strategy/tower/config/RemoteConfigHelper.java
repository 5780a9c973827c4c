/*
 * Wraps one static FirebaseRemoteConfig instance behind static getters that read typed values by
 * key. init obtains the instance, and fetchConfig calls init if needed. fetchConfig then fetches
 * with an expiry read from the config itself, activates the result on success and logs a few
 * values. Each getter checks the shared field for null and returns its own fallback, so callers
 * get defaults until init or fetchConfig has run. Integer getters narrow the library's long values
 * with a cast.
 */
package com.misaza.strategy.tower.config;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.yz.common.codec.StringCodec;

public class RemoteConfigHelper {
    /**
     * Shared by every method; it stays null until init runs, and all getters treat null as no
     * config available.
     */
    private static FirebaseRemoteConfig mFirebaseRemoteConfig;

    public static void init() {
        // Firebase Remote Config config
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // settings are built but never applied
        new FirebaseRemoteConfigSettings.Builder()
                .build();
    }

    /**
     * Firebase fetch RemoteConfig
     */
    public static void fetchConfig() {
        if (mFirebaseRemoteConfig == null) {
            init();
        }
        // Checked again after init, so the fetch below only runs on a non-null instance.
        if (mFirebaseRemoteConfig == null) {
            return;
        }
        // cache expiration in seconds.
        long cacheExpiration = mFirebaseRemoteConfig.getLong("cache_expiration");

        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            mFirebaseRemoteConfig.activate();
                        }
                        // Runs whether or not the fetch succeeded, so after a failure it reports
                        // the values that were already active.
                        updateLevelConfig();
                    }
                });
    }

    /**
     * update LevelConfig
     */
    private static void updateLevelConfig() {
        // The four values are read only to be logged; nothing is stored, so the getters below
        // query Firebase again on each call.
        boolean userBehaviorLogEnable = mFirebaseRemoteConfig.getBoolean("user_behavior_log_enable");

        boolean fbAdClickCntEnable = mFirebaseRemoteConfig.getBoolean("evt_fb_rvc_on");
        int fbAdClickCntValue = (int) mFirebaseRemoteConfig.getLong("evt_fb_rvc");

        int adwAdClickCntValue = (int) mFirebaseRemoteConfig.getLong("evt_aw_rvc");

        Log.e("zf_bug","Android UpdateLevelConfig isBehaviourLogEnable:"+userBehaviorLogEnable+" isAdClickCntLogEnable:"+fbAdClickCntEnable+" fbAdClickCntValue:"+fbAdClickCntValue+" adwAdClickCntValue:"+adwAdClickCntValue);
    }

    /**
     * is behaviour log enable
     */
    public static boolean isUserBehaviorLogEnable() {
        if (mFirebaseRemoteConfig != null) {
            return mFirebaseRemoteConfig.getBoolean("user_behavior_log_enable");
        }
        return false;
    }

    /**
     * is key enable
     */
    public static boolean isKeyEnable(String key) {
        if (mFirebaseRemoteConfig != null) {
            return mFirebaseRemoteConfig.getBoolean(key);
        }
        return false;
    }

    /**
     * The long is cast to int, so values outside the int range wrap around. defaultNum applies
     * only while the instance is null; once initialised, a missing key yields the library's 0, not
     * defaultNum.
     */
    public static int getValueByKey(String key, int defaultNum) {
        if (mFirebaseRemoteConfig != null) {
            return (int) mFirebaseRemoteConfig.getLong(key);
        }
        return defaultNum;
    }

    /**
     * Same as the two-argument form with a fallback of 0.
     */
    public static int getValueByKey(String key) {
        if (mFirebaseRemoteConfig != null) {
            return (int) mFirebaseRemoteConfig.getLong(key);
        }
        return 0;
    }

    public static String getStringByKey(String key) {
        if (mFirebaseRemoteConfig != null) {
            return mFirebaseRemoteConfig.getString(key);
        }
        return "";
    }

    /**
     * Narrows the stored double to float, so precision beyond float is lost.
     */
    public static float getFloatValueByKey(String key, float defaultNum) {
        if (mFirebaseRemoteConfig != null) {
            return (float) mFirebaseRemoteConfig.getDouble(key);
        }
        return defaultNum;

    }

    /**
     * Falls back to 1 rather than 0 before init, as do the other test-type getters below; after
     * init, a missing key gives 0 instead.
     */
    public static int getAdTestType() {
        if (mFirebaseRemoteConfig != null) {
            return (int) mFirebaseRemoteConfig.getLong("almt_test_type");
        }
        return 1;
    }

    public static int getAdLimitCount(){
        if(mFirebaseRemoteConfig != null){
            return (int)mFirebaseRemoteConfig.getLong("adv_cnt");
        }
        return 0;
    }
    public static int getAdLimitTime() {
        if (mFirebaseRemoteConfig != null) {
            return (int) mFirebaseRemoteConfig.getLong("adlmt_time");
        }
        return 0;
    }
    public static int getIapGuideTestType() {
        if (mFirebaseRemoteConfig != null) {
            return (int) mFirebaseRemoteConfig.getLong("ipso_test_mode");
        }
        return 1;

    }
    public static int getPurchasedGuideTestType() {
        if (mFirebaseRemoteConfig != null) {
            return (int) mFirebaseRemoteConfig.getLong("pchd_guide_type");
        }
        return 1;
    }

    /**
     * GetLevelConfig data
     */
    public static String getLevelConfig() {
        if (mFirebaseRemoteConfig != null) {
            return mFirebaseRemoteConfig.getString("lv_cfg");
        }
        return "";
    }

    public  static int getAdChestTestType(){
        if(mFirebaseRemoteConfig!=null){
            return (int)mFirebaseRemoteConfig.getLong("adcht_type");
         }
        return  1;
    }

    public static boolean isLvDfItfFucEnable(){
        if (mFirebaseRemoteConfig !=null){
            return mFirebaseRemoteConfig.getBoolean("lvdfitf");
        }
        return false;
    }

    /**
     * average used prop ratio
     */
    public static double getAvgUsedPropRatio() {
        // 0.4 is returned only before init; afterwards a missing key gives the library's 0.0.
        if (mFirebaseRemoteConfig != null) {
            return mFirebaseRemoteConfig.getDouble("avgusprat");
        }
        return 0.4;
    }

    // ADW check values, kept encoded
    public static String getADWDTKN() {
        return StringCodec.decode("LWE2QTRHMEpqZldSU0lrb0xnVzlRdw==", "utf8");
    }

    public static String getADWLID() {
        return StringCodec.decode("NjJFMThEMEE0RUQ0NDdGNDZDRTRDQTBDQUM1MEI2NkI=", "utf8");
    }

    /**
     * Constant result, independent of remote config.
     */
    public static boolean isADWCheckLogEnable() {
           return true;
    }
}
