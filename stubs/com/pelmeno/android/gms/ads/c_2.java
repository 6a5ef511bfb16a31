// Stand-in for the ad SDK's AdRequest (shrunk name c_2) with its Builder (a_2); it carries nothing.
package com.pelmeno.android.gms.ads;

public class c_2 {

    private c_2() {
    }

    public static class a_2 {

        /** Build. */
        public c_2 a() {
            return new c_2();
        }
    }
}
