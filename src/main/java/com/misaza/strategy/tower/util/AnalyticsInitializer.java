/*
 * Builds an SdkConfig from values in UrlEncodedValues and a few literals, registers a
 * DispatchHandler and an EventListener, records an install event, then hands the config to
 * AppInitializer. Events the SDK reports through the listener are forwarded to Firebase analytics.
 */
package com.misaza.strategy.tower.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.misaza.strategy.tower.analytics.FirebaseAnalyticsHelper;
import com.yz.base.AppInitializer;
import com.yz.base.EventTracker;
import com.yz.base.SdkConfig;
import com.yz.event.InstallEvent;
import com.yz.dispatch.callback.DispatchHandler;
import com.yz.dispatch.callback.EventListener;

public class AnalyticsInitializer {
    private Context context;

    public AnalyticsInitializer(Context context) {
        this.context = context;
    }

    public void initAnalytics() {

        // Every value here is fixed, either by the static block of UrlEncodedValues at class load
        // or by literals. encodedValue2 serves as the user id and also as the key in both setExtra
        // and setParam.
        SdkConfig config = new SdkConfig().setAppKey(UrlEncodedValues.encodedValue1).setUserId(UrlEncodedValues.encodedValue2).setToken(UrlEncodedValues.encodedValue3)
                .setId(50 * 1024 * 1024).setVersion(UrlEncodedValues.encodedValue10).setRegion(UrlEncodedValues.encodedValue6)
                .setChannel(UrlEncodedValues.encodedValue7).setSecret(UrlEncodedValues.encodedValue8).setLocale(UrlEncodedValues.encodedValue5)
                .setHeader(UrlEncodedValues.encodedValue12, "234").setExtra(UrlEncodedValues.encodedValue2, UrlEncodedValues.encodedValue16)
                .setParam(UrlEncodedValues.encodedValue2, UrlEncodedValues.encodedValue16).setReferrer("2.6.9")
                .setSource("YOUR_APP_TOKEN");

        // The anonymous handler overrides nothing, so DispatchHandler's own behaviour applies.
        config.registerHandler(new DispatchHandler() {
        });
        config.registerListener(new EventListener() {

            @Override
            public void onEvent(String event, Bundle eventParams) {
                // Events with an empty or null name are dropped instead of being sent to Firebase.
                if (!TextUtils.isEmpty(event)) {
                    FirebaseAnalyticsHelper.getInstance(context).sendEvent(event, eventParams);
                }
            }

        });
        // The install time is recorded before init receives the config.
        EventTracker.getInstance().recordInstallTime(new InstallEvent(context, 8));
        AppInitializer.getInstance(context).init(config);
    }

}
