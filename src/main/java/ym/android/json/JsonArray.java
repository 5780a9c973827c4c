/*
 * Wraps an org.json array: added JsonWrapper or JsonArray values are unwrapped to their org.json
 * form first, and objects read back are wrapped again around the same data.
 */
package ym.android.json;

import org.json.JSONArray;
import org.json.JSONException;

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

    /** The object at index; throws JsonParseException when there is none. */
    public JsonWrapper getObject(int index) {
        try {
            // An element that exists but is not an object raises the same JsonParseException.
            return new JsonWrapper(json.getJSONObject(index));
        } catch (JSONException e) {
            throw new JsonParseException(e);
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
