// Stand-in for the support library's LocalBroadcastManager under its shrunk name k: hands out the one LocalBroadcastManager.
package android.support.v4.content;

import android.content.Context;

public class k {

    /** getInstance */
    public static LocalBroadcastManager a(Context context) {
        return LocalBroadcastManager.getInstance(context);
    }
}
