/*
 * Stand-in for the Facebook SDK's com.facebook.GraphRequest. The Graph's users are the map `users`
 * (id to profile JSON; the host or tests fill it). "/me" answers the signed-in user's requested
 * fields, "/me/friends" the profile's "friends" array; an unknown user or no token is an error.
 * Answers come on the main looper.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GraphRequest {

    public static final Map<String, JSONObject> users = new ConcurrentHashMap<String, JSONObject>();

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken token;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters;

    /**
     * The method argument is ignored here, and every request is answered as a read; the SDK sends
     * the request with the given HTTP method.
     */
    public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.token = token;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, final GraphJSONObjectCallback callback) {
        return new GraphRequest(token, "/me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted((JSONObject) response.data, response);
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken token, final GraphJSONArrayCallback callback) {
        return new GraphRequest(token, "/me/friends", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted((JSONArray) response.data, response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Sends the request on a background thread. */
    public void executeAsync() {
        // Returns nothing in this stub, unlike the SDK's executeAsync, which returns the
        // GraphRequestAsyncTask it started.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GraphResponse response = answer();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onCompleted(response);
                        }
                    }
                });
            }
        }).start();
    }

    private GraphResponse answer() {
        JSONObject user = token == null ? null : users.get(token.userId);
        if (user == null) {
            return new GraphResponse(null, "invalid access token");
        }
        try {
            if ("/me/friends".equals(graphPath)) {
                JSONArray friends = user.optJSONArray("friends");
                return new GraphResponse(friends != null ? friends : new JSONArray(), null);
            }
            JSONObject me = new JSONObject().put("id", token.userId);
            String fields = parameters.getString("fields");
            for (String field : (fields == null ? "name" : fields).split(",")) {
                if (user.has(field)) {
                    me.put(field, user.get(field));
                }
            }
            return new GraphResponse(me, null);
        } catch (Exception e) {
            return new GraphResponse(null, e.toString());
        }
    }
}
