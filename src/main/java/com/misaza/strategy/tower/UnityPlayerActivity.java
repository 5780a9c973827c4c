/*
 * Hosts the game and links it to the rest of the app through static state: the current instance
 * and whether it is in the foreground. From onCreate until onDestroy it is registered on the
 * default EventBus, and it forwards ad load, reward and close events to UnityAdBridge by slot id.
 * Intents built by createIntentFromNtf are handled on creation and on every later intent, which
 * passes the notification type to UserNotificationManager.
 */
package com.misaza.strategy.tower;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.misaza.strategy.tower.adbridge.UnityAdBridge;
import com.misaza.strategy.tower.analytics.AnalyticsHelper;
import com.misaza.strategy.tower.analytics.PathReporter;
import com.misaza.strategy.tower.notification.UserNotificationManager;
import com.misaza.strategy.tower.util.PreferenceUtil;
import com.yz.ads.event.AdLoadedEvent;
import com.yz.ads.event.InterstitialDismissedEvent;
import com.yz.ads.event.RewardClosedEvent;
import com.yz.ads.event.RewardCompletedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ym.android.pay.unityInterface.IabCarrier;

public class UnityPlayerActivity extends Activity {

    /**
     * createIntentFromNtf writes these keys and handleNtfIntent reads them back; the two must stay
     * in step.
     */
    private static final String EXTRA_NTF_TYPE = "ntf_type";
    private static final String EXTRA_NTF_ID = "ntf_id";
    private static final String EXTRA_NTF_STYLE = "ntf_style";
    private static final String EXTRA_NTF_CUSTOM_INST = "ntf_custom_inst";

    public static UnityPlayerActivity sPlayerActivity;
    /**
     * True between onResume and onPause, so other code can check whether the activity is in the
     * foreground.
     */
    public static boolean mIsRunning;

    /** Set by Unity. */
    public String mConfigString;

    private IabCarrier mIabCarrier;

    public interface FbInfoCallback {
        void onInfoLoading();

        void onInfoLoaded();

        void onInfoFailed();
    }

    public static Intent createIntentFromNtf(Context context, int type, int id, int style, boolean customInst) {
        Intent intent = new Intent(context, UnityPlayerActivity.class);
        // A context that is not an activity needs NEW_TASK to start an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_NTF_TYPE, type);
        intent.putExtra(EXTRA_NTF_ID, id);
        intent.putExtra(EXTRA_NTF_STYLE, style);
        intent.putExtra(EXTRA_NTF_CUSTOM_INST, customInst);
        return intent;
    }

    /**
     * The user id that the login API gave FacebookHelper, or "" before any login.
     */
    public static String getLoginUserId() {
        // A stored 0 is read as no login, e.g. 0 gives "" and 12345 gives "12345".
        long userId = PreferenceUtil.getLong(MyApplication.instance, "user_id");
        return userId == 0 ? "" : String.valueOf(userId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sPlayerActivity = this;
        mIabCarrier = new IabCarrier(this);
        EventBus.getDefault().register(this);
        handleNtfIntent(getIntent());
        AnalyticsHelper.getInstance(this).sendLoginAnalytics();
        PathReporter.reportSecondary(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the notification intent,
        // not the first launch one.
        setIntent(intent);
        handleNtfIntent(intent);
    }

    private void handleNtfIntent(Intent intent) {
        // Only intents carrying the type extra count as notification launches, so a normal
        // launcher intent changes nothing.
        if (intent != null && intent.hasExtra(EXTRA_NTF_TYPE)) {
            UserNotificationManager.launchFromNotification(intent.getIntExtra(EXTRA_NTF_TYPE, 0));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsRunning = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsRunning = false;
    }

    @Override
    protected void onDestroy() {
        // Unregistering here matches the register in onCreate, so the bus stops delivering ad
        // events to a destroyed activity.
        EventBus.getDefault().unregister(this);
        mIabCarrier.onDestroy();
        // A newer instance may already have replaced the static field; clearing it only when it
        // still points here leaves that instance in place.
        if (sPlayerActivity == this) {
            sPlayerActivity = null;
        }
        super.onDestroy();
    }

    @Subscribe
    public void onAdLoaded(AdLoadedEvent event) {
        UnityAdBridge.onAdLoaded(event.slotId);
    }

    @Subscribe
    public void onRewardCompleted(RewardCompletedEvent event) {
        UnityAdBridge.onAdRewarded(event.slotId);
    }

    @Subscribe
    public void onRewardClosed(RewardClosedEvent event) {
        UnityAdBridge.onAdClosed(event.slotId);
    }

    @Subscribe
    public void onInterstitialDismissed(InterstitialDismissedEvent event) {
        // A dismissed interstitial and a closed rewarded ad both reach Unity as the same close
        // callback.
        UnityAdBridge.onAdClosed(event.slotId);
    }
}
