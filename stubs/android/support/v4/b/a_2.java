// Stand-in for the support library's ActivityCompat (shrunk name a_2): the framework Activity's permission calls.
package android.support.v4.b;

import android.app.Activity;

public class a_2 {

    /** shouldShowRequestPermissionRationale */
    public static boolean a(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /** requestPermissions */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
