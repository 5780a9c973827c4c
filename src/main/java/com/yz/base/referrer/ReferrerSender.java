/*
 * Sends the install source and an app version as parameters to a path on AppConfig's api host. The
 * request is made either on the caller's thread, returning whether it succeeded, or on a new
 * thread with an optional completion callback.
 */
package com.yz.base.referrer;

import android.content.Context;
import android.text.TextUtils;

import com.yz.common.attribution.InstallSourceStore;
import com.yz.net.AppConfig;
import com.yz.net.RequestBuilder;

import java.util.Map;

/** Reports the install source and app version to a stat path of the api host. */
public class ReferrerSender {

    /**
     * The outcome of the post is dropped, and done runs on the worker thread after the request
     * finishes, whether it succeeded or not.
     */
    public static void postAsync(final Context context, final String path, final Map<String, Object> params,
                                 final String version, final Runnable done) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(context, path, params, version);
                if (done != null) {
                    done.run();
                }
            }
        }).start();
    }

    /** Sends at once; a null path means the referrer path. */
    public static boolean send(Context context, String path, String version) {
        // Blocks the calling thread until the response arrives.
        return post(context, path, null, version);
    }

    private static boolean post(Context context, String path, Map<String, Object> params, String version) {
        RequestBuilder builder = RequestBuilder.createWithUrl(context, AppConfig.getApiHost());
        // TextUtils.isEmpty treats an empty path like null, so "" also goes to REFERRER_PATH.
        builder.path(TextUtils.isEmpty(path) ? InstallSourceStore.REFERRER_PATH : path)
                .addParam("referrer", InstallSourceStore.getInstallSource(context)).addParam("version", version);
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                // Extra parameters are added after referrer and version.
                builder.addParam(param.getKey(), param.getValue());
            }
        }
        // Only status 200 counts as success, e.g. 204 or 500 give false.
        return builder.build().getStatusCode() == 200;
    }
}
