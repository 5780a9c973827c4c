/* Stand-in for Facebook Audience Network's com.facebook.ads.InterstitialAd (see FullScreenAdStub). */
package com.facebook.ads;

import android.content.Context;

import java.util.EnumSet;

public class InterstitialAd extends FullScreenAdStub {

    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        load(config.listener, config.bid);
    }

    @Override
    protected void present() {
        InterstitialAdListener l = (InterstitialAdListener) listener;
        // Displayed, impression and dismissed fire back to back here; the SDK fires the dismissal
        // only when the user closes the ad.
        l.onInterstitialDisplayed(this);
        l.onLoggingImpression(this);
        l.onInterstitialDismissed(this);
    }

    public static class InterstitialLoadAdConfig {
        InterstitialAdListener listener;
        String bid;
        EnumSet<CacheFlag> cacheFlags;
    }

    public class InterstitialAdLoadConfigBuilder {
        private final InterstitialLoadAdConfig config = new InterstitialLoadAdConfig();

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            config.listener = listener;
            return this;
        }

        public InterstitialAdLoadConfigBuilder withBid(String bid) {
            config.bid = bid;
            return this;
        }

        /**
         * The flags are kept but never read in this stub.
         */
        public InterstitialAdLoadConfigBuilder withCacheFlags(EnumSet<CacheFlag> flags) {
            config.cacheFlags = flags;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return config;
        }
    }
}
