// Stand-in for the support library's v4 NotificationCompat (shrunk name ai); its Builder (shrunk d) does the work for every builder name, on the framework's Notification.Builder.
package android.support.v4.b;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class ai {

    public static class d {
        private final Notification.Builder builder;

        public d(Context context) {
            builder = new Notification.Builder(context);
        }

        /** Title. */
        public d a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Text. */
        public d b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Content info. */
        public d c(CharSequence info) {
            builder.setContentInfo(info);
            return this;
        }

        /** Ticker. */
        public d d(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        /** Small icon. */
        public d a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Priority. */
        public d b(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** Ongoing. */
        public d a(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        /** Auto-cancel. */
        public d b(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** Progress. */
        public d a(int max, int progress, boolean indeterminate) {
            builder.setProgress(max, progress, indeterminate);
            return this;
        }

        /** Content intent. */
        public d a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** Build. */
        public Notification a() {
            return builder.build();
        }
    }
}
