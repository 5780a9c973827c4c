package com.misaza.strategy.tower;

import android.app.Application;
import android.content.SharedPreferences;

import com.misaza.strategy.tower.analytics.AnalyticsHelper;
import com.misaza.strategy.tower.analytics.FirebaseAnalyticsHelper;
import com.misaza.strategy.tower.config.RemoteConfigHelper;
import com.misaza.strategy.tower.notification.UserNotificationManager;
import com.misaza.strategy.tower.util.AnalyticsInitializer;
import com.yz.ads.FacebookAdsInitializer;

public class MyApplication extends Application {

    public static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AnalyticsHelper.getInstance(this);
        FirebaseAnalyticsHelper.getInstance(this);
        RemoteConfigHelper.init();
        new AnalyticsInitializer(this).initAnalytics();
        FacebookAdsInitializer.init(this);
        UserNotificationManager.Init();
    }

    /**
     * The preferences that Unity's PlayerPrefs write.
     */
    public SharedPreferences getPlayerPrefs() {
        return getSharedPreferences(getPackageName() + ".v2.playerprefs", MODE_PRIVATE);
    }
}
