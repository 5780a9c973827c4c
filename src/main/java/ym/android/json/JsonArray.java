package ym.android.json;

import org.json.JSONArray;
import org.json.JSONObject;

/** A JSON array over org.json. */
public class JsonArray {
    final JSONArray json;

    public JsonArray() {
        json = new JSONArray();
    }

    JsonArray(JSONArray json) {
        this.json = json;
    }

    public JsonArray add(Object value) {
        json.put(JsonWrapper.unwrap(value));
        return this;
    }

    public int length() {
        return json.length();
    }

    /** The object at index, or null when there is none. */
    public JsonWrapper getObject(int index) {
        JSONObject value = json.optJSONObject(index);
        return value == null ? null : new JsonWrapper(value);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
