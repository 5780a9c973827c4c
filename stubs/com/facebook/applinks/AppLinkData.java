/* Stand-in for the Facebook SDK's com.facebook.applinks.AppLinkData: the link that opened the app. */
package com.facebook.applinks;

import android.net.Uri;

public class AppLinkData {
    private final Uri targetUri;

    public AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
