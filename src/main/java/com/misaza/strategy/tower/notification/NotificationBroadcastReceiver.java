/*
 * Handles dismissal of notifications. getCancelPendingIntent builds a broadcast aimed at this
 * receiver that carries the notification id, and onReceive calls
 * UserNotificationManager.ignoreNotification when such a broadcast arrives with an id.
 */
package com.misaza.strategy.tower.notification;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    public static final String NOTIFICATION_CANCELLED = "notification_cancelled";
    public static final String NOTIFICATION_ID = "notification_id";

    public static PendingIntent getCancelPendingIntent(Context context, int notificationId) {
        Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
        intent.setAction(NOTIFICATION_CANCELLED);
        intent.putExtra(NOTIFICATION_ID, notificationId);

        // Request code 0 plus FLAG_CANCEL_CURRENT means each call cancels the previously built
        // intent, because extras are ignored when intents are matched; only the newest one stays
        // valid.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(NOTIFICATION_CANCELLED)) {
            // -1 marks a missing extra; the id is not passed on, only whether it is present.
            int notificationId = intent.getIntExtra(NOTIFICATION_ID, -1);
            if (notificationId != -1) {
                UserNotificationManager.ignoreNotification();
            }
        }
    }
}
