/*
 * Builds and posts the game's status-bar notifications and logs each one shown as a "ws_ntf"
 * analytics event. The two public show methods differ in whether they attach a custom RemoteViews
 * layout with one of five random images. Both use the channel-based builder on Android 8.0 (O) and
 * later and the channel-less builder below it. Both builders make a tap open UnityPlayerActivity
 * through an intent carrying type, style and customInst, and make a dismissal send a cancel intent
 * from NotificationBroadcastReceiver. Every notification is posted under the fixed id 211, so a
 * new one replaces whichever is still showing.
 */
package com.misaza.strategy.tower.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.misaza.strategy.tower.MyApplication;
import com.misaza.strategy.tower.R;
import com.misaza.strategy.tower.UnityPlayerActivity;
import com.misaza.strategy.tower.analytics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.Random;

public class NotificationBuilder {

    public NotificationBuilder() {
    }

    /**
     * Maps index 0, 1 or 2 to the matching wakeup title; any other index, including a negative
     * one, falls back to the first title.
     */
    public static String getWakeupTitle(Context c, int nti) {
        switch(nti) {
            case 0:
                return c.getString(R.string.notify_wakeup_title1);
            case 1:
                return c.getString(R.string.notify_wakeup_title2);
            case 2:
                return c.getString(R.string.notify_wakeup_title3);
        }

        return c.getString(R.string.notify_wakeup_title1);
    }

    /**
     * Uses the same mapping as getWakeupTitle, so passing one index to both keeps the title and
     * body from the same set.
     */
    public static String getWakeupContent(Context c, int nti) {
        switch(nti) {
            case 0:
                return c.getString(R.string.notify_wakeup_content1);
            case 1:
                return c.getString(R.string.notify_wakeup_content2);
            case 2:
                return c.getString(R.string.notify_wakeup_content3);
        }

        return c.getString(R.string.notify_wakeup_content1);
    }

