/*
 * Plain data for one placement's ad group, filled through setters and read back by code that
 * chooses which request entries to load. mode, testType, fbCacheFlag and every field of AdExtras
 * have setters but no getters here. They still travel with the group when AdConfigResponse
 * serializes it, because Gson reads the private fields directly.
 */
package com.yz.model;

import com.yz.model.AdRequestModel.AdRequestConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * One place's ad group: its settings, its request entries and optional extras.
 */
public class AdGroupModel {

    public static class AdGroup {
        private int mode;
        private int place;
        private int adType;
        private int testType;
        private boolean enabled;
        private int fbCacheFlag;
        private int topFlon;
        private int bottomFlon;
        /**
         * Starts as an empty list, and getAdsList returns this same list rather than a copy, so
         * changes made through it show up in getAdsCount and in serialization.
         */
        private List<AdRequestConfig> ads = new ArrayList<AdRequestConfig>();
        /**
         * Null until setExtras is called.
         */
        private AdExtras extras;

        public void setMode(int mode) {
            this.mode = mode;
        }

        /**
         * Reads the place field that setPlace writes.
         */
        public int getPlaceId() {
            return place;
        }

        public void setPlace(int place) {
            this.place = place;
        }

        public int getAdType() {
            return adType;
        }

        public void setAdType(int adType) {
            this.adType = adType;
        }

        public void setTestType(int testType) {
            this.testType = testType;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setFbCacheFlag(int fbCacheFlag) {
            this.fbCacheFlag = fbCacheFlag;
        }

        /** How many candidates above the floor price to load. */
        public int getAboveCount() {
            // Backed by the topFlon field that setTopFlon writes; the value is stored as given,
            // with no range check.
            return topFlon;
        }

        public void setTopFlon(int topFlon) {
            this.topFlon = topFlon;
        }

        /** How many candidates below the floor price to load. */
        public int getBelowCount() {
            // Backed by the bottomFlon field that setBottomFlon writes, stored as given.
            return bottomFlon;
        }

        public void setBottomFlon(int bottomFlon) {
            this.bottomFlon = bottomFlon;
        }

        public void addRequest(AdRequestConfig request) {
            ads.add(request);
        }

        public int getAdsCount() {
            return ads.size();
        }

        public List<AdRequestConfig> getAdsList() {
            return ads;
        }

        public void setExtras(AdExtras extras) {
            this.extras = extras;
        }
    }

    public static class AdExtras {
        /**
         * Like the other AdExtras fields, it is reachable only through its setter here and through
         * Gson serialization of the group.
         */
        private int count;
        private int gameTestType;
        private boolean adinstrsp;

        public void setCount(int count) {
            this.count = count;
        }

        public void setGameTestType(int gameTestType) {
            this.gameTestType = gameTestType;
        }

        public void setAdinstrsp(boolean adinstrsp) {
            this.adinstrsp = adinstrsp;
        }
    }
}
