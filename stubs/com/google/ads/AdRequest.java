// Stand-in for the old AdMob SDK's AdRequest (the real SDK is not served here), holding only its Gender and ErrorCode types.
package com.google.ads;

/**
 * Both enums are empty here, unlike the SDK's, which define constants.
 */
public class AdRequest {

    /** Gender. */
    public enum Gender {
    }

    /** Error code. */
    public enum ErrorCode {
    }
}
