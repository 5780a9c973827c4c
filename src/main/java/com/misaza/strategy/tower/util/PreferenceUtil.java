/*
 * Static wrappers over the app's default SharedPreferences, so callers passing any Context of this
 * app share one key space. Writes use apply, which updates memory at once and saves to disk
 * asynchronously. String reads fall back to an empty string and long reads to 0, while boolean and
 * int reads take a default from the caller.
 */
package com.misaza.strategy.tower.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceUtil {

    public static void setBoolean(Context context, String key, boolean value){
        // apply returns nothing and reports no disk error to the caller.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setString(Context context, String key, String value){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key){
        // A caller can't tell a missing key from a stored empty string.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void setLong(Context context, String key, long value){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key){
        // A missing key reads as 0, which the config classes treat as a zero expiry and a last
        // update at time 0.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, 0);
    }

    public static void setInt(Context context, String key, int value){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue){
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }
}
