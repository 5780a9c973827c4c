/*
 * Stand-in for androidx.core's NotificationCompat, which Maven Central serves only as an AAR that
 * this build cannot put on the main class path. Builder keeps the short member names that
 * NotificationBuilder calls and builds a real android.app.Notification through
 * android.app.Notification.Builder.
 */
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        public Builder(Context context, String channelId) {
            builder = Build.VERSION.SDK_INT >= 26
                    ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        }

        /** Small icon. */
        public Builder a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Large icon. */
        public Builder a(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        /** Auto-cancel. */
        public Builder b(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** Content view. */
        public Builder a(RemoteViews views) {
            builder.setContent(views);
            return this;
        }

        /** Custom content view. */
        public Builder b(RemoteViews views) {
            builder.setCustomContentView(views);
            return this;
        }

        /** Content text. */
        public Builder b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Content intent. */
        public Builder a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** Delete intent. */
        public Builder b(PendingIntent intent) {
            builder.setDeleteIntent(intent);
            return this;
        }

        /** Build. */
        public Notification b() {
            return builder.build();
        }
    }
}
