/* Stand-in for the Facebook SDK's com.facebook.AccessToken: a signed-in user's token. */
package com.facebook;

public class AccessToken {
    private static AccessToken current;

    final String token;
    final String applicationId;
    final String userId;

    public AccessToken(String token, String applicationId, String userId) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    /** The current token, null when no one is signed in. */
    public static AccessToken getCurrentAccessToken() {
        return current;
    }
}
