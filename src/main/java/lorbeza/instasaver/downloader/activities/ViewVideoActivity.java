/*
 * Plays one saved video in a VideoView and offers share, repost, hide and delete actions on it.
 * onCreate reads the path, the document flag and the index from the intent, starts a background
 * thumbnail load, and wires prepare, error and completion listeners. The thumbnail shows until the
 * first tap on the play area swaps it for the video. While playing, progressUpdater re-posts
 * itself on the handler every 500 ms to move the seek bar and time label, so stopping it means
 * removing its callbacks. Each file action turns the path into a URI another app can open: the
 * parsed document URI when document is set, otherwise a FileProvider URI for the plain file.
 */
package lorbeza.instasaver.downloader.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import lorbeza.instasaver.downloader.R;
import lorbeza.instasaver.downloader.gallery.DownloadListFragment;
import lorbeza.instasaver.downloader.gallery.SavedVideosFragment;
import lorbeza.instasaver.downloader.helperclasses.DialogUtils;
import lorbeza.instasaver.downloader.helperclasses.DownloadHelper;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Listens to its own seek bar; only onStopTrackingTouch acts, so the video seeks once when the
 * thumb is released rather than on every progress step.
 */
public class ViewVideoActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
	VideoView videoView;
	ImageView thumbnailView;
	ImageButton playButton;
	SeekBar seekBar;
	TextView startTimeText, endTimeText;
	/**
	 * Holds either a file system path or a content URI string, and the document flag says which,
	 * so every file operation branches on document before using it.
	 */
	String videoPath = "";
	/**
	 * Flipped by each tap in onPlayClickListener and reset to false on completion;
	 * onStopTrackingTouch reads it to decide whether to restart playback after a seek.
	 */
	boolean isPlaying = false;
	/**
	 * duration is the length in milliseconds, set in onPrepared and used as the seek bar maximum;
	 * it stays 0 until the video is prepared. selectedIndex comes from the "index" extra and
	 * defaults to 0.
	 */
	int duration = 0, selectedIndex;
	Handler handler = new Handler();
	/**
	 * True while the thumbnail covers the video; the first tap and each completion switch the two
	 * views.
	 */
	boolean atStart = true;
	RelativeLayout flVideo;
	/**
	 * Holds the most recently created instance; the dialogs and typeface loads use it as their
	 * context.
	 */
	public static ViewVideoActivity activeInstance;
	private AdView mAdView;
	private Tracker mTracker;
	String videoExtension;
	/**
	 * Whether videoPath is a document URI: the saved item's own flag, from the "document" extra. The
	 * download list's OPEN sends none; it builds the path by the current setting, which then decides.
	 */
	boolean document;
	/**
	 * Set by the hide dialog's buttons before the lock app starts, and read when its result
	 * arrives.
	 */
	private boolean moveRequested;

	View.OnClickListener onPlayClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the first tap after opening or after completion swaps the thumbnail for the
			// video surface.
			if (atStart) {
				thumbnailView.setVisibility(View.GONE);
				videoView.setVisibility(View.VISIBLE);
				atStart = false;
			}
			if (!isPlaying) {

				// Resumes from the seek bar position, which also carries any drag made while
				// paused or before the first play.
				videoView.seekTo(seekBar.getProgress());
				videoView.start();
				// Starts the 500 ms polling loop; pausing removes it so no stale update moves the
				// bar.
				handler.postDelayed(progressUpdater, 500);
				playButton.setVisibility(View.GONE);
			} else {
				videoView.pause();
				handler.removeCallbacks(progressUpdater);
				playButton.setVisibility(View.VISIBLE);
			}
			// Toggled after either branch, so each tap alternates between play and pause.
			isPlaying = !isPlaying;
		}
	};
	Runnable cleanupTask = new Runnable() {
		@Override
		public void run() {
			handler.removeCallbacks(cleanupTask);
		}
	};
	Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			// Once the player stops, the else branch pins the bar and label to the full duration
			// and ends the loop instead of re-posting.
			if (videoView.isPlaying()) {
				int currentPosition = videoView.getCurrentPosition();
				seekBar.setProgress(currentPosition);
				try {
					startTimeText.setText("" + formatTime(currentPosition));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// An exact match with duration resets the bar to zero; any other position
				// schedules the next update.
				if (currentPosition == duration) {
					seekBar.setProgress(0);
					startTimeText.setText("00:00");
					handler.removeCallbacks(progressUpdater);
				} else
					handler.postDelayed(progressUpdater, 500);
			} else {
				seekBar.setProgress(duration);
				try {
					startTimeText.setText("" + formatTime(duration));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				handler.removeCallbacks(progressUpdater);
			}
		}
	};

	@SuppressLint({"NewApi", "DefaultLocale"})
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static String formatTime(long time) {
		// Minutes are not wrapped at 60: for 125000 ms it gives 2 minutes and 125 - 120 = 5
		// seconds, so "02:05"; 3725000 ms gives "62:05".
		return String.format(
				"%02d:%02d",
				TimeUnit.MILLISECONDS.toMinutes(time),
				TimeUnit.MILLISECONDS.toSeconds(time)
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)));
	}

	private void shareVideo(String mimeType,String filePath) {
		Uri fileUri;
		// A video saved into a picked folder uses a content URI from the stored path. Otherwise
		// FileProvider serves the file, and the authority package + ".provider" must match the
		// provider declared in the manifest.
		if (document) {
			fileUri=DocumentFile.fromSingleUri(getApplicationContext(), Uri.parse(filePath)).getUri();

		}else
			fileUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", new File(filePath));
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType(mimeType);
		// Sends the share to one fixed app package; when no activity matches, startActivity throws
		// and the repost menu branch catches it to show a toast.
		shareIntent.setPackage("com.instagram.android");
		shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
		// Lets the receiving app read the content URI without holding its own permission on it.
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(shareIntent);
	}

	// Hands the video to Folder Lock; MOVE removes the original, KEEP A COPY leaves it in place
	private void showHideDialog(final ArrayList<String> paths) {
		// Built on activeInstance rather than this, so it relies on onCreate having set that
		// field.
		final Dialog dialog = new Dialog(activeInstance, R.style.CustomDialogTheme);
		LayoutInflater inflater = activeInstance.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.confirm_delete, null);
		TextView titleText = (TextView) dialogView.findViewById(R.id.textView1);
		titleText.setTypeface(DownloadHelper.loadTypeface(activeInstance));
		titleText.setText("HIDE OPTIONS");
		TextView messageText = (TextView) dialogView.findViewById(R.id.tv_dialogText);
		messageText.setTypeface(DownloadHelper.loadTypeface(activeInstance));
		messageText.setText("choose option to hide this video");
		dialog.setContentView(dialogView);
		((TextView) dialogView.findViewById(R.id.tvDelete)).setText("MOVE");
		((TextView) dialogView.findViewById(R.id.tvCancel)).setText("KEEP A COPY");
		dialogView.findViewById(R.id.rlDelete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recorded before launching so onActivityResult closes this screen only when the
				// original was moved away.
				moveRequested=true;
				final Intent cutIntent = new Intent("FOLDERLOCK_LOCK_FROM_INSTAGRAM_ACTIVITY");
				cutIntent.putExtra("doCut", true);
				cutIntent.putExtra("type", "insta_vids");
				cutIntent.putStringArrayListExtra(Intent.EXTRA_STREAM, paths);
				try {
					// Request code 216 is the one onActivityResult checks; any launch failure,
					// such as no app handling the action, shows the launch error dialog instead.
					startActivityForResult(cutIntent, 216);
				} catch (Exception e) {
					DialogUtils.showLockAppLaunchError(activeInstance);
				}
				dialog.dismiss();
			}
		});
		dialogView.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keeping a copy leaves the original in place, so the result handler keeps this
				// screen open.
				moveRequested=false;
				final Intent cutIntent = new Intent("FOLDERLOCK_LOCK_FROM_INSTAGRAM_ACTIVITY");
				cutIntent.putExtra("doCut", false);
				cutIntent.putExtra("type", "insta_vids");
				cutIntent.putStringArrayListExtra(Intent.EXTRA_STREAM, paths);
				try {
					startActivityForResult(cutIntent, 216);
				} catch (Exception e) {
					DialogUtils.showLockAppLaunchError(activeInstance);
				}
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	private void initViews() {
		videoView = (VideoView) findViewById(R.id.vvScreen);
		thumbnailView = (ImageView) findViewById(R.id.ivScreen);
		seekBar = (SeekBar) findViewById(R.id.sbVideo);
		seekBar.setOnSeekBarChangeListener(this);
		startTimeText = (TextView) findViewById(R.id.tvStartVideo);
		endTimeText = (TextView) findViewById(R.id.tvEndVideo);
		startTimeText.setTypeface(DownloadHelper.loadTypeface(activeInstance));
		endTimeText.setTypeface(DownloadHelper.loadTypeface(activeInstance));
		flVideo = (RelativeLayout) findViewById(R.id.flVideoView);
		flVideo.setOnClickListener(onPlayClickListener);
		playButton = (ImageButton) findViewById(R.id.btnPlayVideo);
		playButton.setOnClickListener(onPlayClickListener);
		videoPath = getIntent().getStringExtra("videoPath");
	}

	private void showDeleteDialog() {
		final Dialog dialog = new Dialog(ViewVideoActivity.this, R.style.CustomDialogTheme);
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.confirm_delete, null);
		TextView titleText = (TextView) dialogView.findViewById(R.id.textView1);
		titleText.setTypeface(DownloadHelper.loadTypeface(activeInstance));
		TextView messageText = (TextView) dialogView.findViewById(R.id.tv_dialogText);
		messageText.setTypeface(DownloadHelper.loadTypeface(activeInstance));
		dialog.setContentView(dialogView);
		dialogView.findViewById(R.id.rlDelete).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// The file itself goes first, then the stored path entry and the media entry, then
				// both gallery lists refresh so none still shows the deleted video.
				if (document) {
					DocumentFile.fromSingleUri(getApplicationContext(), Uri.parse(videoPath)).delete();
				} else {
					new File(videoPath).delete();
				}
				DownloadHelper.deleteStoragePath(getApplicationContext(), videoPath);
				DownloadHelper.deleteMedia(activeInstance, new File(videoPath), "video/*");
				try {
					// A refresh failure is swallowed so that the delete still finishes this
					// screen.
					if (SavedVideosFragment.instance != null)
						SavedVideosFragment.instance.refreshAdapter();
				} catch (Exception e) {
				}
				try {
					// Without a "pos" extra (opened from the saved-videos tab) no download row is
					// removed: index -1 throws and is ignored.
					DownloadHelper.downloads.remove(getIntent()
							.getIntExtra("pos", -1));
					DownloadListFragment.adapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
				// The screen closes before the interstitial request, so the ad is shown over
				// whatever screen comes next.
				finish();
				refreshVideoList();
			}
		});
		dialogView.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	private void shareVideoChooser() {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("video/*");
		Uri fileUri;
		if (document) {
			fileUri = DocumentFile.fromSingleUri(getApplicationContext(), Uri.parse(videoPath)).getUri();

		} else {
			fileUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", new File(videoPath));
		}
		share.putExtra(Intent.EXTRA_STREAM, fileUri);
		startActivity(Intent.createChooser(share, "Share Video using"));
	}

	private void refreshVideoList() {
		// Every exit path (back, delete, move) goes through here, which only asks the application
		// to show an interstitial ad.
		MyApplication.getInstance().showInterstitialAd();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 216: Folder Lock has taken the video; when it was moved, leave this screen
		if (requestCode == 216) {
			if (resultCode == RESULT_OK && moveRequested) {
				// With the default index 0 the saved-videos list is refreshed; only a negative
				// index passed in skips it.
				if(selectedIndex>=0)
					SavedVideosFragment.instance.refreshAdapter();
				finish();
				refreshVideoList();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Pauses before leaving so playback stops together with the back navigation, then the ad
		// request follows.
		if (videoView != null && videoView.isPlaying()) {
			videoView.pause();
		}
		refreshVideoList();
		super.onBackPressed();
	}

	/**
	 * Builds the still frame off the main thread; it reads the videoPath field and ignores the
	 * execute() arguments.
	 */
	public class VideoThumbnailTask extends AsyncTask<String, Void, Bitmap> {

		protected Bitmap loadThumbnail(String... params) {
			// Runs on the background thread; MINI_KIND asks for the smaller thumbnail size.
			return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
		}

		protected void showThumbnail(Bitmap bitmapThumbnail) {
			// Runs on the main thread after loading, where touching the ImageView is allowed.
			thumbnailView.setImageBitmap(bitmapThumbnail);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return loadThumbnail(params);
		}

		@Override
		protected void onPostExecute(Bitmap bitmapThumbnail) {
			showThumbnail(bitmapThumbnail);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake while this screen is open; onDestroy clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.video_view_activity);
		// Set before initViews and the dialogs, all of which take their context from this field.
		activeInstance = this;
		mTracker = ((MyApplication) getApplication()).getTracker();
		mAdView = (AdView) findViewById(R.id.adView);
		mAdView.loadAd(new AdRequest.Builder().build());

		Intent intent = getIntent();
		videoPath = intent.getStringExtra("videoPath");
		selectedIndex=intent.getIntExtra("index",0);
		// When the extra is absent, a path counts as a document only on Lollipop or later with
		// storage permission granted.
		document = intent.getBooleanExtra("document", Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && DownloadHelper.hasStoragePermission(getApplicationContext()));
		// Must run before setVideoPath and the listener setup below, since it assigns the view
		// fields they use.
		initViews();
		// Takes the text after the last dot, e.g. "clip.mp4" gives "mp4"; with no dot, lastIndexOf
		// returns -1 and the whole path is kept.
		videoExtension = videoPath.substring(videoPath.lastIndexOf(".") + 1);
		atStart = true;
		// Runs alongside the player setup; the thumbnail appears whenever the background load
		// returns.
		new VideoThumbnailTask().execute();
		videoView.setVideoPath(videoPath);
		seekBar.setProgress(0);
		// Recolours the whole current action bar title by spanning from 0 to its full length.
		Spannable title = new SpannableString(
				getSupportActionBar().getTitle());
		title.setSpan(
				new ForegroundColorSpan(Color.parseColor("#252525")), 0,
				title.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		getSupportActionBar().setTitle(title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
		// Shows a toast and a dialog offering to open the video in another app with a MIME type
		// built from the file extension.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(ViewVideoActivity.this.getApplicationContext(),
						"Video Player Not Supproting", Toast.LENGTH_SHORT).show();
				LayoutInflater inflater = ViewVideoActivity.this.getLayoutInflater();
				View dialogView = inflater.inflate(R.layout.not_support_dialog,
						null);
				TextView messageText = (TextView) dialogView
						.findViewById(R.id.tv_dialogText);
				TextView titleText = (TextView) dialogView.findViewById(R.id.textView1);
				titleText.setTypeface(DownloadHelper.loadTypeface(activeInstance));
				((TextView) dialogView.findViewById(R.id.tvCancel))
						.setTypeface(DownloadHelper.loadTypeface(activeInstance));
				((TextView) dialogView.findViewById(R.id.tvDelete))
						.setTypeface(DownloadHelper.loadTypeface(activeInstance));
				messageText.setTypeface(DownloadHelper.loadTypeface(activeInstance));
				final Dialog dialog = new Dialog(ViewVideoActivity.this);
				dialog.setContentView(dialogView);
				dialogView.findViewById(R.id.rlIntent).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// A picked folder's video path is the document's URI, as in shareVideo.
						Uri videoUri = document
								? Uri.parse(videoPath) : FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", new File(videoPath));
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.setDataAndType(videoUri, "video/" + videoExtension);
						startActivity(intent);
					}
				});
				dialogView.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				// Returning true marks the error handled, so the player does not also call the
				// completion listener.
				return true;
			}
		});
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				// The duration is only known once preparation ends, so the seek bar range and end
				// label are set here.
				duration = videoView.getDuration();
				seekBar.setMax(duration);
				startTimeText.setText("00:00");
				try {
					endTimeText.setText("" + formatTime(duration));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				// Restores the start state: play button and thumbnail visible, bar and label at
				// zero, polling stopped, and the next tap starts from the beginning.
				playButton.setVisibility(View.VISIBLE);
				seekBar.setProgress(0);
				startTimeText.setText("00:00");
				handler.removeCallbacks(progressUpdater);
				isPlaying = false;
				thumbnailView.setVisibility(View.VISIBLE);
				videoView.setVisibility(View.GONE);
				atStart = true;
			}
		});
		findViewById(R.id.btnPlayWith).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri intentUri;
				// A picked folder's video path is the document's URI; a plain file goes through
				// FileProvider, as in shareVideo, since a file URI throws on Android 7 and later.
				if (document) {
					intentUri = Uri.parse(videoPath);
				} else {
					intentUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", new File(videoPath));
				}
				try {
					Intent promptIntent = new Intent(Intent.ACTION_VIEW, intentUri);
					// Always labels the data video/mp4, whatever the file's extension.
					promptIntent.setDataAndType(intentUri, "video/mp4");
					promptIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(promptIntent);
				} catch (Exception e) {
					// A missing handler for the view intent lands here as an exception and becomes
					// a toast.
					Toast.makeText(ViewVideoActivity.this, "No Other Media Player Found.",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_videocreated, menu);
		return true;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onDestroy() {
		if (mAdView != null) {
			// Releases the ad view, the keep-awake flag and the player surface before the activity
			// goes away.
			mAdView.destroy();
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (videoView != null) {
			videoView.suspend();
			videoView.destroyDrawingCache();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item, handled or not, still falls through to the superclass call below.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.action_share:
				shareVideoChooser();
				break;
			case R.id.action_repost:
				try {
					shareVideo("video/*", videoPath);
				} catch (Exception e) {
					Toast.makeText(this, "Instagram is not installed on your phone to perform repost",
							Toast.LENGTH_SHORT).show();
					break;
				}
				break;
			case R.id.action_lock:
				ArrayList<String> paths = new ArrayList<>();
				// A content URI is turned into a file path first, so the lock app always receives
				// path strings.
				if (videoPath.startsWith("content:")) {
					String path = DownloadHelper.getPathFromUri(getApplicationContext(), Uri.parse(videoPath));
					paths.add(path);
				} else {
					paths.add(videoPath);
				}

				// Without the lock app's package installed, an install prompt is shown and no hide
				// dialog opens.
				boolean isFolderlockPresent = DialogUtils.isPackageInstalled(
						"calculator.folder.lock", getPackageManager());
				if (!isFolderlockPresent) {
					DialogUtils.showLockAppInstallDialog(activeInstance);
					break;
				} else {
					showHideDialog(paths);
				}
				break;
			case R.id.action_delete:
				showDeleteDialog();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
	}

	/**
	 * Left empty on purpose: intermediate drag positions do not seek; the seek waits for release.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	protected void onResume() {
		if (mAdView != null) {
			mAdView.resume();
		}
		// Sends one screen-view hit per resume, named by the activity's local class name.
		mTracker.setScreenName("" + getLocalClassName());
		mTracker.send(new HitBuilders.ScreenViewBuilder()
				.build());
		super.onResume();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();
		// Seeks to where the thumb was released and updates the elapsed-time label to match.
		videoView.seekTo(progress);
		try {
			startTimeText.setText("" + formatTime(progress));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// VideoView is restarted only when it was playing before the drag; a paused video stays
		// paused at the new spot.
		if (isPlaying) {
			videoView.start();
		}
	}
}
