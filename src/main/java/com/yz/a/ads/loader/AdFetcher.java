/*
 * Looks up the ad group for a place id in the ad configuration response. fetchAsync runs the
 * blocking lookup on a new thread and posts the outcome to the given Handler, so the callback runs
 * on that handler's thread. A found group goes to onLoaded and none goes to onFailed, while a null
 * callback drops the result. getAdType reads only the cached response and falls back to type 1.
 */
package com.yz.a.ads.loader;

import android.content.Context;
import android.os.Handler;

import com.yz.ads.config.AdConfigRequest;
import com.yz.model.AdConfigModel.AdConfigResponse;
import com.yz.model.AdGroupModel.AdGroup;

import java.util.List;

public class AdFetcher {
    public static void fetchAsync(final Context context, final Handler handler, final int placeId, final FetchCallback callback) {
        new Thread() {
            @Override
            public void run() {
                final AdGroup adGroup = findCachedAd(context, placeId);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            if (adGroup != null) {
                                callback.onLoaded(adGroup);
                            } else {
                                callback.onFailed();
                            }
                        }
                    }
                });
            }
        }.start();
    }

    public static AdGroup findCachedAd(Context context, int placeId) {
        AdConfigRequest adConfigRequest = new AdConfigRequest(context);

        AdConfigResponse adConfig = adConfigRequest.execute();
        if (adConfig != null && adConfig.getGroupsCount() > 0) {
            List<AdGroup> adGroups = adConfig.getGroupsList();
            for (AdGroup adGroup : adGroups) {
                // The first match wins. A group is taken only if its place id matches, it is
                // enabled and it has at least one ad.
                if (adGroup.getPlaceId() == placeId && adGroup.isEnabled() && adGroup.getAdsCount() > 0) {
                    return adGroup;
                }
            }
        }

        return null;
    }


    public static int getAdType(Context context, int placeId) {
        AdConfigRequest adConfigRequest = new AdConfigRequest(context);
        AdConfigResponse adConfig = adConfigRequest.fromCache();

        if (adConfig != null && adConfig.getGroupsCount() > 0) {
            List<AdGroup> adGroups = adConfig.getGroupsList();
            for (AdGroup adGroup : adGroups) {
                if (adGroup != null) {
                    // Unlike the lookup above, this check ignores enabled state and ad count.
                    if (adGroup.getPlaceId() == placeId) {
                        return adGroup.getAdType();
                    }
                }
            }
        }

        return 1;
    }

    public interface FetchCallback {
        void onLoaded(AdGroup adGroup);

        void onFailed();
    }
}
