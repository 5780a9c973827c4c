/*
 * Decides whether to show a notification and which one, shows it through NotificationBuilder, and
 * keeps related state in static fields and preferences. getNtfType checks in a fixed order: chest
 * slot states, then the battle-pass tier time, then how long the player has been away. Each hit
 * sets a preference flag or counter so the same reminder is not picked again while it stays set.
 * showNtfOfType turns the chosen type into strings and records the show time; 0, the no-match
 * result, lands in its wakeup default branch. Init loads the chance that reduceProbability later
 * scales, so it must run first.
 */
package com.misaza.strategy.tower.notification;

import android.content.Context;
import android.content.SharedPreferences;

import com.misaza.strategy.tower.MyApplication;
import com.misaza.strategy.tower.R;
import com.misaza.strategy.tower.UnityPlayerActivity;
import com.misaza.strategy.tower.util.PreferenceUtil;
import com.misaza.strategy.tower.analytics.AnalyticsHelper;

public class UserNotificationManager {

    private static int mNotifyType;
    public static final int NTF_CATEGORY_INSTANT_WAKEUP = 1;
    public static final int NTF_CATEGORY_WAKEUP = 2 ;
    public static final int NTF_CATEGORY_LOGIN_1 = 3;
    public static final int NTF_CATEGORY_LOGIN_2 = 4;
    public static final int NTF_CATEGORY_CHEST_UNLOCKED = 5;
    public static final int NTF_CATEGORY_CHEST_ACTIVE = 6;
    public static final int NTF_CATEGORY_CHEST_EMPTY = 7;
    public static final int NTF_CATEGORY_BATTLE_PASS_NEW_TIRE = 8;
    public static float sNextNotificationChance;
    public static boolean sCalculatedProbility;

    private static boolean sShouldLaunchLuckySpin;
    private static boolean sIsFromNotification;

    public static void Init(){

        SharedPreferences mainPrefs = MyApplication.instance.getPlayerPrefs();
        sIsFromNotification = false;
        sCalculatedProbility = false;
        sNextNotificationChance = mainPrefs.getFloat("notif_probability", 1f);

    }

    /**
     * Returns false while UnityPlayerActivity reports running, or within five minutes (300,000 ms)
     * after "last_play_time". With no stored time the default 0 makes the gap huge, so the method
     * returns true.
     */
    public static boolean shouldShowNotification(Context context, int type, int currentCoins, int totalCoins) {
        //protection for notification
        SharedPreferences preferences = MyApplication.instance.getPlayerPrefs();
        long lastPlayTime = preferences.getLong("last_play_time", 0);

        if (UnityPlayerActivity.mIsRunning
                || System.currentTimeMillis() - lastPlayTime <= (60000 * 5)){

            return false;
        }

        return true;
    }

