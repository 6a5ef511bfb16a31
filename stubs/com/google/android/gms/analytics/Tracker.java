// Stand-in for Google Analytics' Tracker (the real SDK is not served here): nothing is sent.
package com.google.android.gms.analytics;

import java.util.Map;

/**
 * The screen name is not kept for later hits, unlike in the SDK.
 */
public class Tracker {

    /** Set the screen name. */
    public void setScreenName(String screenName) {
    }

    /** Send a hit. */
    public void send(Map<String, String> hit) {
    }
}
