// Stand-in for the Google Mobile Ads SDK's AdRequest with its Builder (the real SDK is not served here); it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        /** Build. */
        public AdRequest build() {
            // The request carries no targeting, unlike the SDK's request.
            return new AdRequest();
        }
    }
}
