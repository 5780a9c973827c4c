package com.yz.common.channel;

import android.content.Context;

import com.yz.net.AppConfig;

/** The channel the app reports: the configured channel code, else the installing store. */
public class ChannelUtil {

    public static String getChannel(Context context) {
        String channel = AppConfig.getChannelCode();
        if (channel == null || channel.length() == 0) {
            try {
                channel = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            } catch (Exception e) {
                channel = null;
            }
        }
        return channel == null ? "" : channel;
    }
}