    // show standard system notification
    public static void showNotification(Context context, int type,String title,String content, boolean customInst) {

        // Plain-text path with no custom view and style 0. The channel id, name and description
        // are all the type number as text, so each type gets its own channel; for example, type 3
        // uses channel "3".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationBuilder.buildChannelNotification(
                    context,
                    String.valueOf(type),
                    String.valueOf(type),
                    String.valueOf(type),
                    null,
                    content,
                    type,
                    0, customInst);
        } else {
            NotificationBuilder.buildNotification(context, null, content, type, 0, customInst);
        }

        // The event label embeds the type and style 0; for example, type 4 without customInst logs
        // "4_custom_0".
        if ( customInst )
            AnalyticsHelper.sendRealTimeEvents("ws_ntf", type +"_custom_inst_0", "show");
        else
            AnalyticsHelper.sendRealTimeEvents("ws_ntf", type +"_custom_0", "show");
    }


    // show custom notification
    public static void showCustomNotification(Context context, int type,String title,String content, boolean customInst) {


        // A position in this list is the random index drawn below, and the style reported for it
        // is 5 plus that position.
        ArrayList<Integer> bmIndex = new ArrayList<Integer>();
        bmIndex.add(R.drawable.ntf_t1);
        bmIndex.add(R.drawable.ntf_t2);
        bmIndex.add(R.drawable.ntf_t3);
        bmIndex.add(R.drawable.ntf_t4);
        bmIndex.add(R.drawable.ntf_t5);

        RemoteViews notificationView =  new RemoteViews(context.getPackageName(), R.layout.notify_custom_low) ;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
            notificationView = new RemoteViews(context.getPackageName(), R.layout.notify_custom);
        }


        Random r = new Random();
        // nextInt(5) yields 0 to 4, matching the five images, so style 5 + rindex runs from 5 to 9
        // and never collides with the style 0 of plain notifications. For example, rindex 2 shows
        // ntf_t3 and reports style 7.
        int rindex = r.nextInt(5);
        notificationView.setImageViewResource(R.id.img, bmIndex.get(rindex));
        notificationView.setTextViewText(R.id.title,title);
        notificationView.setTextViewText(R.id.summary,content);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationBuilder.buildChannelNotification(
                    context,
                    String.valueOf(type),
                    String.valueOf(type),
                    String.valueOf(type),
                    notificationView,
                    content,
                    type,
                    5 + rindex, customInst);
        } else {
            NotificationBuilder.buildNotification(context, notificationView, content,type,  5 + rindex , customInst);
        }

        // The label carries the same style as the intent; for example, type 1 with customInst and
        // rindex 2 logs "1_custom_inst_7".
        if ( customInst )
        {
            AnalyticsHelper.sendRealTimeEvents("ws_ntf", type +"_custom_inst_"+ (5 + rindex), "show");
        }
        else
            AnalyticsHelper.sendRealTimeEvents("ws_ntf", type +"_custom_" + (5 + rindex), "show");
    }

    /**
     * Pre-O path, where the builder has no channel. A non-null remoteViews replaces the standard
     * content; otherwise only message is set as the text.
     */
    private static void buildNotification(Context context, RemoteViews remoteViews, String message, int type, int style, boolean customInst) {
        Notification notification;
        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context);
        notifyBuilder.setSmallIcon(R.drawable.ic_sbar_daily_challenge);
        notifyBuilder.setLargeIcon(BitmapFactory.decodeResource(MyApplication.instance.getResources(), R.mipmap.ic_launcher));
        notifyBuilder.setAutoCancel(true);

        if (remoteViews != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                notifyBuilder.setCustomContentView(remoteViews);
            }
            else{
                notifyBuilder.setContent(remoteViews);
            }

        } else {
            notifyBuilder.setContentText(message);
        }

        final Intent switchIntent =  UnityPlayerActivity.createIntentFromNtf(context, type, -1, style, customInst);

        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, and the latest call overwrites its extras. That matches the single
        // notification id 211. FLAG_IMMUTABLE stops the receiving side from altering the intent.
        notifyBuilder.setContentIntent(PendingIntent.getActivity(context, 0, switchIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE));

        // The delete intent fires when the user clears the notification rather than tapping it.
        final PendingIntent deleteIntent = NotificationBroadcastReceiver.getCancelPendingIntent(context, type);
        notifyBuilder.setDeleteIntent(deleteIntent);

        notification = notifyBuilder.build();
        notification.priority = Notification.PRIORITY_MAX;
        ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(211, notification);
    }

    /**
     * Does nothing below Android 8.0 (O), because the whole body sits behind that version check.
     * The channel is registered on every call with default importance, so no separate setup call
     * is needed before the first notification.
     */
    private static void buildChannelNotification(
            Context context,
            String channelId,
            String channelName,
            String channelDescription,
            RemoteViews notificationView,
            String content,
            int type,
            int style,
            boolean customInst) {
        android.app.NotificationChannel notificationChannel;
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            notificationChannel = new android.app.NotificationChannel(channelId, channelName, importance);
            notificationChannel.setDescription(channelDescription);
            notificationManager.createNotificationChannel(notificationChannel);
            NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context, channelId);


            notifyBuilder.setSmallIcon(R.drawable.ic_sbar_daily_challenge);
            notifyBuilder.setLargeIcon(BitmapFactory.decodeResource(MyApplication.instance.getResources(), R.mipmap.ic_launcher));
            notifyBuilder.setAutoCancel(true);
            if (notificationView != null) {
                // Unlike the pre-O path, the custom view always goes through setCustomContentView,
                // because this branch only runs on O and later.
                notifyBuilder.setCustomContentView(notificationView);
            } else {
                notifyBuilder.setContentText(content);
            }

            final Intent switchIntent = UnityPlayerActivity.createIntentFromNtf(context, type, -1, style, customInst);
            notifyBuilder.setContentIntent(PendingIntent.getActivity(context, 0, switchIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE));

            final PendingIntent deleteIntent =  NotificationBroadcastReceiver.getCancelPendingIntent(context, type);
            notifyBuilder.setDeleteIntent(deleteIntent);
            Notification notification = notifyBuilder.build();
            // ORing with the existing flags keeps the ones the builder already set, such as
            // auto-cancel from setAutoCancel(true), while adding the lights flag.
            notification.flags = Notification.FLAG_SHOW_LIGHTS | notification.flags;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification.priority = Notification.PRIORITY_MAX;
            }

            // Uses the same id 211 as the pre-O path, so on any version the newest notification
            // replaces the previous one.
            notificationManager.notify(211, notification);
        }
    }


}
