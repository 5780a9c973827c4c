/*
 * Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig).
 * The values published in the console are the map `console` (the host or tests fill it); fetch
 * copies them, activate makes the fetched values the ones the getters read, and the defaults come
 * from an XML resource (<entry><key/><value/></entry>) read through the app's resources.
 */
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {

    public static final Map<String, String> console = new ConcurrentHashMap<String, String>();

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new ConcurrentHashMap<String, String>();
    private final Map<String, String> active = new ConcurrentHashMap<String, String>();
    private Map<String, String> fetched;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * The settings argument is ignored, while the real client applies its fetch timeout and
     * minimum fetch interval.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return done(true);
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        boolean read = false;
        try (XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId)) {
            String tag = null, key = null, value = "";
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        defaults.put(key, value);
                        key = null;
                        value = "";
                    }
                    tag = null;
                }
            }
            read = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return done(read);
    }

    /**
     * The minimum interval is ignored, so nothing is throttled or cached as in the real client,
     * and the returned task has already completed.
     */
    public Task<Void> fetch(long minimumFetchIntervalSeconds) {
        fetched = new HashMap<String, String>(console);
        return done(true);
    }

    public Task<Boolean> fetchAndActivate() {
        fetch(0);
        return activate();
    }

    /** Makes the fetched values the active ones; fails when nothing was fetched since. */
    public Task<Boolean> activate() {
        Task<Boolean> task = new Task<Boolean>();
        if (fetched != null) {
            active.clear();
            active.putAll(fetched);
            fetched = null;
            task.complete(true);
        } else {
            task.complete(false);
        }
        return task;
    }

    public String getString(String key) {
        String value = active.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        String value = getString(key).trim();
        // Only "true" and "1" count as true here, while the real client also accepts values such
        // as "t", "yes", "y" and "on".
        return value.equalsIgnoreCase("true") || value.equals("1");
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Task<Void> done(boolean success) {
        Task<Void> task = new Task<Void>();
        task.complete(success);
        return task;
    }
}
