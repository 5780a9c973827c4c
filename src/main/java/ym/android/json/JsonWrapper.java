/*
 * Wraps one org.json object for building and reading. Values put in are unwrapped first, so nested
 * JsonWrapper and JsonArray become plain org.json values. The object and array getters wrap what
 * they find around the same underlying data rather than copying it.
 */
package ym.android.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * A JSON object over org.json. The getters answer like org.json's opt methods: a missing key gives
 * null for an object or array, "" for a string, 0 or false otherwise.
 */
public class JsonWrapper {
    final JSONObject json;

    public JsonWrapper() {
        json = new JSONObject();
    }

    public JsonWrapper(String text) {
        try {
            // Both org.json's parse error and a NullPointerException are turned into
            // JsonParseException.
            json = new JSONObject(text);
        } catch (JSONException | NullPointerException e) {
            throw new JsonParseException(e);
        }
    }

    /**
     * Each entry goes through put, so wrapper and array values are unwrapped and a rejected key or
     * value raises JsonParseException.
     */
    public JsonWrapper(Map<String, Object> values) {
        this();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    JsonWrapper(JSONObject json) {
        this.json = json;
    }

    static Object unwrap(Object value) {
        if (value instanceof JsonWrapper) return ((JsonWrapper) value).json;
        if (value instanceof JsonArray) return ((JsonArray) value).json;
        return value;
    }

    public JsonWrapper put(String key, Object value) {
        try {
            // org.json rejects a null key and NaN or infinite numbers with JSONException, which
            // becomes JsonParseException here; a null value removes the key instead.
            json.put(key, unwrap(value));
        } catch (JSONException e) {
            throw new JsonParseException(e);
        }
        return this;
    }

    public Object remove(String key) {
        return json.remove(key);
    }

    public Iterator<String> keys() {
        return json.keys();
    }

    public Object get(String key) {
        return json.opt(key);
    }

    public String getString(String key) {
        return json.optString(key, "");
    }

    public int getInt(String key) {
        return json.optInt(key);
    }

    public long getLong(String key) {
        return json.optLong(key);
    }

    public double getDouble(String key) {
        // A missing or non-numeric value gives NaN here, not 0 as the other number getters do.
        return json.optDouble(key);
    }

    public boolean getBoolean(String key) {
        return json.optBoolean(key);
    }

    public JsonWrapper getObject(String key) {
        JSONObject value = json.optJSONObject(key);
        return value == null ? null : new JsonWrapper(value);
    }

    public JsonArray getArray(String key) {
        JSONArray value = json.optJSONArray(key);
        return value == null ? null : new JsonArray(value);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
