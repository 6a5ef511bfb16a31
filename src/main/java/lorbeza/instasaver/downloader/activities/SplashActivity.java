package lorbeza.instasaver.downloader.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import lorbeza.instasaver.downloader.R;

import com.inside.android.InsideAppEvent;

/**
 * Splash screen that requests storage, account and phone-state permissions, then opens
 * MainActivity.
 */
public class SplashActivity extends Activity {

	/**
	 * 143 must match the code used for every re-request, including in RequestPermissionsAgainListener.
	 */
	private final int permissionRequestCode = 143;
	boolean permissionWarningShown;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		InsideAppEvent.onCreateMainActivity(SplashActivity.this);

		setContentView(R.layout.activity_splash);

		// Colour the status bar on Lollipop devices
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(0xff147ba4);
		}
		// Hides the navigation bar over the splash image.
		findViewById(R.id.imageView1).setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

		// Both branches request the same three permissions, so the rationale check changes
		// nothing.
		if (ContextCompat.checkSelfPermission(SplashActivity.this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Permission is not granted
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE }, permissionRequestCode);
			} else {

				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE }, permissionRequestCode);

				// The callback method gets the result of the request.
			}
		} else {
			// When the permission is already held, MainActivity opens after 2000 ms with an
			// interstitial. The grant path below opens it at once and shows no interstitial.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {

					startActivity(new Intent(getApplicationContext(), MainActivity.class));
					finish();
					MyApplication.getInstance().showInterstitialAd();
				}
			}, 2000);
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		case permissionRequestCode: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				startActivity(new Intent(getApplicationContext(), MainActivity.class));
				finish();
			} else {
				// The toast shows once per activity instance, but the request repeats after every
				// denial the system will still ask about; after "don't ask again" it would be
				// denied at once, again and again.
				if (!permissionWarningShown) {
					Toast.makeText(getApplicationContext(), "Without access permissions, app could not work properly!",
							Toast.LENGTH_LONG).show();
					permissionWarningShown = true;
				}

				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
					break;
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE }, permissionRequestCode);
			}
		}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Click listener that re-requests the three splash permissions with the same code, 143.
	 */
	static class RequestPermissionsAgainListener implements View.OnClickListener {
		final SplashActivity activity;

		RequestPermissionsAgainListener(SplashActivity splashActivity) {
			this.activity = splashActivity;
		}

		@Override
		public void onClick(View v) {
			ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.GET_ACCOUNTS", "android.permission.READ_PHONE_STATE"}, this.activity.permissionRequestCode);
		}
	}
}
