// Stand-in for the support library's NotificationManagerCompat, over the framework's NotificationManager.
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class NotificationManagerCompat {
    private final NotificationManager manager;

    private NotificationManagerCompat(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat(context);
    }

    public void cancelAll() {
        manager.cancelAll();
    }

    public void notify(int id, Notification notification) {
        manager.notify(id, notification);
    }
}
