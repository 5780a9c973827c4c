/*
 * Starts the Audience Network SDK if it is not yet initialized and logs the message of its init
 * result. It then starts BiddingKit.
 */
package com.yz.ads;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.AudienceNetworkAds;

public class FacebookAdsInitializer implements AudienceNetworkAds.InitListener {

    public static void init(Context context) {
        if (!AudienceNetworkAds.isInitialized(context)) {
            AudienceNetworkAds.buildInitSettings(context)
            .withInitListener(new FacebookAdsInitializer())
            .initialize();
        }
        // BiddingKit init runs on every call, even when the SDK was already initialized.
        com.facebook.biddingkit.bridge.BiddingKit.init(context.getApplicationContext());
    }

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult result) {
        Log.d("FBAudienceNetwork", result.getMessage());
    }
}
