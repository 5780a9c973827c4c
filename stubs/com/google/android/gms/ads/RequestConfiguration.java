/* Stand-in for Google AdMob's com.google.android.gms.ads.RequestConfiguration (test device ids). */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only test device ids; AdMob's also holds content-rating and child-directed settings.
 */
public class RequestConfiguration {
    public final List<String> testDeviceIds;

    RequestConfiguration(List<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }

    public static class Builder {
        private List<String> ids = new ArrayList<String>();

        public Builder setTestDeviceIds(List<String> ids) {
            this.ids = new ArrayList<String>(ids);
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(ids);
        }
    }
}
