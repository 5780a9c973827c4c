/*
 * Static wrapper around FirebaseAnalytics for named game events, ad clicks and purchase results.
 * The Firebase instance is stored in a static field by the first getInstance call, and until then
 * every send method returns without logging. String parameters are parsed as JSON into a Bundle
 * that scales the "value" key. The logged-in user id is applied as the Firebase user id.
 */
package com.misaza.strategy.tower.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.misaza.strategy.tower.UnityPlayerActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;

import ym.android.json.JsonParseException;
import ym.android.json.JsonWrapper;

public class FirebaseAnalyticsHelper {

    private static FirebaseAnalytics mFirebaseAnalytics;

    private Context mContext;
    private static FirebaseAnalyticsHelper sInstance;


    public static FirebaseAnalyticsHelper getInstance(Context context) {
        // Unsynchronized lazy creation; the context from the first call is the one used.
        if (sInstance == null) {
            sInstance = new FirebaseAnalyticsHelper(context);
            sInstance.mContext = context.getApplicationContext();
        }
        return sInstance;
    }

    private FirebaseAnalyticsHelper(Context context) {
        mFirebaseAnalytics=FirebaseAnalytics.getInstance(context);

    }

    public static void sendEvent(String eventName,String params) {
        // Only this string overload drops an empty event name; the Bundle overloads pass the name
        // through unchecked.
        if (mFirebaseAnalytics == null||TextUtils.isEmpty(eventName)) {
            return;
        }

        mFirebaseAnalytics.logEvent(eventName, formatBundle(params));
    }

    public static void sendEvent(String eventName, Bundle params) {
        if (mFirebaseAnalytics == null) {
            return;
        }

        mFirebaseAnalytics.logEvent(eventName, params);
    }
    public static void sendEvent(String eventName, Bundle params, String propertyKey, String propertyValue) {
        if (mFirebaseAnalytics == null) {
            return;
        }

        // The user property is set before the event is logged.
        mFirebaseAnalytics.setUserProperty(propertyKey,propertyValue);
        mFirebaseAnalytics.logEvent(eventName, params);
    }

    public static void sendAdClickEvent(int levelType) {
        if (mFirebaseAnalytics == null) {
            return;
        }
        String eventName="";

        //目前仅限商店内广告点击，上报数据
        if(levelType==3){
            eventName="shop_ad_click";
        }

        if(TextUtils.isEmpty(eventName)){
            return;
        }

        mFirebaseAnalytics.logEvent(eventName, null);
    }

    public static void sendPurchaseSuccessEvent(String price) {
        if (mFirebaseAnalytics == null) {
            return;
        }

        Bundle params=new Bundle();
        // The currency is fixed to USD, and the price string is passed as given.
        params.putString("currency","USD");
        params.putString("price",price);
        mFirebaseAnalytics.logEvent("purchase_verification", params);

    }

    public static void sendPurchaseFailureEvent() {
        if (mFirebaseAnalytics == null) {
            return;
        }

        mFirebaseAnalytics.logEvent("purchase_cancel", null);
    }


    private static Bundle formatBundle(String params) {
        // Empty input or invalid JSON gives null, so logEvent then gets no parameters.
        if(TextUtils.isEmpty(params)){
            return null;
        }
        try {
            JsonWrapper jsonWrapper=new JsonWrapper(params);
            Iterator iterator = jsonWrapper.keys();
            Bundle bundle = new Bundle();

            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                // -1 marks a key that is not a usable numeric "value".
                double value=-1;
                try {
                    if(TextUtils.equals("value",key)){
                        value=jsonWrapper.getDouble(key);
                    }
                }catch (Exception e){
                }

                // A non-negative "value" is divided by 1000 and stored as a double, e.g. 2500
                // becomes 2.5. A negative one, or one getDouble cannot read, is stored as text,
                // e.g. -5 becomes "-5", and every other key is always stored as text.
                if(value>=0){
                    value =value/1000;
                    bundle.putDouble(key, value);
                }else {
                    bundle.putString(key, jsonWrapper.get(key).toString());
                }
            }
            // Leaves the bundle's contents unchanged and only sets the user id.
            addExtraParams(bundle);

            return bundle;
        }catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }catch (Exception e){
            return null;
        }
    }

    public static void addExtraParams(Bundle bundle){
        if(bundle==null){
            return;
        }
        String uid = UnityPlayerActivity.getLoginUserId();
        // An empty id skips setUserId, so a previously set id stays in place.
        if(!TextUtils.isEmpty(uid)){
            mFirebaseAnalytics.setUserId(uid);
        }
    }
}
