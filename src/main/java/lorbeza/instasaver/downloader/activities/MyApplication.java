package lorbeza.instasaver.downloader.activities;

import android.app.Application;

import com.pelmeno.android.gms.a.i;

/**
 * The application named in the manifest. Analytics and ads are stand-ins: the tracker sends
 * nothing and no interstitial is shown.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private i tracker = new i();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public i getTracker() {
        return tracker;
    }

    public void showInterstitialAd() {
    }
}
