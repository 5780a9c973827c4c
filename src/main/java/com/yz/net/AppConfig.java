/*
 * Holds process-wide client settings in static fields. Callers set them through the setters or,
 * for the public fields, by direct assignment, and request code reads them back through the
 * getters. Nothing is synchronized, so a value written on one thread has no visibility guarantee
 * on another. Both key getters fall back to appKey, so appKey acts as the default for each.
 */
package com.yz.net;

import android.text.TextUtils;

/**
 * 配置文件
 *
 */
public class AppConfig {

    /**
     * Defaults to 30 * 1024 * 1024 = 31,457,280 bytes. setCacheSize stores any value as given,
     * including zero or a negative number.
     */
    protected static long cacheSize = 30 * 1024 * 1024; // 30MB
    protected static String appKey;
    protected static String primaryKey;
    protected static String fallbackKey;
    protected static String apiSecret;
    protected static String deviceToken;
    protected static String pushToken;
    protected static String channelCode;
    protected static String vendorCode;
    protected static String apiHost;
    protected static String apiPath;

    /**
     * No setter in this class assigns it, so getAuthMode returns null until the field is set.
     * RequestBuilder.createRequest reads it only when its own authMode argument is null.
     */
    protected static AuthMode authMode;
    public static String mainKey;
    public static String mainValue;

    public static String sessionId;
    public static String sessionToken;
    public static String region;
    public static boolean debugEnabled;
    public static String extraInfo;

    public static void setCacheSize(long size) {
        cacheSize = size;
    }

    public static void setAppKey(String mAppKey) {
        appKey = mAppKey;
    }

    public static void setPrimaryKey(String primaryKey) {
        AppConfig.primaryKey = primaryKey;
    }

    public static void setFallbackKey(String fallbackKey) {
        AppConfig.fallbackKey = fallbackKey;
    }

    public static void setApiSecret(String apiSecret) {
        AppConfig.apiSecret = apiSecret;
    }

    public static void setDeviceToken(String deviceToken) {
        AppConfig.deviceToken = deviceToken;
    }

    public static void setPushToken(String pushToken) {
        AppConfig.pushToken = pushToken;
    }

    public static void setChannelCode(String mChannelCode) {
        channelCode = mChannelCode;
    }

    public static void setVendorCode(String mVendorCode) {
        vendorCode = mVendorCode;
    }

    /**
     * Replaces host and path in one call and checks neither value.
     */
    public static void setApiEndpoint(String host, String path) {
        apiHost = host;
        apiPath = path;
    }

    public static void setMainKeyValue(String key, String value) {
        mainKey = key;
        mainValue = value;
    }

    public static void setSessionPair(String id, String token) {
        sessionId = id;
        sessionToken = token;
    }

    public static void setRegion(String reg) {
        region = reg;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static String getSessionToken() {
        return sessionToken;
    }

    /**
     * Returns primaryKey unless TextUtils.isEmpty finds it null or "", and then returns appKey,
     * which may itself be null. For example, primaryKey "" with appKey "k1" gives "k1".
     */
    public static String getPrimaryOrDefaultKey() {
        return !TextUtils.isEmpty(primaryKey) ? primaryKey : appKey;
    }

    /**
     * Uses the same fallback rule as getPrimaryOrDefaultKey, applied to fallbackKey.
     */
    public static String getFallbackOrDefaultKey() {
        return !TextUtils.isEmpty(fallbackKey) ? fallbackKey : appKey;
    }

    public static String getApiPath() {
        return apiPath;
    }

    public static String getApiHost() {
        return apiHost;
    }

    public static String getDeviceToken() {
        return deviceToken;
    }

    public static String getChannelCode() {
        return channelCode;
    }

    public static String getVendorCode() {
        return vendorCode;
    }

    public static String getRegion() {
        return region;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static AuthMode getAuthMode() {
        return authMode;
    }

    /**
     * Selects which payload RequestBuilder.createRequest puts in the identity header.
     */
    public enum AuthMode {
        TOKEN, BASE_IF
    }

}
