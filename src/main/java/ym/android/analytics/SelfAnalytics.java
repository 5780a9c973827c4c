package ym.android.analytics;

import android.content.Context;

import org.json.JSONArray;

/** The app's own analytics: events go to the analytics server at url. */
public class SelfAnalytics {
    private final EventRecorder recorder;

    private SelfAnalytics(Context context, String appId, String url, JSONArray groups) {
        recorder = new EventRecorder(context.getApplicationContext(), appId, url);
        recorder.userGroups = groups;
    }

    public static SelfAnalytics create(Context context, String appId, String url, JSONArray groups) {
        return new SelfAnalytics(context, appId, url, groups);
    }

    public EventRecorder getRecorder() {
        return recorder;
    }

    public void setDebugMode(boolean debug) {
        recorder.debug = debug;
    }

    public void setUserGroups(JSONArray groups) {
        recorder.userGroups = groups;
    }

    /** Starts the session: the events kept so far are sent. */
    public void start() {
        recorder.flush();
    }
}
