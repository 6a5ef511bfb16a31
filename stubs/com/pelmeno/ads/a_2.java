// Stand-in for the old ad SDK's request class (shrunk name a_2), holding only its gender (b_2) and error code (a_3) types.
package com.pelmeno.ads;

public class a_2 {

    /** Gender. */
    public enum b_2 {
    }

    /** Error code. */
    public enum a_3 {
    }
}
