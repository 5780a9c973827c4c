/*
 * Stand-in for the Facebook SDK's com.facebook.applinks.AppLinkData: the link that opened the app.
 * The deferred link is the one the host hands in (`deferredLink`); a fetch answers it once, or
 * null when there is none.
 */
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {

    public static Uri deferredLink;

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final Uri targetUri;

    public AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        Uri link = deferredLink;
        deferredLink = null;
        completionHandler.onDeferredAppLinkDataFetched(link == null ? null : new AppLinkData(link));
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
