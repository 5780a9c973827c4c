/*
 * Buffers analytics events as JSON objects in one shared array and posts them to url on a
 * background thread. recordEvent, recordView and recordBasic build an event and pass it to record.
 * record adds the event under the object's lock and flushes when the event is immediate or
 * BATCH_SIZE events are waiting. flush swaps the array for a new one under the lock, so each event
 * goes out in one batch at most. The post runs on a static single-thread executor, so batches from
 * every recorder are sent one after another.
 */
package ym.android.analytics;

import android.content.Context;
import android.util.Log;

import com.yz.common.info.DeviceInfo;
import com.yz.net.JsonBodyEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ym.android.net.http.HttpRequest;
import ym.android.network.http.StringParser;

/**
 * Records events for the analytics server. Real-time and basic events are sent at once, with the
 * kept ones; the others are kept and sent together when BATCH_SIZE are kept or the session starts.
 */
public class EventRecorder {
    static final int BATCH_SIZE = 20;
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    private final Context context;
    private final String appId;
    private final String url;
    /**
     * Replaced, not cleared, by flush, so the array handed to the sender is never changed again
     * here.
     */
    private JSONArray kept = new JSONArray();
    /**
     * Read each time an event is built, so a change applies only to later events; a null value
     * leaves the groups key out, because org.json's put removes a key given null.
     */
    JSONArray userGroups;
    boolean debug;

    EventRecorder(Context context, String appId, String url) {
        this.context = context;
        this.appId = appId;
        this.url = url;
    }

    public void recordEvent(String category, String action, String label, boolean realTime) {
        record(event("event", "category", category, "action", action, "label", label), realTime);
    }

    public void recordView(String view) {
        record(event("view", "view", view), false);
    }

    public void recordBasic(String type) {
        record(event(type), true);
    }

    /** An event of this type with its key and value pairs, the time and the user groups. */
    private JSONObject event(String type, String... pairs) {
        JSONObject event = new JSONObject();
        try {
            event.put("type", type).put("time", System.currentTimeMillis()).put("groups", userGroups);
            // Pairs are read as key then value, so callers pass an even number of strings; a null
            // value leaves that key out.
            for (int i = 0; i < pairs.length; i += 2) {
                event.put(pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return event;
    }

    private void record(Object event, boolean now) {
        synchronized (this) {
            kept.put(event);
            // Example: with 19 kept, a non-real-time event makes 20, reaching BATCH_SIZE, so it
            // falls through to flush.
            if (!now && kept.length() < BATCH_SIZE) {
                return;
            }
        }
        // Called outside the lock; flush takes the lock again itself to swap the array.
        flush();
    }

    void flush() {
        final JSONArray events;
        synchronized (this) {
            if (kept.length() == 0) {
                return;
            }
            events = kept;
            kept = new JSONArray();
        }
        SENDER.execute(new Runnable() {
            @Override
            public void run() {
                HttpRequest request = new HttpRequest(url).setBodyEncoder(new JsonBodyEncoder())
                        .setParser(new StringParser()).setContentType("application/json; charset=utf-8")
                        .addParam("appid", appId).addParam("did", DeviceInfo.getDeviceId(context))
                        .addParam("events", events);
                // The status is only logged; the batch is not put back, so events from a failed
                // post are dropped.
                int status = request.build().getStatusCode();
                if (debug) {
                    Log.d("SelfAnalytics", status + " " + events);
                }
            }
        });
    }
}
