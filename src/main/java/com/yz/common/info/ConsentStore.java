/*
 * Keeps install ids, install times, attribution answers and a sent flag in one private
 * SharedPreferences file, behind a single process-wide instance. getInstance builds the store on
 * its first call and hands the same object back afterwards. Getters answer an empty string, 0 or
 * false for a key never written. Setters write through apply, so a read right after a write in the
 * same process sees the new value while the disk copy may lag behind.
 */
package com.yz.common.info;

import android.content.Context;
import android.content.SharedPreferences;

/** The stored ids, attribution answers and flags that requests report. */
public class ConsentStore {
    /**
     * Set once, under the class lock in getInstance; the context passed on later calls is ignored.
     */
    private static ConsentStore instance;
    private final SharedPreferences prefs;

    private ConsentStore(Context context) {
        // The application context is held rather than the caller's, so the singleton does not keep
        // an activity alive.
        prefs = context.getApplicationContext().getSharedPreferences("consent_store", Context.MODE_PRIVATE);
    }

    public static synchronized ConsentStore getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentStore(context);
        }
        return instance;
    }

    public String getUserId() {
        return prefs.getString("userid", "");
    }

    public String getToken() {
        return prefs.getString("token", "");
    }

    public String getUdid() {
        return prefs.getString("udid", "");
    }

    public int getIv() {
        return prefs.getInt("iv", 0);
    }

    public long getFirstInstallTime() {
        // Reads the same first_time key as getFirstTime, so setFirstTime changes both answers.
        return getFirstTime();
    }

    public long getLastUpdateTime() {
        return prefs.getLong("last_time", 0L);
    }

    public long getFirstTime() {
        return prefs.getLong("first_time", 0L);
    }

    public void setFirstTime(long time) {
        putLong("first_time", time);
    }

    public void setLastTime(long time) {
        putLong("last_time", time);
    }

    public long getServerTime() {
        return prefs.getLong("server_time", 0L);
    }

    /** The attribution source the server answered; set once attribution is known. */
    public String getAttribution() {
        // Written by saveServerSource; it is separate from getSource, which reads the source key.
        return prefs.getString("server_source", "");
    }

    public void saveServerSource(String source) {
        prefs.edit().putString("server_source", source).apply();
    }

    public String getSource() {
        return prefs.getString("source", "");
    }

    public void saveSource(String source) {
        prefs.edit().putString("source", source).apply();
    }

    /** The campaign saved to be sent with the next attribution request. */
    public String getPayload() {
        // Reads the campaign key that saveCampaign writes.
        return prefs.getString("campaign", "");
    }

    public void saveCampaign(String campaign) {
        prefs.edit().putString("campaign", campaign).apply();
    }

    public boolean isSent() {
        return prefs.getBoolean("source_sent", false);
    }

    public void markSent() {
        // Only ever sets the flag to true; nothing in this class clears it.
        putBoolean("source_sent", true);
    }

    /**
     * These generic accessors work on the same file; asking for a key stored as a different type
     * makes SharedPreferences throw ClassCastException.
     */
    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
