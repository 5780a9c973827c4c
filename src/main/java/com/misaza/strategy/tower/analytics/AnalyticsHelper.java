/*
 * Keeps one SelfAnalytics instance as a process-wide singleton and forwards events, views and
 * basic records to its EventRecorder. Static maps hold A/B test data: GROUP_MAP gives each test id
 * a group name and realtime value, AB_TEST_MAP lists group ids per test, and REAL_TIME_MAP is
 * checked for the value 1. mRealTimeReport and mUserGroupJson are computed during class
 * initialization and change only when checkRealTime or updateUserGroup runs again, so map changes
 * need one of those calls. The static send shortcuts do nothing until getInstance has created the
 * instance.
 */
package com.misaza.strategy.tower.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.misaza.strategy.tower.config.RemoteConfigHelper;
import com.misaza.strategy.tower.util.UrlEncodedValues;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ym.android.analytics.EventRecorder;
import ym.android.analytics.SelfAnalytics;

public class AnalyticsHelper {

    /**
     * Keyed by test id; read by updateUserGroup and getTestUserGroup.
     */
    public static final HashMap<String, AnalyticsEvent> GROUP_MAP = new HashMap<String, AnalyticsEvent>();
    public static final HashMap<String, Integer> REAL_TIME_MAP = new HashMap<String, Integer>();

    /**
     * Keyed by test id, with the list of group ids as the value.
     */
    private static final HashMap<String, List<Integer>> AB_TEST_MAP;

    private EventRecorder mRecorder;
    private SelfAnalytics mSelfAnalytics;
    private Context mContext;
    private static AnalyticsHelper sInstance;

    /**
     * When true, every event is recorded in real time whatever flag the caller passes.
     */
    public static boolean mRealTimeReport;

    static {
        AB_TEST_MAP = new HashMap<String, List<Integer>>();
        // AB_TEST_MAP has just been created empty, so this first call always sets false.
        mRealTimeReport = checkRealTime();
    }

    public static boolean checkRealTime() {
        // True only when some test's group list contains 2690 and REAL_TIME_MAP holds any value
        // equal to 1; the result is also stored in mRealTimeReport.
        if(AB_TEST_MAP.size() > 0){
            Set<Map.Entry<String, List<Integer>>> entries = AB_TEST_MAP.entrySet();
            for(Map.Entry<String, List<Integer>> entry : entries){
                List<Integer> groupTestID = entry.getValue();
                if(null != groupTestID && groupTestID.size() > 0){
                    if(groupTestID.contains(2690)){
                        if(REAL_TIME_MAP.containsValue(1)){
                            mRealTimeReport = true;
                            return mRealTimeReport;
                        }
                    }
                }
            }
        }

        mRealTimeReport = false;
        return mRealTimeReport;
    }

    /**
     * Static initializers run in textual order, and GROUP_MAP is still empty here, so this field
     * starts as null.
     */
    public static JSONArray mUserGroupJson = updateUserGroup();
    public static JSONArray updateUserGroup() {
        if (GROUP_MAP.size() > 0) {
            JSONArray resultArray = new JSONArray();

            Set<Map.Entry<String, AnalyticsEvent>> entries = GROUP_MAP.entrySet();
            for (Map.Entry<String, AnalyticsEvent> entry : entries) {
                JSONObject eventObj = new JSONObject();
                AnalyticsEvent event = entry.getValue();
                // Null events are skipped; if no entry produces an object, the result is null
                // rather than an empty array.
                if (null != event) {
                    try {
                        eventObj.put("testid", entry.getKey());
                        eventObj.put("group", event.name);
                        eventObj.put("realtime", event.value);
                    } catch (JSONException je) {
                    }

                    // An object whose put failed partway is still added with the fields it got.
                    resultArray.put(eventObj);
                }
            }

            if (resultArray.length() > 0) {
                mUserGroupJson = resultArray;
                return mUserGroupJson;
            }
        }

        mUserGroupJson = null;
        return mUserGroupJson;
    }

    /**
     * Starts at 0, so the first mustSendActiveAnalytic check sees a gap far above ten minutes.
     */
    public static long send_reach_analytics_lasttime = 0;

    public static AnalyticsHelper getInstance(Context context) {
        // Creation is guarded by locking SelfAnalytics.class; the context from the first call wins
        // and later contexts are ignored.
        synchronized (SelfAnalytics.class) {
            if (sInstance == null) {
                sInstance = new AnalyticsHelper(context);
                // The application context is stored after construction, while the constructor
                // itself receives the passed context.
                sInstance.mContext = context.getApplicationContext();
            }
            return sInstance;
        }
    }

    private AnalyticsHelper(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }

