// Stand-in for the support library's ContextCompat (shrunk name a_2): the framework Context's calls.
package android.support.v4.content;

import android.content.Context;

import java.io.File;

public class a_2 {

    /** getExternalFilesDirs */
    public static File[] a(Context context, String type) {
        return context.getExternalFilesDirs(type);
    }

    /** checkSelfPermission */
    public static int b(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
