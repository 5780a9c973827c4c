/*
 * Passes every SdkConfig setting to AppConfig's static setters in one init call, keeps the
 * config's handler and listener, and marks itself initialized. A single instance is created lazily
 * under the class lock.
 */
package com.yz.base;

import android.content.Context;

import com.yz.dispatch.callback.DispatchHandler;
import com.yz.dispatch.callback.EventListener;
import com.yz.net.AppConfig;

/** Starts the SDK: hands SdkConfig's settings to AppConfig and registers its handler and listener. */
public class AppInitializer {
    private static AppInitializer instance;

    private boolean initialized;
    private DispatchHandler handler;
    private EventListener listener;

    /**
     * The context argument plays no part in creating the instance.
     */
    public static synchronized AppInitializer getInstance(Context context) {
        if (instance == null) {
            instance = new AppInitializer();
        }
        return instance;
    }

    /**
     * Each field goes to one AppConfig setter as written, e.g. id to setCacheSize and userId to
     * setPrimaryKey; fields never set on the SdkConfig pass on as null, or 0 for id.
     */
    public void init(SdkConfig config) {
        AppConfig.setCacheSize(config.id);
        AppConfig.setAppKey(config.appKey);
        AppConfig.setPrimaryKey(config.userId);
        AppConfig.setFallbackKey(config.token);
        AppConfig.setVendorCode(config.version);
        AppConfig.setRegion(config.region);
        AppConfig.setChannelCode(config.channel);
        AppConfig.setApiSecret(config.secret);
        AppConfig.setDeviceToken(config.locale);
        AppConfig.setApiEndpoint(config.headerKey, config.headerValue);
        AppConfig.setMainKeyValue(config.extraKey, config.extraValue);
        AppConfig.setSessionPair(config.paramKey, config.paramValue);
        AppConfig.setPushToken(config.referrer);
        AppConfig.extraInfo = config.source;
        handler = config.handler;
        listener = config.listener;
        // Set only after every AppConfig value has been written, so isInitialized is true only
        // once all of them are in place.
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isDebugMode() {
        // Reads AppConfig, not this instance, so the answer does not depend on init having run.
        return AppConfig.isDebugEnabled();
    }
}
