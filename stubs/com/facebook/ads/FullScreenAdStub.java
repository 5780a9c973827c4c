/*
 * Stand-in for what Facebook Audience Network's full-screen ads share: a load fills unless the
 * placement id is empty and answers its listener on the main looper; a loaded ad shows once, and
 * the show runs the listener's callbacks on the main looper as a real show does.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public abstract class FullScreenAdStub implements Ad {
    private final String placementId;
    protected AdListener listener;
    protected String bid;
    private boolean loaded;
    private boolean destroyed;

    protected FullScreenAdStub(String placementId) {
        this.placementId = placementId;
    }

    protected void load(AdListener adListener, String bidPayload) {
        this.listener = adListener;
        this.bid = bidPayload;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (TextUtils.isEmpty(placementId)) {
                    listener.onError(FullScreenAdStub.this, new AdError(1002, "Invalid placement id"));
                } else {
                    loaded = true;
                    listener.onAdLoaded(FullScreenAdStub.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded && !destroyed;
    }

    public boolean show() {
        if (!isAdLoaded()) {
            return false;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                present();
            }
        });
        return true;
    }

    /** Runs the listener's callbacks of one show. */
    protected abstract void present();

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
