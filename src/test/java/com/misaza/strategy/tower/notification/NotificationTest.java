/*
 * Tests the local notification rules: how UserNotificationManager picks a category from the chest,
 * battle pass and last-play records written through NotificationUtil or player prefs, how it posts
 * the notification, and how a tap or a dismissal feeds back into later decisions. The manager
 * keeps static state, so setUp clears the player prefs, runs Init again and marks the game as not
 * running before each test. Every posted notification is read back from the shadow
 * NotificationManager under id 211, the id each category uses here.
 */
package com.misaza.strategy.tower.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.misaza.strategy.tower.GameTestBase;
import com.misaza.strategy.tower.MyApplication;
import com.misaza.strategy.tower.UnityPlayerActivity;
import com.misaza.strategy.tower.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificationTest extends GameTestBase {

    private NotificationManager manager;

    @Before
    public void setUp() {
        manager = (NotificationManager) MyApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        // commit writes synchronously, so Init on the next line already sees the empty prefs.
        MyApplication.instance.getPlayerPrefs().edit().clear().commit();
        UserNotificationManager.Init();
        // This static flag outlives a test, so it is reset here before each one.
        UnityPlayerActivity.mIsRunning = false;
    }

    @Test
    public void categoryComesFromBoxBattlePassAndLastPlay() {
        // Time in seconds, matching the int times passed to RecordHomeBoxInfo and
        // RecordBattlePassNewTierTime.
        long now = System.currentTimeMillis() / 1000;
        NotificationUtil.RecordHomeBoxInfo(-2, -2, -2, -2, 1);
        assertEquals(UserNotificationManager.NTF_CATEGORY_CHEST_EMPTY, UserNotificationManager.getNtfType());

        // Once a chest category has been chosen the chest flag blocks further chest checks, so it
        // is cleared before each new chest case.
        PreferenceUtil.setInt(MyApplication.instance, NotificationUtil.PREF_KEY_CHEST_FLAG, 0);
        // Second value an hour ahead and third ten seconds in the past; this mix yields
        // CHEST_UNLOCKED.
        NotificationUtil.RecordHomeBoxInfo(-1, (int) now + 3600, (int) now - 10, -1, 2);
        assertEquals(UserNotificationManager.NTF_CATEGORY_CHEST_UNLOCKED, UserNotificationManager.getNtfType());

        PreferenceUtil.setInt(MyApplication.instance, NotificationUtil.PREF_KEY_CHEST_FLAG, 0);
        NotificationUtil.RecordHomeBoxInfo(-1, -1, -1, -1, 2);
        assertEquals(UserNotificationManager.NTF_CATEGORY_CHEST_ACTIVE, UserNotificationManager.getNtfType());
        // the chest flag now stops every chest check
        NotificationUtil.RecordHomeBoxInfo(-2, -2, -2, -2, 1);

        // A new tier nine hours old gives the battle pass category once the chest checks are
        // blocked.
        NotificationUtil.RecordBattlePassNewTierTime((int) now - 9 * 3600);
        assertEquals(UserNotificationManager.NTF_CATEGORY_BATTLE_PASS_NEW_TIRE, UserNotificationManager.getNtfType());

        // A category is not handed out twice: with nothing new recorded the next call returns 0.
        assertEquals(0, UserNotificationManager.getNtfType());
        // Last play 25 hours ago gives LOGIN_1 and 73 hours ago gives LOGIN_2; each is followed by
        // 0 when asked again.
        MyApplication.instance.getPlayerPrefs().edit().putLong("last_play_time", System.currentTimeMillis() - 25 * 3600_000L).commit();
        assertEquals(UserNotificationManager.NTF_CATEGORY_LOGIN_1, UserNotificationManager.getNtfType());
        assertEquals(0, UserNotificationManager.getNtfType());
        MyApplication.instance.getPlayerPrefs().edit().putLong("last_play_time", System.currentTimeMillis() - 73 * 3600_000L).commit();
        assertEquals(UserNotificationManager.NTF_CATEGORY_LOGIN_2, UserNotificationManager.getNtfType());
    }

    @Test
    public void postsNotificationWithItsTexts() {
        // With freshly cleared prefs nothing holds a notification back.
        assertTrue(UserNotificationManager.shouldShowNotification(MyApplication.instance, 0, 0, 0));
        NotificationUtil.RecordHomeBoxInfo(0, -1, -1, -1, 3);
        UserNotificationManager.showNtfOfType(UserNotificationManager.NTF_CATEGORY_CHEST_UNLOCKED, false);

        Notification posted = shadowOf(manager).getNotification(211);
        assertEquals("Your Golden Chest is ready to open!", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(NotificationUtil.getLastNotificationShowTime() > 0);

        UserNotificationManager.showNtfOfType(UserNotificationManager.NTF_CATEGORY_WAKEUP, false);
        // WAKEUP replaces the chest notification under the same id and uses a custom content view.
        assertTrue(shadowOf(manager).getNotification(211).contentView != null);
    }

    @Test
    public void tappingOpensGameFromNotificationAndDismissLowersChance() throws Exception {
        UserNotificationManager.showNtfOfType(UserNotificationManager.NTF_CATEGORY_LOGIN_1, false);
        Notification posted = shadowOf(manager).getNotification(211);
        assertEquals(MyApplication.instance.getString(com.misaza.strategy.tower.R.string.login_notify_content1),
                posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        assertFalse(UserNotificationManager.isFromNotification());
        // The saved intent is the one a tap would fire; starting the activity with it sets the
        // from-notification flag, which then stops further notifications.
        Intent launch = shadowOf(posted.contentIntent).getSavedIntent();
        Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup();
        assertTrue(UserNotificationManager.isFromNotification());
        assertFalse(UserNotificationManager.shouldShowNotification(MyApplication.instance, 0, 0, 0));

        // Each dismissal multiplies the chance by 0.7 from 1.0, giving 0.7, 0.49 and 0.343; the
        // next step, 0.2401, is raised to the floor of 0.3.
        float[] expected = {0.7f, 0.49f, 0.343f, 0.3f, 0.3f};
        for (float chance : expected) {
            posted.deleteIntent.send();
            // Runs the queued main-looper work so the delete broadcast is handled before the
            // chance is read.
            runFor(0);
            assertEquals(chance, UserNotificationManager.sNextNotificationChance, 0.0001f);
        }
        // Init reloads the lowered chance, so it survives a restart and is not reset to 1.0.
        UserNotificationManager.Init();
        assertEquals(0.3f, UserNotificationManager.sNextNotificationChance, 0.0001f);
    }

    @Test
    public void notificationSwitchAndCoins() {
        // The switch is on by default after the prefs are cleared; 0 turns it off and 1 turns it
        // back on.
        assertTrue(UserNotificationManager.isNotificationOn());
        UserNotificationManager.setIsNotificationOn(0);
        assertFalse(UserNotificationManager.isNotificationOn());
        UserNotificationManager.setIsNotificationOn(1);
        assertTrue(UserNotificationManager.isNotificationOn());

        UserNotificationManager.updateCoinValue(1234);
        assertEquals(1234, PreferenceUtil.getInt(MyApplication.instance, NotificationUtil.PREF_KEY_COINS, 0));
    }
}
