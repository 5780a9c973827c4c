/*
 * Turns a Facebook access token into a local and a server-side login. A Graph "me" request reads
 * the profile, and the user's id, name, picture URL and a got_fb_info flag are saved in
 * preferences. The profile is then posted as JSON to the app's login API, and the returned user id
 * is kept. The caller follows progress through FbInfoCallback: onInfoLoading, then onInfoLoaded or
 * onInfoFailed. Problems before the server call go to handleLoginFailure, which logs out of
 * Facebook and shows a toast. loadFriends starts two friends requests.
 */
package com.misaza.strategy.tower.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.misaza.strategy.tower.R;
import com.misaza.strategy.tower.UnityPlayerActivity;
import com.misaza.strategy.tower.api.ApiClient;
import com.misaza.strategy.tower.response.DataResponse;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.internal.ImageRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;

import retrofit2.Response;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelper {

    public static void fetchUserProfile(final Context context, AccessToken token, final LoginButton loginButton, final UnityPlayerActivity.FbInfoCallback callback) {
        // A null token fails at once with the general failure toast.
        if (token != null) {

            GraphRequest request = GraphRequest.newMeRequest(
                    token,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {

                            try {
                                // getString throws if id is missing, and a null object throws too;
                                // both reach the outer catch and the same failure path as an empty
                                // id.
                                String userId = object.getString("id");
                                if (TextUtils.isEmpty(userId)) {
                                    handleLoginFailure(context, loginButton, false);
                                    return;
                                }
                                String name = object.getString("name");
                                // The picture URL is built locally from the id at 100 by 100
                                // pixels, not taken from the picture field requested below.
                                String profilePic = ImageRequest.getProfilePictureUri(userId, 100, 100).toString();
                                PreferenceUtil.setString(context, "fb_user_id", userId);
                                PreferenceUtil.setString(context, "fb_user_name", name);
                                PreferenceUtil.setString(context, "fb_user_profile_pic", profilePic);
                                // The profile fields are saved before the server login, so they
                                // stay saved even if that call fails.
                                PreferenceUtil.setBoolean(context, "got_fb_info", true);

                                JSONObject json = new JSONObject();
                                if (callback != null) {
                                    // onInfoLoading fires only after the profile is stored and
                                    // before the request body is built.
                                    callback.onInfoLoading();
                                }
                                // A missing first or last name stops filling the JSON at that key,
                                // but the request still goes out with the keys already put.
                                try {
                                    json.put("uniqId", userId);
                                    json.put("authType", 1);
                                    json.put("firstName", object.getString("first_name"));
                                    json.put("lastName", object.getString("last_name"));
                                    json.put("profileUrl", profilePic);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The JSON text goes out as a text/plain body.
                                RequestBody body = RequestBody.create(MediaType.parse("text/plain"), json.toString());
                                retrofit2.Call<DataResponse> call = ApiClient.getLoginApi().login(body);
                                call.enqueue(new retrofit2.Callback<DataResponse>() {
                                    @Override
                                    public void onResponse(retrofit2.Call<DataResponse> call, Response<DataResponse> response) {
                                            DataResponse dr = response.body();
                                            // Only a successful HTTP status with a body whose data
                                            // has a non-zero user id counts as loaded; everything
                                            // else reports failure.
                                            if (dr != null &&
                                                    response.isSuccessful() &&
                                                    dr.getData() != null &&
                                                    dr.getData().getUserId() != 0) {
                                                PreferenceUtil.setLong(context, "user_id", dr.getData().getUserId());
                                                if (callback != null) {
                                                    callback.onInfoLoaded();
                                                }
                                            } else if (callback != null) {
                                                callback.onInfoFailed();
                                            }
                                    }

                                    @Override
                                    public void onFailure(retrofit2.Call<DataResponse> call, Throwable t) {
                                        if (callback != null) {
                                            callback.onInfoFailed();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any exception while reading the profile or preparing the request
                                // logs out and shows the failure toast.
                                handleLoginFailure(context, loginButton, false);
                            }
                        }
                    });

            Bundle parameters = new Bundle();
            // These are the profile fields asked of the Graph API for the "me" request.
            parameters.putString("fields", "id,first_name,last_name,name,picture");
            request.setParameters(parameters);
            request.executeAsync();
        } else {
            handleLoginFailure(context, loginButton, false);
        }
    }

    public static void loadFriends(final Context context, AccessToken token) {
        GraphRequest r = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends", null, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {

            }
        });
        r.executeAsync();
        GraphRequest request = GraphRequest.newMyFriendsRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONArrayCallback() {

                    @Override
                    public void onCompleted(JSONArray jsonArray, GraphResponse response) {

                    }
                });

        Bundle parameters = new Bundle();
        // Asks for up to 5000 friends in one page, with id, name and picture for each.
        parameters.putString("limit", "5000");
        parameters.putString("fields", "id,name,picture");

        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * canceled chooses between the cancel toast and the failure toast; every call in this class
     * passes false.
     */
    public static void handleLoginFailure(Context context, LoginButton button, boolean canceled) {
        if (button != null) {
            LoginManager loginManager = LoginManager.getInstance();
            // The button's audience and login behaviour are copied onto LoginManager before
            // logging out; with a null button there is no logout at all.
            loginManager.setDefaultAudience(button.getDefaultAudience());
            loginManager.setLoginBehavior(button.getLoginBehavior());
            loginManager.logOut();
        }
        // Without a context no toast is shown, but the logout above still happens.
        if (context != null) {
            if (canceled) {
                Toast.makeText(context, context.getString(R.string.sign_in_cancel), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, context.getString(R.string.sign_in_failure), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
