package lorbeza.instasaver.downloader.activities;

import android.view.View;

/**
 * Click listener that re-requests the three splash permissions with the same code, 143.
 */
class SplashActivity$2 implements View.OnClickListener {
    final SplashActivity activity;

    SplashActivity$2(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }

    @Override
    public void onClick(View v) {
        android.support.v4.app.ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.GET_ACCOUNTS", "android.permission.READ_PHONE_STATE"}, 143);
    }
}
