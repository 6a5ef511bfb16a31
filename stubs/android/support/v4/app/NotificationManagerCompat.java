// Stand-in for the support library's NotificationManagerCompat under its real name; the shrunk ar does the work.
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;
import android.support.v4.b.ar;

public class NotificationManagerCompat extends ar {

    private NotificationManagerCompat(Context context) {
        super(context);
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat(context);
    }

    public void notify(int id, Notification notification) {
        a(id, notification);
    }
}
