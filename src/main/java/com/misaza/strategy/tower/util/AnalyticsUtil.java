/*
 * Wraps a Facebook AppEventsLogger with null checks. A numeric string becomes the event value and
 * a JSON object string becomes a Bundle of string parameters; logPurchase always reports the
 * currency as USD.
 */
package com.misaza.strategy.tower.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Iterator;

import ym.android.json.JsonParseException;
import ym.android.json.JsonWrapper;

public class AnalyticsUtil {

    public static void logEvent(AppEventsLogger logger, String name){
        // A null logger or name makes the call a silent no-op.
        if(null==logger || null==name){
            return;
        }
        logger.logEvent(name);
    }

    public static void logEventWithParams(AppEventsLogger logger, String name, String value, String params){
        if(null==logger || null==name){
            return;
        }
        // A value that isn't numeric becomes 0 and params that can't be parsed become a null
        // Bundle, yet the event is still logged.
        logger.logEvent(name, parseAmount(value), toBundle(params));
    }

    public static void logPurchase(AppEventsLogger logger, String value, String params){
        if(null==logger){
            return;
        }
        // The amount goes through a double first: "1.99" becomes 1.99d, and BigDecimal.valueOf
        // turns that into 1.99.
        logger.logPurchase(BigDecimal.valueOf(parseAmount(value)), Currency.getInstance("USD"), toBundle(params));
    }

    private static double parseAmount(String value) {
        double result = 0d;
        try {
            // Null or non-numeric input throws here and the result keeps its starting value of 0.
            result = Double.valueOf(value);
        } catch (Exception e) {
        }
        return result;
    }

    private static Bundle toBundle(String params) {
        if (!TextUtils.isEmpty(params)) {
            try {
                JsonWrapper json = new JsonWrapper(params);
                Iterator<String> keys = json.keys();
                Bundle result = new Bundle();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = json.get(key);
                    // Each value, nested objects included, is stored as its toString form.
                    result.putString(key, value.toString());
                }
                return result;
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
