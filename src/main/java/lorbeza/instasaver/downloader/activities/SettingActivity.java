/*
 * Settings screen: toggles the background fetching service, clears download history, opens the
 * guide, the download list, the in-app browser and a tutorial video, and picks the download
 * folder. The folder choice depends on the platform. From Lollipop the system tree picker is used,
 * and its answer is handled in onActivityResult under request code 42. Older devices get a dialog
 * that walks the file system, where populateFolderList and the item and back listeners all share
 * currentPath and folderNames. The chosen location is stored through DownloadHelper and shown in
 * TVPath, and leaving by back or the up arrow shows an interstitial first.
 */
package lorbeza.instasaver.downloader.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import lorbeza.instasaver.downloader.R;
import lorbeza.instasaver.downloader.helperclasses.DownloadHelper;
import lorbeza.instasaver.downloader.helperclasses.data.DatabaseHelper;
import lorbeza.instasaver.downloader.services.FetchingService;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.util.ArrayList;

public class SettingActivity extends AppCompatActivity {

	private AdView adView;
	private Tracker tracker;
	/**
	 * Mirrors whether the fetching service should run; clicking it or its row sends a start or
	 * stop action to FetchingService.
	 */
	SwitchCompat switchService;
	/**
	 * Backing list of the folder dialog's ArrayAdapter; it is cleared and refilled in place, so
	 * the adapter and the item click's position lookup read the same list.
	 */
	ArrayList<String> folderNames = new ArrayList<>();
	/**
	 * Path the legacy folder dialog is showing; it is reset from the stored location each time the
	 * dialog opens and is changed by item clicks and the back label.
	 */
	String currentPath;

	// Shows the interstitial ad when leaving the screen
	private void showInterstitial() {
		MyApplication.getInstance().showInterstitialAd();
	}

	/**
	 * Fills the shared folderNames list with the subfolders of folder, then refreshes the labels.
	 * Nothing changes when folder does not exist, because the listing is only read after that
	 * check. A folder that exists but cannot be listed (listFiles gives null) shows as empty.
	 */
	public void populateFolderList(File folder, ArrayAdapter<String> folderAdapter, ListView folderList,
			TextView tvBack, TextView tvEmpty) {
		ArrayList<String> subfolderNames = new ArrayList<String>();
		File[] children = folder.listFiles();
		if (folder.exists()) {
			for (File file : children != null ? children : new File[0]) {
				// Only directories whose name has no dot are listed, so names like .thumbnails or
				// a.b are skipped.
				if (file.isDirectory() && !file.getName().contains(".")) {
					subfolderNames.add(file.getName());
				}
			}
			if (subfolderNames.size() == 0)
				tvEmpty.setVisibility(View.VISIBLE);
			else
				tvEmpty.setVisibility(View.GONE);
			folderNames.clear();
			folderNames.addAll(subfolderNames);
			// Setting the adapter again makes the list redraw from the refilled folderNames.
			folderList.setAdapter(folderAdapter);
			// The label shows the path after two dots, e.g. '../storage/sdcard0/DCIM'; the back
			// listener compares this text to detect the top.
			tvBack.setText(".." + currentPath);
		}
	}

