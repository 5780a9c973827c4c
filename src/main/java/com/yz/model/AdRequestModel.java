/*
 * Plain data for one ad request entry in a place's config: the network and key to load, its type,
 * its value, and flags for priority and forced loading. The fields are private, with setters and
 * most getters, and Gson reads them directly when AdConfigResponse caches the groups.
 */
package com.yz.model;

/**
 * One ad request entry of a place's config, as AdConfigRequest fills it.
 */
public class AdRequestModel {

    public static class AdRequestConfig {
        private String network;
        private String key;
        private int keyStyle;
        private int adType;
        /**
         * Defaults to 0 when setValue is never called.
         */
        private float value;
        private boolean enabled;
        private boolean high;
        private boolean forceLoad;
        private int requestFlow;

        public String getNetwork() {
            return network;
        }

        public void setNetwork(String network) {
            this.network = network;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public int getKeyStyle() {
            return keyStyle;
        }

        public void setKeyStyle(int keyStyle) {
            this.keyStyle = keyStyle;
        }

        public int getAdType() {
            return adType;
        }

        public void setAdType(int adType) {
            this.adType = adType;
        }

        public float getValue() {
            return value;
        }

        public void setValue(float value) {
            this.value = value;
        }

        /**
         * Has no matching getter here; the flag is still stored and serialized with the entry.
         */
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isHigh() {
            return high;
        }

        public void setHigh(boolean high) {
            this.high = high;
        }

        public boolean isForceLoad() {
            return forceLoad;
        }

        public void setForceLoad(boolean forceLoad) {
            this.forceLoad = forceLoad;
        }

        public int getRequestFlow() {
            return requestFlow;
        }

        public void setRequestFlow(int requestFlow) {
            this.requestFlow = requestFlow;
        }
    }
}
