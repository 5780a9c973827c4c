/*
 * Wraps an AdMob interstitial for a place id. show installs a full-screen callback and asks the
 * SDK to display the ad on the stored Activity. The callback reports clicks to the ad callback and
 * to analytics, tracks impressions and posts an InterstitialDismissedEvent on dismissal. It drops
 * the interstitial after dismissal or a failed show, so each instance is single use.
 */
package com.yz.a.ads.types;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.yz.ads.event.InterstitialDismissedEvent;
import com.yz.ads.analytics.AdAnalytics;
import com.yz.base.AppInitializer;
import org.greenrobot.eventbus.EventBus;

public class AdmobInterstitialAd extends BaseAd {
    public InterstitialAd interstitial;
    public int placeId;
    private Activity activity;

    public AdmobInterstitialAd(Activity activity, InterstitialAd interstitial, int placeId) {
        this.activity = activity;
        this.interstitial = interstitial;
        this.placeId = placeId;
        this.network = "am";
        this.adType = 1;
    }

    @Override
    public boolean show(ViewGroup rootView) {

        if (interstitial == null) {
            return false;
        }

        // The listeners read adConfig.getKey(), so adConfig must be set before show is called.
        interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                // Clicks are the only event forwarded to the AdCallback.
                notifyCallback();
                AdAnalytics.track(activity, "am", "clk", adConfig.getKey(), placeId, "");
                logEvent("onAdClicked");
            }
            @Override
            public void onAdDismissedFullScreenContent() {
                logEvent("onAdDismissedFullScreenContent");
                EventBus.getDefault().post(new InterstitialDismissedEvent(placeId, adConfig.getKey()));
                // Clearing the reference makes later show calls return false.
                interstitial = null;
            }
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                logEvent("onAdFailedToShowFullScreenContent adError:" + adError.toString());
                interstitial = null;
            }
            @Override
            public void onAdImpression() {
                logEvent("onAdImpression");
                AdAnalytics.track(activity, "am", "imp", adConfig.getKey(), placeId, "");
            }
            @Override
            public void onAdShowedFullScreenContent() {
                logEvent("onAdShowedFullScreenContent");
            }
        });


        interstitial.show(activity);
        // True only means display was requested; a failure to show arrives later through the
        // callback above.
        return true;
    }

    @Override
    public void setCallback(AdCallback adCallback) {
        this.callback = adCallback;
    }

    public void notifyCallback() {
        if (callback != null) {
            callback.onAdEvent(this);
        }
    }

    public void logEvent(String s) {
        // Logging happens only once AppInitializer reports the app initialized.
        if (AppInitializer.getInstance(activity).isInitialized()) {
            Log.e("zf_bug", "===== ad ===== Admob Interstitial ad " + s + " key:" + adConfig.getKey() + " placeId:" + placeId);
        }
    }

}
