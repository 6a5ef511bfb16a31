// Stand-in for the attribution SDK's event reporter: nothing is reported.
package com.inside.android;

import android.app.Activity;

public class InsideAppEvent {

    public static void onCreateMainActivity(Activity activity) {
    }
}