        mSelfAnalytics = SelfAnalytics.create(context, "YOUR_APP_ID", UrlEncodedValues.encodedValue12, null);
        mRecorder = mSelfAnalytics.getRecorder();
        mSelfAnalytics.setDebugMode(false);
    }

    public static void sendBasicEvents(String type) {
        // No-op until getInstance has created the instance, as are sendEvents and
        // sendRealTimeEvents.
        if(null != sInstance){
            sInstance.sendBasicAnalytics(type);
        }
    }

    public static void sendEvents(String category, String action, String label) {
        if(null != sInstance){
            sInstance.sendEvent(category, action, label);
        }
    }

    public static void sendRealTimeEvents(String category, String action, String label) {
        if(null != sInstance){
            sInstance.sendEvent(category, action, label, true);
        }
    }

    public void sendEvent(String category, String action, String label) {
        sendEvent(category, action, label, false);
    }

    public void sendEvent(String category, String action, String label, boolean realTime) {
        if (mRecorder == null) {
            return;
        }

        // The current group JSON, which may be null, is set before each event so it travels with
        // that event.
        mSelfAnalytics.setUserGroups(mUserGroupJson);
        // The event is real time when either the global flag or the caller asks for it.
        mRecorder.recordEvent(category, action, label, mRealTimeReport || realTime);
        Log.e("unity_log",category + "   " + action + "   " + label);
    }

    public void sendView(String view) {
        if (mRecorder == null) {
            return;
        }

        mRecorder.recordView(view);
    }

    public void sendBasicAnalytics(String type) {
        if (mRecorder == null) {
            return;
        }
        mRecorder.recordBasic(type);
    }

    public void init() {
        if (mSelfAnalytics == null) {
            return;
        }

        mSelfAnalytics.start();
    }

    public void sendReachAnalytics() {

        sendBasicAnalytics("reach");
        send_reach_analytics_lasttime = System.currentTimeMillis();
    }

    public void sendLoginAnalytics() {

        if (mustSendActiveAnalytic()) {
            sendReachAnalytics();
        }

        sendBasicAnalytics("login");
    }

    private static boolean mustSendActiveAnalytic() {
        long now = System.currentTimeMillis();
        long lastSendTime = send_reach_analytics_lasttime;
        // Ten minutes is 600000 ms, so a last send 11 minutes ago is due. Within ten minutes a
        // send is still due if the calendar day changed, e.g. 23:58 then 00:03 the next day.
        if (now - lastSendTime > 10 * 60 * 1000) {
            return true;
        }

        if (!isSameDay(now, lastSendTime)) {
            return true;
        }

        return false;
    }

    public static boolean isSameDay(long now, long last) {
        try {
            Calendar nowCalendar = Calendar.getInstance();
            nowCalendar.setTime(new Date(now));

            Calendar lastCalendar = Calendar.getInstance();
            lastCalendar.setTime(new Date(last));

            // Year and day-of-year are compared in the default time zone of
            // Calendar.getInstance().
            return nowCalendar.get(Calendar.YEAR) == lastCalendar.get(Calendar.YEAR) &&
                    nowCalendar.get(Calendar.DAY_OF_YEAR) == lastCalendar.get(Calendar.DAY_OF_YEAR);
        } catch (Exception e) {
        }
        return false;
    }

    public static void sendNotificationShowAnalytics(Context context, String action, String label) {
        if (context == null) {
            return;
        }
        try {
            // Goes through getInstance, so unlike the static send helpers this creates the
            // singleton if needed.
            AnalyticsHelper.getInstance(context).sendEvent("notification_show",
                    action, label);
        } catch (Exception e) {
        }
    }

    public void sendAdwCheckRequestExitLog(String label) {
        // Each of the three adw_check methods is gated by RemoteConfigHelper and sends in real
        // time.
        if (!RemoteConfigHelper.isADWCheckLogEnable()) {
            return;
        }
        try {
            sendEvent("adw_check", "request_exit",
                    label, true);
        } catch (Exception e) {
        }
    }

    public void sendAdwCheckRequestLog(String label) {
        if (!RemoteConfigHelper.isADWCheckLogEnable()) {
            return;
        }
        try {
            sendEvent("adw_check", "request",
                    label, true);
        } catch (Exception e) {
        }
    }

    public void sendAdwCheckResponseLog(String response, String status) {
        if (!RemoteConfigHelper.isADWCheckLogEnable()) {
            return;
        }
        try {
            // The response is used as the action and the status as the label.
            sendEvent("adw_check", response,
                    status, true);
        } catch (Exception e) {
        }
    }

    public static String getTestUserGroup(String abTestId) {
        if (TextUtils.isEmpty(abTestId)) {
            return null;
        }

        // The group name is returned only when the test's AB_TEST_MAP list contains 2690 and
        // GROUP_MAP has an event for it; every other case, including an empty id, gives null.
        if (AB_TEST_MAP.size() > 0 && AB_TEST_MAP.containsKey(abTestId)) {
            List<Integer> groupTestID = AB_TEST_MAP.get(abTestId);
            if(null != groupTestID && groupTestID.size() > 0){
                if(groupTestID.contains(2690)){
                    if(null != GROUP_MAP.get(abTestId)){
                        return GROUP_MAP.get(abTestId).name;
                    }
                }
            }
        }

        return null;
    }
}
