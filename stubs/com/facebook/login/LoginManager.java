/* Stand-in for the Facebook SDK's login manager com.facebook.login.LoginManager. */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginManager {
    private static LoginManager instance;

    DefaultAudience defaultAudience = DefaultAudience.FRIENDS;
    LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    /** The login manager. */
    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public LoginManager setDefaultAudience(DefaultAudience audience) {
        defaultAudience = audience;
        return this;
    }

    public LoginManager setLoginBehavior(LoginBehavior behavior) {
        loginBehavior = behavior;
        return this;
    }

    /** Signs the user out. */
    public void logOut() {
        // Only the token is cleared; the SDK's logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