	public void openYoutubeVideo(String videoId) {
		// The vnd.youtube scheme targets the installed app; the web URL is used when no activity
		// handles that scheme.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
		Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			startActivity(webIntent);
		}
	}

	public void showFolderChooser() {
		// From Lollipop the system tree picker answers in onActivityResult, and 42 must match the
		// code checked there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
			startActivityForResult(intent, 42);

		} else {
			// Whether a second card is mounted decides how far the back label may climb.
			final Boolean sdExist = new File("/storage/sdcard1").exists();
			currentPath = DownloadHelper.getCurrentLocation(getApplicationContext());

			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			final View view = getLayoutInflater().inflate(R.layout.dialog_layout_directorych, null);
			dialog.setContentView(view);
			TextView btnCancel = (TextView) view.findViewById(R.id.TVCancel);
			TextView btnOk = (TextView) view.findViewById(R.id.TVOk);
			final TextView tvBack = (TextView) view.findViewById(R.id.TVBack);
			final TextView tvEmpty = (TextView) view.findViewById(R.id.TVEmpty);
			final ListView folderList = (ListView) view.findViewById(R.id.LVFilelist);

			// The adapter wraps folderNames itself, so in-place updates in populateFolderList
			// reach the list.
			final ArrayAdapter<String> folderAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, android.R.id.text1, folderNames);
			populateFolderList(new File(currentPath), folderAdapter, folderList, tvBack, tvEmpty);

			folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Descends by appending the tapped name, e.g. '/storage/sdcard0' plus 'DCIM'
					// gives '/storage/sdcard0/DCIM'.
					currentPath = currentPath + "/" + folderNames.get(position);
					populateFolderList(new File(currentPath), folderAdapter, folderList, tvBack, tvEmpty);
				}
			});

			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			btnOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Confirms the browsed path: saves it as the current location, records it in
					// the PATH table and shows it in TVPath.
					DownloadHelper.setCurrentLocation(getApplicationContext(), currentPath);
					DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
					// Quotes in folder names are doubled so they stay inside the SQL literal
					String sql = "INSERT INTO PATH(path) VALUES ('" + currentPath.replace("'", "''") + "');";
					databaseHelper.execSql(sql);
					Log.d("abc", sql);
					dialog.dismiss();
					((TextView) findViewById(R.id.TVPath)).setText(currentPath);
				}
			});

			tvBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The parent is everything before the last slash, e.g. '/storage/sdcard0/DCIM'
					// gives '/storage/sdcard0'.
					int lastSlash = currentPath.lastIndexOf("/");
					String parentPath = currentPath.substring(0, lastSlash);
					// With a second card the climb stops at /storage, where a fixed list of both
					// cards replaces the listing; without one it stops at /storage/sdcard0.
					if (sdExist == true) {
						// The label reads '../storage' only after the fixed card list was shown,
						// so that is the top.
						if ((tvBack.getText().toString()).equals("../storage")) {
							Toast.makeText(SettingActivity.this, "No more back directory available",
									Toast.LENGTH_SHORT).show();
						} else if (currentPath.equals("/storage/sdcard0") || currentPath.equals("/storage/sdcard1")) {
							// Going up from a card root lists both storage cards
							folderNames.clear();
							folderNames.add("sdcard0");
							folderNames.add("sdcard1");
							folderList.setAdapter(folderAdapter);
							tvBack.setText("../storage");
							// currentPath becomes '/storage', so tapping a card name then gives
							// '/storage/sdcard0' or '/storage/sdcard1'.
							currentPath = parentPath;

						} else {
							currentPath = parentPath;
							populateFolderList(new File(currentPath), folderAdapter, folderList, tvBack, tvEmpty);
						}
					} else {
						if (currentPath.equals("/storage/sdcard0")) {
							Toast.makeText(SettingActivity.this, "No more back directory available",
									Toast.LENGTH_SHORT).show();
						} else {
							currentPath = parentPath;
							populateFolderList(new File(currentPath), folderAdapter, folderList, tvBack, tvEmpty);
							tvBack.setText(".." + currentPath);
						}
					}
				}
			});
			dialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Answer from the tree picker started in showFolderChooser; a cancelled pick changes
		// nothing here.
		if (requestCode == 42 && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			// The tree URI string itself is stored as the location. The label below rewrites it
			// into a path, e.g. '.../tree/primary%3ADownload' is shown as
			// '/storage/primary/Download/InstaSaver'.
			DownloadHelper.setCurrentLocation(getApplicationContext(), String.valueOf(uri));
			DownloadHelper.setStoragePermission(getApplicationContext(), true);
			((TextView) findViewById(R.id.TVPath))
					.setText(DownloadHelper.getCurrentLocation(getApplicationContext())
							.replace("content://com.android.externalstorage.documents/tree", "/storage")
							.replace("%3A", "/").replace("%2F", "/") + "/InstaSaver");

			Log.e("MyAppName", "onActivityResult: " + uri);
			// The second entry, when present, is the app folder on secondary storage, used below
			// to find that card's root.
			File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(getApplicationContext(), "");
			// Only the read and write grant bits of the result are kept, and taking them as
			// persistable keeps access to the tree after the app restarts.
			final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION
					| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			getContentResolver().takePersistableUriPermission(uri, takeFlags);
			// Create the root folder of the secondary storage if it is missing
			if (externalFilesDirs != null && externalFilesDirs.length > 1) {
				// Stripping the app's own suffix leaves the card root, e.g.
				// '/storage/card/Android/data/<package>/files' gives '/storage/card'. The length
				// and package checks skip creation when the strip left no usable root, and mkdir
				// makes only that last level.
				String sdCardRoot = new File(externalFilesDirs[1], "").getAbsolutePath().replace(
						"/Android/data/" + getPackageName() + "/files", "");
				if (sdCardRoot.length() > 2 && !sdCardRoot.contains(getPackageName())) {
					File sdCardDir = new File(sdCardRoot);
					if (!sdCardDir.exists())
						sdCardDir.mkdir();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The interstitial is requested before the activity finishes; the up arrow also comes
		// through here.
		showInterstitial();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preference);
		MyApplication application = (MyApplication) getApplication();
		tracker = application.getTracker();
		adView = (AdView) findViewById(R.id.adView);
		// The banner is loaded once here; onPause, onResume and onDestroy pass the lifecycle on to
		// it.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// Recolours the existing action bar title by spanning its whole text.
		Spannable title = new SpannableString(getSupportActionBar().getTitle());
		title.setSpan(new ForegroundColorSpan(Color.parseColor("#252525")), 0, title.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		getSupportActionBar().setTitle(title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

		switchService = (SwitchCompat) findViewById(R.id.SWService);
		// The initial state comes from the stored service flag, not from whether the service is
		// running.
		switchService.setChecked(DownloadHelper.isServiceEnabled(getApplicationContext()));
		switchService.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A SwitchCompat toggles itself before onClick runs, so isChecked is already the
				// new state: checked sends the start action, unchecked the stop action.
				if (switchService.isChecked()) {
					Intent intent = new Intent(SettingActivity.this, FetchingService.class);
					intent.setAction("wonder.instasaver.foregroundservice.action.startforeground");
					startService(intent);
				} else {
					Intent intent = new Intent(SettingActivity.this, FetchingService.class);
					intent.setAction("wonder.instasaver.foregroundservice.action.stopforeground");
					startService(intent);
				}
			}
		});

		findViewById(R.id.LLService).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The whole row acts as a toggle: it sends the action opposite to the switch's
				// current state, then flips the switch to match.
				if (switchService.isChecked()) {
					Intent intent = new Intent(SettingActivity.this, FetchingService.class);
					intent.setAction("wonder.instasaver.foregroundservice.action.stopforeground");
					startService(intent);
					switchService.setChecked(false);
				} else {
					Intent intent = new Intent(SettingActivity.this, FetchingService.class);
					intent.setAction("wonder.instasaver.foregroundservice.action.startforeground");
					startService(intent);
					switchService.setChecked(true);
				}
			}
		});

		findViewById(R.id.LLClearHistory).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingActivity.this);
				alertDialogBuilder.setMessage("Are you sure you want to clear download history?");
				alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Clears both the in-memory list and the stored copy, then refreshes the
						// main screen through MainActivity.instance, which must be set by then.
						DownloadHelper.posts.clear();
						DownloadHelper.clearPosts(getApplicationContext());
						Toast.makeText(SettingActivity.this, "Done!", Toast.LENGTH_SHORT).show();
						MainActivity.instance.adapter.notifyDataSetChanged();
						MainActivity.instance.refreshHeader();
					}
				});
				alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});

				alertDialogBuilder.show();
			}
		});

		findViewById(R.id.LLChangeFolderLocation).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showFolderChooser();
			}
		});

		findViewById(R.id.LLDownload).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this, MyDownloadsActivity.class));
			}
		});

		findViewById(R.id.LLGuide).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this, DemoActivity.class));
			}
		});

		findViewById(R.id.LLBrowseInsta).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this, WebviewActivity.class));
			}
		});

		findViewById(R.id.LLYoutube).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openYoutubeVideo("lXxptsTIvqQ");
			}
		});

		((TextView) findViewById(R.id.TVPath))
				.setText(DownloadHelper.getCurrentLocation(getApplicationContext())
						.replace("content://com.android.externalstorage.documents/tree", "/storage").replace("%3A", "/")
						.replace("%2F", "/") + "/InstaSaver");

	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home goes through onBackPressed so the interstitial shows; every item is reported as
		// handled.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (adView != null) {
			adView.resume();
		}
		// Each resume reports a screen view named after this activity to the analytics tracker.
		tracker.setScreenName("" + getLocalClassName());
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		super.onResume();
	}

}
