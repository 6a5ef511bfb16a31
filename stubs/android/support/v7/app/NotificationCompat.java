// Stand-in for the support library's v7 NotificationCompat under its real name; its Builder is o.b_2 with the real-named setters.
package android.support.v7.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v7.a.o;

public class NotificationCompat {

    public static class Builder extends o.b_2 {

        public Builder(Context context) {
            super(context);
        }

        public Builder setContentTitle(CharSequence title) {
            a(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            b(text);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            a(icon);
            return this;
        }

        public Builder setProgress(int max, int progress, boolean indeterminate) {
            a(max, progress, indeterminate);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            a(intent);
            return this;
        }

        /** Ticker. */
        @Override
        public Builder d(CharSequence ticker) {
            super.d(ticker);
            return this;
        }

        public Notification build() {
            return a();
        }
    }
}
