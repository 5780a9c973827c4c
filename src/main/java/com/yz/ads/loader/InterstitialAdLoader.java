/*
 * Standalone interstitial path that reports to an AdCallback. requestBid starts the bid request
 * from the calling thread, and a non-null response is posted to the handler's thread. There,
 * loadBid loads an ad only for a positive price and reports a loss otherwise. When the ad loads,
 * the loader registers itself in the static instances map under its slot for getInstance, and it
 * leaves the map when the ad is displayed. setCallback must be called before loading, because
 * onError, onAdLoaded and onAdClicked call the callback without a null check.
 */
package com.yz.ads.loader;

import android.content.Context;
import android.os.Handler;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.biddingkit.bidders.BidResponseCallback;
import com.facebook.biddingkit.facebook.bidder.FacebookBidder;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.yz.ad.callback.AdCallback;

import java.util.concurrent.ConcurrentHashMap;

public class InterstitialAdLoader implements InterstitialAdListener {

    private InterstitialAd interstitialAd;
    private boolean testMode;
    private Context context;
    private Handler handler = new Handler();
    private AdCallback callback;
    private int slotId;
    private String placementId;
    private String adUnitId;

    /**
     * Holds loaded, not yet displayed loaders by slot id. A newer load for the same slot replaces
     * the older entry.
     */
    public static ConcurrentHashMap<Integer, InterstitialAdLoader> instances = new ConcurrentHashMap<>();

    public InterstitialAdLoader(Context context, int slotId, String placementId, String adUnitId) {
        this.context = context;
        this.slotId = slotId;
        this.placementId = placementId;
        this.adUnitId = adUnitId;
    }

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    public void requestBid() {
        FacebookBidder.Builder request = new FacebookBidder.Builder(placementId, adUnitId, FacebookAdBidFormat.INTERSTITIAL,
            BidderTokenProvider.getBidderToken(context.getApplicationContext()));

        if (testMode) {
            request.setTestMode(true);
        }

        request.buildWithNotifier().retrieveBidWithNotificationCompleted(new BidResponseCallback() {
            @Override
            public void handleBidResponse(final BidWithNotification bid) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null bid is dropped, so neither a win nor a loss is reported for it.
                        if (bid != null) {
                            loadBid(bid);
                        }
                    }
                });
            }

            @Override
            public void handleBidResponseFailure(String s) {
            }
        });
    }

    private void loadBid(BidWithNotification bid) {
        // Only a value above 0 from getPrice() loads an ad; 0 or less calls notifyLoss() instead.
        if (bid.getPrice() > 0) {
            interstitialAd = new InterstitialAd(context, bid.getPlacementId());
            InterstitialAd.InterstitialLoadAdConfig config = interstitialAd
                .buildLoadAdConfig()
                .withAdListener(this)
                .withBid(bid.getPayload())
                .build();
            interstitialAd.loadAd(config);
            // notifyWin() runs as soon as loading starts, before onAdLoaded.
            bid.notifyWin();
        } else {
            bid.notifyLoss();
        }
    }

    /**
     * Returns true only for a fully loaded ad. It returns false before onAdLoaded and after a
     * dismissal has destroyed the ad.
     */
    public boolean showAd() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
            return true;
        }
        return false;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        // Removed on display, so getInstance no longer returns a loader whose ad has been shown.
        instances.remove(slotId);
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // Destroying and clearing the ad makes isAdLoaded and showAd return false afterwards.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // Passes 1 to the callback and drops the details in adError.
        callback.onAdError(1);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Registered before the callback runs, so the callback can already find this loader
        // through getInstance.
        instances.put(slotId, this);
        callback.onAdLoaded(null);
    }

    @Override
    public void onAdClicked(Ad ad) {
        // Clicks reach the callback as event "clk" with 1 and no extra data.
        callback.onAdEvent(1, "clk", null);
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    public boolean isAdLoaded() {
        return interstitialAd != null && interstitialAd.isAdLoaded();
    }

    public static InterstitialAdLoader getInstance(int slotId) {
        return instances.get(slotId);
    }


}
