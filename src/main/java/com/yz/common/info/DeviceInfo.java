package com.yz.common.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.UUID;

/** The device's facts that requests report. */
public class DeviceInfo {
    private static volatile String gaid = "";

    public interface LoadCallback {
        void onComplete();
    }

    /** Reads the advertising id off the main thread, then calls back. */
    public static void loadInfo(final Context context, final LoadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                    Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
                    gaid = String.valueOf(info.getClass().getMethod("getId").invoke(info));
                } catch (Throwable e) {
                    // no advertising id service on this device
                }
                if (callback != null) {
                    callback.onComplete();
                }
            }
        }).start();
    }

    /** The id made for this install the first time it is asked for. */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
        String id = prefs.getString("udid", "");
        if (id.length() == 0) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("udid", id).apply();
        }
        return id;
    }

    /** The Google advertising id once loadInfo has read it, else "". */
    public static String getGaid(Context context) {
        return gaid;
    }

    public static String getAdvertisingId(Context context) {
        return getGaid(context);
    }

    /** The Android id. */
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getClientVersion(Context context) {
        return AppUtils.getVersionName(context);
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The active network's type name (for example WIFI or MOBILE), "" when offline. */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) return "";
        return info.getTypeName() != null ? info.getTypeName() : String.valueOf(info.getType());
    }

    /** Whether a network is up to make requests on. */
    public static boolean isReady(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** The SIM operator's MCC+MNC, "" without a SIM. */
    public static String getSimInfo(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        return operator == null ? "" : operator;
    }

    /** The screen's diagonal in inches. */
    public static double getScreenSize() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        double w = dm.widthPixels / (double) dm.xdpi;
        double h = dm.heightPixels / (double) dm.ydpi;
        return Math.sqrt(w * w + h * h);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
