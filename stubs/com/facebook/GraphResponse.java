/* Stand-in for the Facebook SDK's com.facebook.GraphResponse: a Graph answer or its error. */
package com.facebook;

public class GraphResponse {
    final Object data;
    final String error;

    GraphResponse(Object data, String error) {
        this.data = data;
        this.error = error;
    }

    @Override
    public String toString() {
        return error != null ? "error: " + error : String.valueOf(data);
    }
}
