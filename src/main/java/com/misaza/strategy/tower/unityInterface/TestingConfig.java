/*
 * Keeps a test-group config in default preferences. It returns the cached string at once and
 * refreshes it in the background when it is empty, stale or a refresh is forced. A static flag
 * lets one fetch run at a time: it is set before the task starts and cleared in onPostExecute. A
 * reply that passes the checks stores the config, its expiry and the fetch time. It then logs a
 * grp_update analytics event if the group changed, records the new group and forwards the config
 * to Unity. getTestGroup reads back the last stored group.
 */
package com.misaza.strategy.tower.unityInterface;

import android.os.Bundle;
import android.text.TextUtils;

import com.misaza.strategy.tower.MyApplication;
import com.misaza.strategy.tower.analytics.FirebaseAnalyticsHelper;
import com.misaza.strategy.tower.service.InstallConfigQuery;
import com.misaza.strategy.tower.util.PreferenceUtil;
import com.unity3d.player.UnityPlayer;
import com.yz.common.info.BaseAsyncTask;
import com.yz.common.info.DeviceInfo;

import ym.android.json.JsonWrapper;

public class TestingConfig {

    public static final String KEY_TEST_CONFIG = "tst_cfg";
    public static final String KEY_LAST_TEST_CONFIG_UPDATE_TIME = "lst_tst_cfg_tim";
    public static final String KEY_TEST_CONFIG_EXPIRE_TIME = "tst_cfg_exp_tim";
    public static final String KEY_TEST_CONFIG_GROUP = "tst_cfg_grp";

    /**
     * Set just before execute and cleared at the end of onPostExecute; while it is true, further
     * calls return the cache without starting another fetch.
     */
    private static boolean mLoadingTestConfig;

    public static String getConfig() {
        return queryConfig(false);
    }

    public static String queryConfig(boolean forceRefresh) {
        String configCacheString = PreferenceUtil.getString(MyApplication.instance, KEY_TEST_CONFIG);
        long lastUpdateTime = PreferenceUtil.getLong(MyApplication.instance, KEY_LAST_TEST_CONFIG_UPDATE_TIME);
        long configExpireTime = PreferenceUtil.getLong(MyApplication.instance, KEY_TEST_CONFIG_EXPIRE_TIME);
        // An empty cache also forces a fetch here. The expiry is in seconds, hence the *1000: an
        // expiry of 600 with the last update 700,000 ms ago gives 700,000 > 600,000, so it
        // refreshes.
        boolean shouldUpdate = forceRefresh || TextUtils.isEmpty(configCacheString) || System.currentTimeMillis() - lastUpdateTime > configExpireTime * 1000L;
        if(shouldUpdate && !mLoadingTestConfig){
            //fetch
            BaseAsyncTask<Void, Void, JsonWrapper> task = new BaseAsyncTask<Void, Void, JsonWrapper>(){

                @Override
                protected JsonWrapper doInBackground(Void... voids) {
                    if(MyApplication.instance==null){
                        return null;
                    }
                    // If the device id is not ready yet, the worker thread waits 2 seconds once,
                    // then queries whether or not the id has appeared.
                    if(TextUtils.isEmpty(DeviceInfo.getDeviceId(MyApplication.instance))){
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    InstallConfigQuery query = new InstallConfigQuery(MyApplication.instance);
                    return (JsonWrapper)query.execute();
                }

                @Override
                protected void onPostExecute(JsonWrapper result) {
                    if(MyApplication.instance==null){
                        return;
                    }
                    if(null!=result){
                        //parse
                        try {
                            // Any read that throws falls into the empty catch, skips the saves and
                            // reaches the flag reset.
                            int code = result.getInt("result");
                            long expired = result.getLong("expired");
                            String group = result.getString("group");
                            JsonWrapper config = result.getObject("config");
                            // Only result code 1 and a non-null config are needed here; unlike
                            // QueryConfigTask, the group and the config text are not checked for
                            // emptiness.
                            if(1==code && null!=config){
                                //save config
                                PreferenceUtil.setLong(MyApplication.instance, KEY_TEST_CONFIG_EXPIRE_TIME, expired);
                                PreferenceUtil.setLong(MyApplication.instance, KEY_LAST_TEST_CONFIG_UPDATE_TIME, System.currentTimeMillis());
                                PreferenceUtil.setString(MyApplication.instance, KEY_TEST_CONFIG, config.toString());

                                // The previous group is read before it is overwritten below, so a
                                // change can be reported.
                                String oldGroup = PreferenceUtil.getString(MyApplication.instance, KEY_TEST_CONFIG_GROUP);
                                if(!TextUtils.equals(oldGroup, group)){
                                    if(null!=MyApplication.instance){
                                        Bundle bundle = new Bundle();
                                        bundle.putString("old_gp", oldGroup);
                                        bundle.putString("new_gp", group);
                                        // Logs the event with old_gp and new_gp; the first
                                        // accepted reply with a non-empty group counts as a change
                                        // from the unset empty default.
                                        FirebaseAnalyticsHelper.getInstance(MyApplication.instance).sendEvent("grp_update", bundle);
                                    }
                                }
                                PreferenceUtil.setString(MyApplication.instance, KEY_TEST_CONFIG_GROUP, group);

                                // This Unity target differs from QueryConfigTask's: here the
                                // message goes to the BridgeChecker(Clone) object.
                                UnityPlayer.UnitySendMessage("BridgeChecker(Clone)", "OnUserGroupUpdate", config.toString());
                            }
                        } catch (Exception e){
                        }
                    }
                    // Reached for null results and parse failures too, so a failed fetch does not
                    // block later refreshes.
                    mLoadingTestConfig = false;
                }
            };
            // Set before execute so that a call arriving while the task runs sees it.
            mLoadingTestConfig = true;
            task.execute(new Void[0]);
        }
        return configCacheString;
    }

    /**
     * Returns the empty default until some accepted reply has stored a group.
     */
    public static String getTestGroup() {
        return PreferenceUtil.getString(MyApplication.instance, KEY_TEST_CONFIG_GROUP);
    }
}
