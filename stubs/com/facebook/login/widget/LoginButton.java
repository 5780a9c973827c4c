/* Stand-in for the Facebook SDK's com.facebook.login.widget.LoginButton. */
package com.facebook.login.widget;

import android.content.Context;
import android.widget.Button;

import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;

public class LoginButton extends Button {
    private DefaultAudience defaultAudience = DefaultAudience.FRIENDS;
    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    /**
     * Clicking does nothing in this stub; the SDK's button starts a login.
     */
    public LoginButton(Context context) {
        super(context);
    }

    public DefaultAudience getDefaultAudience() {
        return defaultAudience;
    }

    public LoginBehavior getLoginBehavior() {
        return loginBehavior;
    }
}
