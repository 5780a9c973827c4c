/* Stand-in for the Facebook SDK's login manager (com.facebook.login.i as the code calls it). */
package com.facebook.login;

import com.facebook.AccessToken;

public class i {
    private static i instance;

    DefaultAudience defaultAudience = DefaultAudience.FRIENDS;
    LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    /** The login manager. */
    public static synchronized i b() {
        if (instance == null) {
            instance = new i();
        }
        return instance;
    }

    public i a(DefaultAudience audience) {
        defaultAudience = audience;
        return this;
    }

    public i a(LoginBehavior behavior) {
        loginBehavior = behavior;
        return this;
    }

    /** Signs the user out. */
    public void c() {
        AccessToken.setCurrentAccessToken(null);
    }
}
