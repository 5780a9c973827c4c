/*
 * Base for one Facebook bid-and-load cycle. requestBid fetches a bid on the scheduler, and its
 * callbacks move to the handler's thread to store the price in AdPriceCache, keep the bid and
 * notify the listener. show then loads the kept bid through the subclass's loadAd and reports a
 * win, while reportLoss reports a loss; the loading flag allows only one of these per bid request.
 * The static adCache is shared by all wrappers: subclasses fill it when an ad loads, and getCached
 * treats expired entries as absent.
 */
package com.yz.ads.loader;

import android.content.Context;
import android.os.Handler;

import com.facebook.ads.BidderTokenProvider;
import com.facebook.biddingkit.bidders.BidResponseCallback;
import com.facebook.biddingkit.facebook.bidder.FacebookBidder;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.yz.a.ads.loader.AdErrorFilter;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class AdWrapper {

    /**
     * Keyed by slot id or 1001. Subclasses put entries on load and remove them on display or
     * impression.
     */
    public static ConcurrentHashMap<Integer, CachedAd> adCache = new ConcurrentHashMap<>();

    protected Context context;
    protected boolean loading;
    protected String placementId;
    protected String adUnitId;
    protected int slotId;

    protected BidWithNotification bid;
    protected AdListener listener;

    /**
     * Bound to the Looper of the thread that constructs the wrapper, so bid callbacks run there;
     * that thread must have a Looper.
     */
    protected Handler handler = new Handler();
    protected boolean testMode;
    /**
     * Used only to choose the price key in AdPriceCache.
     */
    private boolean rewarded;

    public AdWrapper(Context context, boolean rewarded, int slotId, String placementId, String adUnitId) {
        this.context = context;
        this.slotId = slotId;
        this.placementId = placementId;
        this.adUnitId = adUnitId;
        this.rewarded = rewarded;
    }

    public void requestBid(ScheduledExecutorService scheduler) {
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                // The bidder token is fetched on the scheduler thread, not the caller's.
                FacebookBidder.Builder request = new FacebookBidder.Builder(placementId, adUnitId, getAdType(),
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
                                // Price is stored as getPrice() divided by 100, so 250 gives 2.5;
                                // negative values are not stored.
                                if (bid != null && bid.getPrice() >= 0){
                                    // In rewarded mode, a slot that AdErrorFilter.isRecoverable
                                    // accepts shares price key 1001; every other case uses its own
                                    // slot id.
                                    AdPriceCache.putPrice(rewarded &&
                                        AdErrorFilter.isRecoverable(slotId) ? 1001 : slotId,
                                        bid.getPrice() / 100.0);
                                }
                                // A null bid is stored too and clears any earlier one, so show
                                // then does nothing and getPrice returns 0.
                                AdWrapper.this.bid = bid;
                                if (listener != null) {
                                    listener.onBidReady();
                                }
                            }
                        });
                    }

                    @Override
                    public void handleBidResponseFailure(String s) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onBidFailed();
                                }
                            }
                        });
                    }
                });
                // Reset right after the request is sent, before any response arrives, so each new
                // bid request lets show or reportLoss run again.
                loading = false;
            }
        }, 0, TimeUnit.SECONDS);
    }

    protected abstract FacebookAdBidFormat getAdType();

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void show(ScheduledExecutorService scheduler) {
        // Shared with reportLoss: after either one runs, both are ignored until requestBid resets
        // the flag.
        if (loading) return;
        // Set even when there is no bid, so a show without a bid still blocks later calls.
        loading = true;
        if (bid != null) {
            // Loads on the calling thread; notifyWin() then runs on the scheduler thread, for the bid
            // shown even if a newer bid has arrived since.
            final BidWithNotification shownBid = bid;
            loadAd(shownBid);
            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    shownBid.notifyWin();
                }
            }, 0, TimeUnit.SECONDS);
        }
    }

    public abstract void loadAd(BidWithNotification bid);

    public abstract boolean showAd();

    public void reportLoss(ScheduledExecutorService scheduler) {
        if (loading) return;
        loading = true;
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                // Reads bid when the task runs, so a bid stored in the meantime is the one
                // reported lost.
                if (bid != null) {
                    bid.notifyLoss();
                }
            }
        }, 0, TimeUnit.SECONDS);
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Expired entries return null but stay in the map until removeCached drops them.
     */
    public static CachedAd getCached(int slotId) {
        CachedAd cached = adCache.get(slotId);
        if (cached == null || cached.isExpired()) {
            return null;
        } else {
            return cached;
        }
    }

    public static void removeCached(int slotId) {
        if (adCache.containsKey(slotId)) {
            adCache.remove(slotId);
        }
    }

    public double getPrice() {
        // getPrice() divided by 100, e.g. 150 gives 1.5; 0 without a bid.
        return bid != null? (bid.getPrice() / 100.0) : 0;
    }
}
