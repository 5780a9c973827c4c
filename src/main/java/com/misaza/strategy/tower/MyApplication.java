package com.misaza.strategy.tower;

import android.app.Application;
import android.content.SharedPreferences;

import com.misaza.strategy.tower.analytics.AnalyticsHelper;
import com.misaza.strategy.tower.analytics.FirebaseAnalyticsHelper;
import com.misaza.strategy.tower.config.RemoteConfigHelper;
import com.misaza.strategy.tower.notification.UserNotificationManager;
import com.misaza.strategy.tower.util.AnalyticsInitializer;
import com.yz.ads.FacebookAdsInitializer;
import com.yz.common.attribution.AdwConversion;

import ym.android.pay.YmPay;
import ym.android.pay.YmPayConfig;

public class MyApplication extends Application {

    public static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AnalyticsHelper.getInstance(this);
        FirebaseAnalyticsHelper.getInstance(this);
        RemoteConfigHelper.init();
        AdwConversion.adwId = RemoteConfigHelper.getADWLID();
        AdwConversion.adwKey = RemoteConfigHelper.getADWDTKN();
        new AnalyticsInitializer(this).initAnalytics();
        FacebookAdsInitializer.init(this);
        UserNotificationManager.Init();
        YmPay.getInstance().init(new YmPayConfig());
    }

    /**
     * The preferences that Unity's PlayerPrefs write.
     */
    public SharedPreferences getPlayerPrefs() {
        return getSharedPreferences(getPackageName() + ".v2.playerprefs", MODE_PRIVATE);
    }
}
