package com.yz.a.ads.types;

import android.view.ViewGroup;

import com.yz.model.AdRequestModel.AdRequestConfig;

/**
 * Base ad class, containing inner ad information details
 */
public abstract class BaseAd {
    /**
     * The shown subclasses set network and adType in their constructors. adConfig is read by their
     * event handlers, so set it before showing.
     */
    public AdCallback callback;
    public AdListener listener;
    public AdRequestConfig adConfig;
    public String network;
    public int adType;

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * @param rootView ad container for show ad
     */
    public abstract boolean show(ViewGroup rootView);

    public interface AdCallback {
        void onAdEvent(BaseAd ad);
    }

    public abstract void setCallback(AdCallback adCallback);

    /**
     * Declares no methods.
     */
    public interface AdListener {
    }
}
