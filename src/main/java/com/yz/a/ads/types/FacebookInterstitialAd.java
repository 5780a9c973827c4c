/*
 * Wraps a Facebook interstitial that can be shown at most once.
 */
package com.yz.a.ads.types;

import android.view.ViewGroup;

import com.facebook.ads.InterstitialAd;

public class FacebookInterstitialAd extends BaseAd {
    public InterstitialAd interstitial;

    private boolean shown = false;

    public FacebookInterstitialAd(InterstitialAd interstitial) {
        this.network = "fb";
        this.adType = 1;
        this.interstitial = interstitial;
    }

    @Override
    public boolean show(ViewGroup rootView) {
        // Requires a loaded ad; the shown flag blocks a second display even if the SDK object
        // still reports loaded.
        if (interstitial != null && interstitial.isAdLoaded() && !shown) {
            try {
                interstitial.show();
                shown = true;
                return true;
            } catch (NullPointerException e) {
                e.printStackTrace();
                return false;
            }

        } else {
            return false;
        }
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
}
