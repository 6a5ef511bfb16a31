// Stand-in for the analytics Tracker (shrunk name i): nothing is sent.
package com.pelmeno.android.gms.a;

import java.util.Map;

public class i {

    /** Set the screen name. */
    public void a(String screenName) {
    }

    /** Send a hit. */
    public void a(Map<String, String> hit) {
    }
}
