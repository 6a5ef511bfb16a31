// Stand-in for the support library's ContextCompat: the framework Context's calls.
package android.support.v4.content;

import android.content.Context;

import java.io.File;

public class ContextCompat {

    public static File[] getExternalFilesDirs(Context context, String type) {
        return context.getExternalFilesDirs(type);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
