/*
 * Keeps the ad configs of one place id and hands them out one by one. load fetches a group through
 * AdFetcher, sorts its configs by descending value and resets the iterator. nextAd walks that
 * iterator, passing over flow-1 entries. The iterator is never rewound, so only a new load starts
 * over.
 */
package com.yz.a.ads;

import android.content.Context;
import android.os.Handler;

import com.yz.a.ads.loader.AdFetcher;
import com.yz.model.AdRequestModel.AdRequestConfig;
import com.yz.model.AdGroupModel.AdGroup;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class AdManager2 {
    private List<AdRequestConfig> ads;
    private Iterator<AdRequestConfig> adIterator;
    private AdGroup currentAd;
    private Context context;
    private int placeId;
    public int adCount = 0;

    public AdManager2(Context context, int placeId) {
        this.context = context;
        this.placeId = placeId;
    }

    /**
     * Returns null before any successful load and once the iterator is exhausted. The skip
     * recurses once per consecutive flow-1 entry: with entries [flow 1, flow 1, flow 0], the calls
     * go three deep and return the third entry.
     */
    public AdRequestConfig nextAd() {
        if (adIterator == null) {
            //no ads loaded yet
            return null;
        }

        AdRequestConfig adConfig = null;
        if (adIterator.hasNext()) {
            adConfig = adIterator.next();
        }

        //entries with state 1 are skipped
        boolean gradually = (adConfig != null && adConfig.getRequestFlow() == 1);
        if (gradually) {
            adConfig = nextAd();
        }
        return adConfig;
    }

    public List<AdRequestConfig> getAds() {
        return ads;
    }

    public void load(Handler handler, AdFetcher.FetchCallback callback) {
        AdFetcher.fetchAsync(context, handler, placeId, new AdFetcher.FetchCallback() {
            @Override
            public void onLoaded(AdGroup adGroup) {
                // A null or empty group leaves the previous list and iterator in place. The
                // caller's callback is still told onLoaded either way.
                if (adGroup != null && adGroup.getAdsCount() > 0) {
                    List<AdRequestConfig> ads = adGroup.getAdsList();
                    Collections.sort(ads, priceComparator);
                    currentAd = adGroup;
                    AdManager2.this.ads = ads;
                    adIterator = ads.iterator();
                    adCount = ads.size();
                }
                if (callback != null) {
                    callback.onLoaded(adGroup);
                }
            }

            @Override
            public void onFailed() {
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }

    //价格降序
    private Comparator<AdRequestConfig> priceComparator = new Comparator<AdRequestConfig>() {
        @Override
        public int compare(AdRequestConfig adConfig, AdRequestConfig adConfig2) {
            float price1 = adConfig.getValue();
            float price2 = adConfig2.getValue();
            // Equal values return 0, and Collections.sort is stable, so ties keep the fetched
            // order.
            if (price1 < price2) {
                return 1;
            } else if (price1 > price2) {
                return -1;
            } else {
                return 0;
            }
        }
    };
}
