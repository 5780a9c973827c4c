package com.yz.common.attribution;

import android.content.Context;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.OnAttributionChangedListener;
import com.yz.common.info.ConsentStore;
import com.yz.e.parse.UpdateChecker;
import com.yz.net.AppConfig;

import ym.android.json.JsonParseException;
import ym.android.json.JsonWrapper;

public class AdjustTracker {
    private static boolean initialized;


    public static void init(final Context context, int source) {
        String saved = ConsentStore.getInstance(context).getAttribution();
        if (!TextUtils.isEmpty(saved)) {
            return;
        }

        if (initialized)
            return;
        if (!initialized)
            initialized = true;

        String appToken = AppConfig.getRegion();

        if (TextUtils.isEmpty(appToken)) {
            return;
        }
        String environment = AppConfig.isDebugEnabled() ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(context, appToken, environment);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(final AdjustAttribution attribution) {

                String saved = ConsentStore.getInstance(context).getAttribution();
                if (!TextUtils.isEmpty(saved))
                    return;

                if (attribution != null) {

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String json = buildAttributionJson(attribution);
                                UpdateChecker.saveAttribution(context, json);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }

        });
        Adjust.onCreate(config);
        Adjust.onResume();
    }

    private static String buildAttributionJson(AdjustAttribution attribution) {
        JsonWrapper wrapper = new JsonWrapper();
        try {
            wrapper.put("source", "adjust");
            wrapper.put("adgroup", attribution.adgroup);
            wrapper.put("adid", attribution.adid);
            wrapper.put("campaign", attribution.campaign);
            wrapper.put("network", attribution.network);
            wrapper.put("clickLabel", attribution.clickLabel);
            wrapper.put("creative", attribution.creative);
            wrapper.put("trackerName", attribution.trackerName);
            wrapper.put("trackerToken", attribution.trackerToken);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }

        return wrapper.toString();
    }

}