    public static int getNtfType()
    {
        long pushTime = NotificationUtil.getLastNotificationShowTime();

        // reset probability if last notf show at other day
        if (!AnalyticsHelper.isSameDay(System.currentTimeMillis(), pushTime)) {
            NotificationUtil.resetNotificationShowProbility();
        }

        String strBoxInfo = NotificationUtil.GetHomeBoxInfo();
        // Chest checks run only while the chest flag is 0. The string must hold at least four
        // "@"-separated integers, or the parsing below throws. Every branch that returns a chest
        // type sets the flag to 1, which blocks further chest notifications until something sets
        // it back to 0.
        if ( !strBoxInfo.isEmpty() && PreferenceUtil.getInt(MyApplication.instance, NotificationUtil.PREF_KEY_CHEST_FLAG, 0) == 0 ) {
            String[] arrBoxRemainTime = strBoxInfo.split("@");

            int slotState1 = Integer.parseInt(arrBoxRemainTime[0]);
            int slotState2 = Integer.parseInt(arrBoxRemainTime[1]);
            int slotState3 = Integer.parseInt(arrBoxRemainTime[2]);
            int slotState4 = Integer.parseInt(arrBoxRemainTime[3]);
            // All four slots at -2 count as empty; for example, "-2@-2@-2@-2" returns CHEST_EMPTY
            // before the loop runs.
            if ( slotState1 == -2 && slotState2 == -2 && slotState3 == -2 && slotState4 == -2 ) {
                PreferenceUtil.setInt(MyApplication.instance, NotificationUtil.PREF_KEY_CHEST_FLAG, 1);
                return NTF_CATEGORY_CHEST_EMPTY;
            }

            boolean isCalcTime = false;
            boolean isActiveTime = false;
            boolean isLocked = false;
            // Scans every field but the last, so with five fields the trailing box type is
            // skipped, while with exactly four fields slot 4 is not scanned. A positive value is
            // treated as a time in seconds, hence the ×1000 against the millisecond clock. A value
            // of 0 or a passed time counts as ready, a future time as counting down, and -1 as
            // locked; -2 sets none of these.
            for (int i = 0; i < arrBoxRemainTime.length-1; i++) {
                long time = Long.parseLong(arrBoxRemainTime[i]);

                if( time == 0 || (time > 0 && System.currentTimeMillis() >= time * 1000) ) {
                    isCalcTime = true;
                }

                if( time > 0 && System.currentTimeMillis() < time * 1000 ) {
                    isActiveTime = true;
                }

                if(Integer.parseInt(arrBoxRemainTime[i]) == -1 ) {
                    isLocked = true;
                }
            }

            // Ready beats locked: "0@-1@-2@-2@1" returns CHEST_UNLOCKED even though slot 2 is -1.
            // "-1@-2@-2@-2@1" has no ready or counting slot, so it returns CHEST_ACTIVE. If any
            // slot is still counting down, a locked slot yields nothing here.
            if( isCalcTime ) {
                PreferenceUtil.setInt(MyApplication.instance, NotificationUtil.PREF_KEY_CHEST_FLAG, 1);
                return NTF_CATEGORY_CHEST_UNLOCKED;
            }

            if( isLocked && !isActiveTime) {
                PreferenceUtil.setInt(MyApplication.instance, NotificationUtil.PREF_KEY_CHEST_FLAG, 1);
                return NTF_CATEGORY_CHEST_ACTIVE;
            }
        }

        long nextTierBattlePassTime = NotificationUtil.GetBattlePassNewTierTime();
        // The stored tier time is in seconds. This fires once more than 8 hours (28,800,000 ms)
        // have passed since it while the battle-pass flag is still 0, and then sets the flag to 1.
        if ( nextTierBattlePassTime > 0 && System.currentTimeMillis() - nextTierBattlePassTime * 1000 > 1000 * 60 * 60 * 8 && PreferenceUtil.getInt(MyApplication.instance, NotificationUtil.PREF_KEY_BATTLEPASS_FLAG, 0) == 0)
        {
            PreferenceUtil.setInt(MyApplication.instance, NotificationUtil.PREF_KEY_BATTLEPASS_FLAG, 1);
            return NTF_CATEGORY_BATTLE_PASS_NEW_TIRE;
        }

        // Reads "last_play_time" from the preferences file named after the package plus
        // ".v2.playerprefs"; a missing or non-positive value ends the check with 0.
        SharedPreferences preferences = MyApplication.instance.getSharedPreferences(MyApplication.instance.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
        long lastPlayTime = preferences.getLong("last_play_time", 0);
        if ( lastPlayTime <= 0 )
            return 0;

        // The counter makes the two away reminders a one-shot sequence. Over one day (86,400,000
        // ms) away with count 0 gives LOGIN_1 and sets count 1. Over three days (259,200,000 ms)
        // with count 1 gives LOGIN_2 and sets count 2. For example, two days away with count 1
        // gives 0, and at count 2 neither branch matches again.
        int loginCount = PreferenceUtil.getInt(MyApplication.instance,  NotificationUtil.PREF_KEY_LOGIN_NOTIFY_COUNT, 0);
        if ( System.currentTimeMillis() - lastPlayTime > 86400000 && loginCount == 0 ) {
            PreferenceUtil.setInt(MyApplication.instance,  NotificationUtil.PREF_KEY_LOGIN_NOTIFY_COUNT, 1);
            return NTF_CATEGORY_LOGIN_1;
        } else if ( System.currentTimeMillis() - lastPlayTime > 259200000 && loginCount == 1 ) {
            PreferenceUtil.setInt(MyApplication.instance,  NotificationUtil.PREF_KEY_LOGIN_NOTIFY_COUNT, 2);
            return NTF_CATEGORY_LOGIN_2;
        }

        return 0;
    }

    public static void showNtfOfType(int type, boolean customInst)
    {
        // pKey is the wakeup probability key for every branch, and recordLastNotificationShowTime
        // runs after the switch whatever the type.
        String pKey =  NotificationUtil.PREF_KEY_NT_WAKEUP_PROBABILITY;
        switch ( type )
        {
            case NTF_CATEGORY_LOGIN_1:
                String title = MyApplication.instance.getString(R.string.app_name);
                String content = MyApplication.instance.getString(R.string.login_notify_content1);
                // The fixed-text types always pass customInst as false, so only the wakeup branch
                // forwards the caller's flag.
                NotificationBuilder.showNotification(MyApplication.instance, type, title, content, false);
                break;
            case NTF_CATEGORY_LOGIN_2:
                title = MyApplication.instance.getString(R.string.app_name);
                content = MyApplication.instance.getString(R.string.login_notify_content2);
                NotificationBuilder.showNotification(MyApplication.instance, type, title, content, false);
                break;
            case NTF_CATEGORY_CHEST_UNLOCKED:
                String strBoxInfo = NotificationUtil.GetHomeBoxInfo();
                // With empty box info nothing is shown, but the show time below is still recorded.
                if ( !strBoxInfo.isEmpty() ) {
                    String[] arrBoxRemainTime = strBoxInfo.split("@");

                    String boxType = "1";
                    // With five or more fields, the fifth picks the box name; otherwise "1" is
                    // assumed. An unlisted value leaves the name empty inside the formatted title.
                    if ( arrBoxRemainTime.length > 4)
                    {
                        boxType = arrBoxRemainTime[4];
                    }

                    String bundleName = "";

                    switch( boxType )
                    {
                        case "0": case "1":
                            bundleName = MyApplication.instance.getString(R.string.box_title_1);
                            break;
                        case "2":
                            bundleName = MyApplication.instance.getString(R.string.box_title_2);
                            break;
                        case "3":
                            bundleName = MyApplication.instance.getString(R.string.box_title_3);
                            break;
                    }

                    title = MyApplication.instance.getString(R.string.chest_open_notify_title, bundleName);
                    content = MyApplication.instance.getString(R.string.app_name);
                    // The arguments go in as (content, title), so the formatted chest text fills
                    // the content slot and becomes the notification's body text.
                    NotificationBuilder.showNotification(MyApplication.instance, type, content, title, false);
                }
                break;
            case NTF_CATEGORY_CHEST_ACTIVE:
                title = MyApplication.instance.getString(R.string.app_name);
                content = MyApplication.instance.getString(R.string.chest_active_notify_content);
                NotificationBuilder.showNotification(MyApplication.instance, type, title, content, false);
                break;
            case NTF_CATEGORY_CHEST_EMPTY:
                title = MyApplication.instance.getString(R.string.app_name);
                content = MyApplication.instance.getString(R.string.chest_empty_notify_content);
                NotificationBuilder.showNotification(MyApplication.instance, type, title, content, false);
                break;
            case NTF_CATEGORY_BATTLE_PASS_NEW_TIRE:
                title = MyApplication.instance.getString(R.string.app_name);
                content = MyApplication.instance.getString(R.string.battlepass_notify_content);
                NotificationBuilder.showNotification(MyApplication.instance, type, title, content, false);
                break;
            // Catches INSTANT_WAKEUP, WAKEUP, the 0 from getNtfType and any unknown value. Title
            // and body share one index, and an index outside 0–2 falls back to the first set.
            case NTF_CATEGORY_INSTANT_WAKEUP:
            default:
                int index = NotificationUtil.getRandomIndex(3);
                title = NotificationBuilder.getWakeupTitle(MyApplication.instance, index);
                content = NotificationBuilder.getWakeupContent(MyApplication.instance, index);
                NotificationBuilder.showCustomNotification(MyApplication.instance, type, title, content, customInst);
                pKey =  NotificationUtil.PREF_KEY_NT_WAKEUP_PROBABILITY;
                break;
        }

        // save time of last pushed notification
        NotificationUtil.recordLastNotificationShowTime(pKey);
    }

    public static void reduceProbability()
    {

        // Each call keeps 70% of the chance, with a floor of 0.3: 1.0 → 0.7 → 0.49 → 0.343 → 0.3,
        // where 0.2401 is clamped. If Init never ran, the field starts at 0 and the first call
        // sets it to 0.3.
        sNextNotificationChance *= 0.7f;
        if( sNextNotificationChance < 0.3f  )
        {
            sNextNotificationChance = 0.3f;
        }
        SharedPreferences mainPrefs = MyApplication.instance.getPlayerPrefs();
        // apply() writes asynchronously; the static field already holds the new value, and the
        // stored copy is what the next Init loads.
        mainPrefs.edit().putFloat("notif_probability", sNextNotificationChance).apply();
    }

    public static void ignoreNotification()
    {
        reduceProbability();
    }

    /*
     * Store the current coin value
    */
    public static void updateCoinValue( int newCoinValue )
    {
        // Skips storing while the application instance is not set, since that instance is passed
        // to PreferenceUtil as the context.
        if ( MyApplication.instance == null )
            return;

        PreferenceUtil.setInt(MyApplication.instance, NotificationUtil.PREF_KEY_COINS, newCoinValue);
    }

    //region functions for open the game through notification
    public static void launchFromNotification(int type){
        // The flag stays true until Init clears it; reading it through isFromNotification does not
        // reset it.
        sIsFromNotification = true;
        mNotifyType = type;
    }

    public static boolean isFromNotification(){
        return sIsFromNotification;
    }

    //endregion

    //region functions for the notification setting

    public static boolean isNotificationOn(){

        // Defaults to on when "OPEN_NTF" has never been written.
        return MyApplication.instance.getPlayerPrefs().getBoolean("OPEN_NTF",true);
    }

    public static void setIsNotificationOn(int on){
        SharedPreferences.Editor prefsEditor = MyApplication.instance.getPlayerPrefs().edit();
        // Only 1 turns notifications on; any other value, such as 0 or 2, stores off.
        prefsEditor.putBoolean("OPEN_NTF", on == 1).apply();

    }

    //endregion


}
