/*
 * Base for native ads, which are shown through a list of clickable views.
 */
package com.yz.a.ads.types;

import android.view.View;

import java.util.List;

/**
 * Native ad class
 */
public abstract class NativeAd extends BaseAd {

    public abstract void showInViews(List<View> clickableViews);

}
