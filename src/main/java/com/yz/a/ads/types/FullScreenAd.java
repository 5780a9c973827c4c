/*
 * Base for full-screen ads, adding a place id and the hosting Activity.
 */
package com.yz.a.ads.types;

import android.app.Activity;

/**
 * Ad Abstract class
 */
public abstract class FullScreenAd extends BaseAd {

    public int placeId;

    protected Activity activity;

    public FullScreenAd() {
        super();
    }
}
