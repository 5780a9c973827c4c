/*
 * Sets up the process once the app starts: it records itself as the shared instance, then starts
 * analytics, remote config, ads, notifications, payments, background sync and attribution in a
 * fixed order. Remote config is started before its two values are copied into AdwConversion, and
 * that happens before AdwConversion reports. getPlayerPrefs gives other code the preference file
 * that Unity's PlayerPrefs write.
 */
package com.misaza.strategy.tower;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.facebook.applinks.AppLinkData;
import com.misaza.strategy.tower.analytics.AnalyticsHelper;
import com.misaza.strategy.tower.analytics.FirebaseAnalyticsHelper;
import com.misaza.strategy.tower.config.RemoteConfigHelper;
import com.misaza.strategy.tower.notification.UserNotificationManager;
import com.misaza.strategy.tower.service.SyncService;
import com.misaza.strategy.tower.service.SyncServiceJbS;
import com.misaza.strategy.tower.util.AnalyticsInitializer;
import com.yz.ads.FacebookAdsInitializer;
import com.yz.common.attribution.AdjustTracker;
import com.yz.common.attribution.AdwConversion;
import com.yz.common.attribution.FacebookLinkReporter;

import java.util.Collections;

import ym.android.pay.YmPay;
import ym.android.pay.YmPayConfig;

public class MyApplication extends Application {

    public static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that anything started below, and any later caller such as
        // UnityPlayerActivity.getLoginUserId, can reach the application through the static field.
        instance = this;
        AnalyticsHelper.getInstance(this).init();
        FirebaseAnalyticsHelper.getInstance(this);
        // Has to run before the two getters below, whose values AdwConversion then carries into
        // reportAdwIfDue.
        RemoteConfigHelper.init();
        AdwConversion.adwId = RemoteConfigHelper.getADWLID();
        AdwConversion.adwKey = RemoteConfigHelper.getADWDTKN();
        new AnalyticsInitializer(this).initAnalytics();
        FacebookAdsInitializer.init(this);
        UserNotificationManager.Init();
        // The SKU lists are filled from the app's resources before YmPay.init, so payments start
        // with them already set.
        YmPayConfig payConfig = new YmPayConfig();
        Collections.addAll(payConfig.subscriptionSkus, getResources().getStringArray(R.array.subscription_skus));
        Collections.addAll(payConfig.unverifiedSkus, getResources().getStringArray(R.array.unverified_skus));
        YmPay.getInstance().init(payConfig);
        // From API 26 (O) background service starts are restricted, so newer devices schedule the
        // job version and older ones start SyncService directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SyncServiceJbS.schedule(this);
        } else {
            startService(new Intent(this, SyncService.class));
        }
        AdjustTracker.init(this, 0);
        AdwConversion.reportAdwIfDue(this, false);
        // The handler runs whenever the deferred link lookup completes, and passes on whatever
        // AppLinkData it receives.
        AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                FacebookLinkReporter.reportAppLink(MyApplication.this, appLinkData);
            }
        });
    }

    /**
     * The preferences that Unity's PlayerPrefs write.
     */
    public SharedPreferences getPlayerPrefs() {
        // The file name is the package name plus a fixed suffix, e.g. "com.misaza.strategy.tower"
        // gives "com.misaza.strategy.tower.v2.playerprefs", opened private to the app.
        return getSharedPreferences(getPackageName() + ".v2.playerprefs", MODE_PRIVATE);
    }
}
