package com.yz.common.attribution;

import android.content.Context;
import android.text.TextUtils;

import com.yz.common.info.AppUtils;
import com.yz.common.info.ConsentStore;

public class AdwConversion {

    public static String adwId;
    public static String adwKey;


    public static boolean isChecked(Context context) {
        if (context == null) {
            return false;
        }
        ConsentStore store = ConsentStore.getInstance(context);
        return store.getBoolean("is_check_adwcvt", false);

    }

    public static void setChecked(Context context, boolean checked) {
        if (context == null)
            return;
        ConsentStore store = ConsentStore.getInstance(context);
        store.putBoolean("is_check_adwcvt", checked);
    }

    // Unless forced, only runs within a day of install and before the first play.
    public static void reportAdwIfDue(Context context, boolean force) {
        if (!force) {
            if (isChecked(context)) {
                return;
            }
            if (AppUtils.getLastPlayTime(context) > 0) {
                return;
            }
            if (System.currentTimeMillis() - AppUtils.getInstallTime(context) > 24 * 60 * 60 * 1000) {
                return;
            }
        }

        int requestTimes = getRequestTimes(context);
        if (requestTimes >= 3) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                if (!force) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                String sid = adwId;
                String stoken = adwKey;
                if (!(TextUtils.isEmpty(sid) || TextUtils.isEmpty(stoken)) && !isChecked(context)) {
                    AttributionRequest request = new AttributionRequest(context.getApplicationContext(), sid, stoken);
                    request.execute();
                }
            }
        }.start();
    }

    public static void incrementRequestTimes(Context context) {
        ConsentStore store = ConsentStore.getInstance(context);
        int times = store.getInt("adw_request_times", 0);
        store.putInt("adw_request_times", ++times);

    }

    public static int getRequestTimes(Context context) {
        ConsentStore store = ConsentStore.getInstance(context);
        return store.getInt("adw_request_times", 0);
    }
}
