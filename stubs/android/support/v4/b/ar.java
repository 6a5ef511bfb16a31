// Stand-in for the support library's NotificationManagerCompat (shrunk name ar), over the framework's NotificationManager.
package android.support.v4.b;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class ar {
    private final NotificationManager manager;

    protected ar(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** From. */
    public static ar a(Context context) {
        return new ar(context);
    }

    /** Cancel all. */
    public void a() {
        manager.cancelAll();
    }

    /** Notify. */
    public void a(int id, Notification notification) {
        manager.notify(id, notification);
    }
}
