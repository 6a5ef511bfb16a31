/*
 * Plays the video given by the intent's url extra with standard media controls, on a black status
 * bar from Lollipop. A spinner shows until the player is prepared, the screen closes when playback
 * ends, and an error shows a connection toast.
 */
package lorbeza.instasaver.downloader.activities;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import lorbeza.instasaver.downloader.R;

public class VideoviewActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videoview);
		
		String path = getIntent().getStringExtra("url");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(Color.parseColor("#000000"));
		}
		
		final ProgressBar progressBar;
		progressBar = (ProgressBar) findViewById(R.id.pbLoading);
		final VideoView videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setVideoURI(Uri.parse(path));
		videoView.setMediaController(new MediaController(VideoviewActivity.this));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				progressBar.setVisibility(View.GONE);
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				finish();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
				Toast.makeText(VideoviewActivity.this, "Error in connection", Toast.LENGTH_SHORT).show();
				// Returning false leaves the error unhandled, so the player's own error handling
				// still runs after the toast.
				return false;
			}
		});
		// Calling start before preparation is allowed: VideoView begins playback once the media is
		// prepared.
		videoView.start();
	}
}
