/*
 * Collects request parameters in a LinkedHashMap, so pairs keep the order they were first added,
 * and renders them as a URL-encoded form body. Putting an existing key again replaces its value
 * but keeps its first position.
 */
package ym.android.net.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** A request's params in the order they were added. */
public class RequestParams {
    private final LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();

    public RequestParams(Map<String, Object> initial) {
        if (initial != null) {
            params.putAll(initial);
        }
    }

    /**
     * Returns the live map rather than a copy, so a caller's changes show up in the next
     * toFormString.
     */
    public LinkedHashMap<String, Object> getParams() {
        return params;
    }

    public void put(String key, Object value) {
        params.put(key, value);
    }

    /** key=value pairs, URL-encoded and joined by '&'. */
    public String toFormString() {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // '&' goes only between pairs, so a=1 then b="x y" gives "a=1&b=x+y".
                if (form.length() > 0) form.append('&');
                // Values pass through String.valueOf, so a null value is sent as the text "null".
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return form.toString();
    }
}
