/*
 * Stores the running Application in a static field from onCreate on, so code without a Context
 * reaches its one Tracker and the interstitial hook through getInstance, which returns null before
 * onCreate.
 */
package lorbeza.instasaver.downloader.activities;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * The application named in the manifest. Analytics and ads are stand-ins: the tracker sends
 * nothing and no interstitial is shown.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private Tracker tracker = new Tracker();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public Tracker getTracker() {
        return tracker;
    }

    public void showInterstitialAd() {
    }
}
