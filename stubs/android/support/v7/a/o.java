// Stand-in for the support library's v7 NotificationCompat (shrunk name o); its Builder (shrunk b_2) is the v4 builder ai.d.
package android.support.v7.a;

import android.content.Context;
import android.support.v4.b.ai;

public class o {

    public static class b_2 extends ai.d {

        public b_2(Context context) {
            super(context);
        }
    }
}
