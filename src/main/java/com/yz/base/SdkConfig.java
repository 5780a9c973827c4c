/*
 * Builder for the settings AppInitializer.init reads. The fields are package-private so init can
 * read them directly. Each setter returns this so calls can be chained, except the two register
 * methods, which return nothing and so end a chain.
 */
package com.yz.base;

import com.yz.dispatch.callback.DispatchHandler;
import com.yz.dispatch.callback.EventListener;

/** The settings AppInitializer hands to AppConfig. */
public class SdkConfig {
    /**
     * Fields never set stay null; AppInitializer passes them on unchanged.
     */
    String appKey, userId, token, version, region, channel, secret, locale, referrer, source;
    String headerKey, headerValue, extraKey, extraValue, paramKey, paramValue;
    /**
     * Stays 0 unless setId is called; AppInitializer hands it to AppConfig.setCacheSize.
     */
    long id;
    DispatchHandler handler;
    EventListener listener;

    public SdkConfig setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public SdkConfig setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public SdkConfig setToken(String token) {
        this.token = token;
        return this;
    }

    /** The cache size in bytes. */
    public SdkConfig setId(long id) {
        this.id = id;
        return this;
    }

    public SdkConfig setVersion(String version) {
        this.version = version;
        return this;
    }

    public SdkConfig setRegion(String region) {
        this.region = region;
        return this;
    }

    public SdkConfig setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public SdkConfig setSecret(String secret) {
        this.secret = secret;
        return this;
    }

    public SdkConfig setLocale(String locale) {
        this.locale = locale;
        return this;
    }

    /** The api host and path. */
    public SdkConfig setHeader(String key, String value) {
        // Both values are kept together and passed as one pair to AppConfig.setApiEndpoint.
        headerKey = key;
        headerValue = value;
        return this;
    }

    /**
     * Passed as one pair to AppConfig.setMainKeyValue.
     */
    public SdkConfig setExtra(String key, String value) {
        extraKey = key;
        extraValue = value;
        return this;
    }

    /**
     * Passed as one pair to AppConfig.setSessionPair.
     */
    public SdkConfig setParam(String key, String value) {
        paramKey = key;
        paramValue = value;
        return this;
    }

    public SdkConfig setReferrer(String referrer) {
        this.referrer = referrer;
        return this;
    }

    public SdkConfig setSource(String source) {
        this.source = source;
        return this;
    }

    /**
     * Returns void, unlike the setters, so it cannot be chained; a second call replaces the first
     * handler.
     */
    public void registerHandler(DispatchHandler handler) {
        this.handler = handler;
    }

    public void registerListener(EventListener listener) {
        this.listener = listener;
    }
}
