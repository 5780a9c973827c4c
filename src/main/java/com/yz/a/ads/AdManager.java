package com.yz.a.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.yz.a.ads.loader.AdErrorFilter;
import com.yz.a.ads.types.AdOption;
import com.yz.ad.adapter.BaseAdAdapter;
import com.yz.ad.callback.AdCallback;
import com.yz.ad.callback.RewardAdCallback;
import com.yz.model.AdRequestModel.AdRequestConfig;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Waterfall over the candidates: one adapter loads at a time, in the order given; a failure or its
 * timeout moves on to the next, the first load ends the waterfall. Adapters report through
 * AdapterEventTask on the handler. show shows the best cached option of the place.
 */
public class AdManager {
    /** The group's ad type (1 interstitial, 5 rewarded, 1000 rewarded shared under 1001). */
    public int adType;
    public int sourceType;
    /** Milliseconds each adapter may take to load; 0 means no limit. */
    public int timeout;
    public Activity activity;
    public Config config;
    public final Handler handler = new Handler(Looper.getMainLooper());

    private final int placeId;
    private int loadType;
    private List<AdRequestConfig> candidates = new ArrayList<AdRequestConfig>();
    private int next;
    private BaseAdAdapter current;
    private AdCallback callback;
    private boolean loaded;

    public static class Config {
        public int priority;
    }

    public AdManager(Activity activity, int placeId) {
        this.activity = activity;
        this.placeId = placeId;
    }

    public void setCandidates(List<AdRequestConfig> candidates) {
        this.candidates = candidates;
    }

    /** The group's ad type. */
    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setTimeoutMillis(int timeoutMillis) {
        this.timeout = timeoutMillis;
    }

    public void setRewardCallback(RewardAdCallback callback) {
        this.callback = callback;
    }

    public AdCallback getCallback() {
        return callback;
    }

    public int getLoadType() {
        return loadType;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void load() {
        loadNext(0);
    }

    private void loadNext(int lastError) {
        while (next < candidates.size()) {
            AdRequestConfig config = candidates.get(next++);
            try {
                final BaseAdAdapter adapter = BaseAdAdapter.createAdapterAndLoad(this, placeId, config.getAdType(), config, false);
                current = adapter;
                if (timeout > 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!loaded && current == adapter) {
                                new AdapterEventTask(adapter, 2, -1, null).run();
                            }
                        }
                    }, timeout);
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        current = null;
        if (callback != null) {
            callback.onAdError(lastError);
        }
    }

    private int cacheKey() {
        return adType == 1000 && AdErrorFilter.isRecoverable(placeId) ? 1001 : placeId;
    }

    /** An adapter passes on a click. */
    public void handleAdapterClick(BaseAdAdapter adapter) {
        if (callback != null) {
            callback.onAdEvent(adapter.requestType, "clk", String.valueOf(adapter.priority));
        }
    }

    /** Shows the best cached option; it is used up by the show. */
    public boolean show(ViewGroup rootView) {
        AdOption option = AdCache.getInstance().getOption(placeId);
        if (option == null || option.ad == null) {
            return false;
        }
        AdCache.getInstance().remove(placeId, option);
        boolean shown = option.ad.show(rootView);
        if (shown && callback != null) {
            callback.onAdShown(null);
        }
        return shown;
    }

    /** Event 1: the adapter loaded (its ad is in the cache); event 2: it failed with errorCode. */
    public class AdapterEventTask implements Runnable {
        private final BaseAdAdapter adapter;
        private final int event;
        private final int errorCode;
        private final JSONObject errorJson;

        public AdapterEventTask(BaseAdAdapter adapter, int event, int errorCode, JSONObject errorJson) {
            this.adapter = adapter;
            this.event = event;
            this.errorCode = errorCode;
            this.errorJson = errorJson;
        }

        @Override
        public void run() {
            if (loaded) {
                return;
            }
            if (event == 1) {
                loaded = true;
                AdOption option = AdCache.getInstance().get(cacheKey(), adapter.requestConfig.getKey());
                if (callback != null) {
                    callback.onAdapterLoaded(adapter);
                    callback.onAdReady();
                    callback.onAdLoaded(option != null ? option.ad : null);
                }
            } else if (adapter == current) {
                if (callback != null) {
                    callback.onAdFailed(adapter, errorCode, errorJson);
                }
                loadNext(errorCode);
            }
        }
    }
}
