/*
 * Hosts an in-app browser on a fixed start page, injects scripts that report the page's image and
 * video URLs through JavaScript alerts, and lets the user download or watch that media. The chrome
 * client's onJsAlert is the one inbound channel. A JSON message with "videos" or "images" rebuilds
 * the static videoItems list, the shared DownloadHelper.downloads list or imageItems. Any other
 * message is taken as a single tapped URL and opens a dialog. Scripts run after each finished page
 * and every three seconds while the page is fully loaded and the activity is not paused, and
 * navigation clears the collected lists through resetCounts.
 */
package lorbeza.instasaver.downloader.activities;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import lorbeza.instasaver.downloader.R;
import lorbeza.instasaver.downloader.entity.DownloadRecord;
import lorbeza.instasaver.downloader.entity.FileEntry;
import lorbeza.instasaver.downloader.entity.FolderEntry;
import lorbeza.instasaver.downloader.entity.UserSession;
import lorbeza.instasaver.downloader.helperclasses.DownloadHelper;
import lorbeza.instasaver.downloader.helperclasses.data.DatabaseHelper;
import lorbeza.instasaver.downloader.helperclasses.webview.ScrollableWebView;
import lorbeza.instasaver.downloader.services.MediaDownloader;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebviewActivity extends AppCompatActivity implements OnClickListener {
	
	ProgressBar progressBar;
	/**
	 * The video counter shows mediaCount plus baseCount; resetCounts zeroes all three, and they
	 * are static, so they outlive this activity.
	 */
	public static int mediaCount, extraCount, baseCount;
	/**
	 * Set in onCreate to the most recently created activity, so other code can reach it
	 * statically.
	 */
	public static WebviewActivity instance;
	public static ArrayList<Object> pendingItems = new ArrayList<>();
	/**
	 * Videos reported by the page that are neither in DownloadHelper.downloads nor already saved;
	 * static, so the list is shared beyond this activity.
	 */
	public static ArrayList<UserSession> videoItems = new ArrayList<>();
	Random random;
	DatabaseHelper databaseHelper;
	ScrollableWebView webView;
	/**
	 * Last raw page-load percentage (0 to 100), written on the UI thread and read by the timer
	 * task on its own thread to decide whether to inject.
	 */
	int progress;
	/**
	 * hasWindowFocus keeps tap dialogs from opening while another window holds focus; paused stops
	 * the timer task from injecting while the activity is in the background.
	 */
	boolean hasWindowFocus, paused;
	RelativeLayout videoLayout, imageLayout;
	TextView videoCountView, imageCountView;
	ImageButton backButton, nextButton;
	/**
	 * Throttle for tap dialogs: cleared once a dialog decision is made, and set again one second
	 * after every non-JSON alert.
	 */
	Boolean canShowDialog = true;
	Timer refreshTimer;
	private Tracker tracker;
	public ArrayList<FolderEntry> imageItems = new ArrayList<>();
	private NotificationManager notificationManager;
	/**
	 * Overwritten by each startDownload; the download callbacks use the id MediaDownloader passes
	 * back, not this field.
	 */
	private int notificationId;
	/**
	 * Set when logout is confirmed, so the next finished page clears history instead of injecting
	 * scripts.
	 */
	private boolean logoutPending;
		
	/**
	 * Opens VideoviewActivity with the URL as the "url" extra, then closes the dialog that owns
	 * the button.
	 */
	private View.OnClickListener createWatchListener(final String url, final Dialog dialog){
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), VideoviewActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
				dialog.dismiss();
			}
		};
	}
	
	/**
	 * Downloads as a video (type 1) only when the last path segment has an extension longer than
	 * one character; for "a/b/clip.mp4" the name is "clip.mp4" and the type "mp4" (length 3), so
	 * the download starts, while a name ending in a dot yields an empty type and only dismisses.
	 */
	private View.OnClickListener createDownloadListener(final String url, final Dialog dialog){
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = new File(url).getName();
				String type = name.substring(name.lastIndexOf(".")+1, name.length());
				if(type != null && type.length() > 1){
					startDownload(url, 1);
				}
				dialog.dismiss();
			}
		};
	}
	
	private View.OnClickListener createDismissListener(final Dialog dialog){
		return new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		// Published first so the static reference is ready before the page can trigger any
		// callback.
		instance = this;
		databaseHelper = new DatabaseHelper(getApplicationContext());
		random = new Random();
		MyApplication application = (MyApplication) getApplication();
		tracker = application.getTracker();	
		
		// Reset because the static count may still hold a value from an earlier instance.
		mediaCount = 0;
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		webView = (ScrollableWebView) findViewById(R.id.webView);
		// Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setBuiltInZoomControls(true);
		
		progressBar = (ProgressBar)findViewById(R.id.progressBar1);
		videoCountView = (TextView)findViewById(R.id.video);
		imageCountView = (TextView)findViewById(R.id.image);
		backButton = (ImageButton)findViewById(R.id.btnBack);
		nextButton = (ImageButton)findViewById(R.id.btnNext);
		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		imageLayout = (RelativeLayout)findViewById(R.id.btnImage);
		videoLayout = (RelativeLayout)findViewById(R.id.btnVideo);
		imageLayout.setOnClickListener(this);
		videoLayout.setOnClickListener(this);
		
		WebChromeClient webClient = new WebChromeClient() {
		  @Override
		  public boolean onJsAlert(WebView view, final String url, String message, JsResult result) {	
			  
			  // A null message is confirmed without parsing, so the page's alert call still
			  // returns.
			  if (message == null) {
				result.confirm();
			  } 
			  else {
				  try {
					  // Reset on every alert, so the count reflects only the latest report; an
					  // images alert also zeroes it without refreshing the counter.
					  mediaCount = 0;
					  JSONObject json = new JSONObject(message);
					  if (json.has("videos")){
						  // Clearing and redrawing first makes the counter show only baseCount
						  // while the list is rebuilt.
						  videoItems.clear();
						  updateCounts();
						  JSONArray array = json.getJSONArray("videos");
						  	for(int i = 0; i < array.length(); i++){
						  		JSONObject videoJson = array.getJSONObject(i);
						  		// The injected script renames video sources from ".mp4" to ".123";
						  		// this turns the reported URL back to ".mp4" before it is compared
						  		// or stored.
						  		String videoUrl = videoJson.getString("videoPath").replace(".123", ".mp4");
								String thumbUrl = videoJson.getString("thumbPath");
								// Videos already present in the shared download list by URL are
								// skipped, but mediaCount below still counts them.
								if(!containsVideoUrl(DownloadHelper.downloads, videoUrl)){
									// Videos already saved locally are added to the shared
									// download list with status 4 and the poster URL as local
									// path. Unsaved ones go to videoItems, with the video URL and
									// the poster URL.
									if(DownloadHelper.isFileSaved(new File(videoUrl).getName(), databaseHelper)){
										DownloadRecord record = new DownloadRecord();
										record.setFileUrl(videoUrl);
										record.setFileName(new File(videoUrl).getName());
										record.setFileLength(0);
										record.setDownloadId(0);
										record.setLocalPath(thumbUrl);
										record.setProgress(0);
										record.setSizeProgress("");
										record.setSpeed("");
										record.setState(4);
										DownloadHelper.downloads.add(record);
									}else{
										UserSession video = new UserSession();
										video.setVideoUrl(videoUrl);
										video.setThumbUrl(thumbUrl);
										videoItems.add(video);
									}
								}
								// Every reported video is counted, so after the loop the counter
								// equals the array length plus baseCount.
								mediaCount++;
								updateCounts();	
							}
						}else if (json.has("images")){    
							// Rebuilt from scratch with duplicates removed by URL; an alert
							// listing a, b, a leaves two entries and shows "2".
							imageItems.clear();
						  	JSONArray imagesList = json.getJSONArray("images");
						  	for(int i = 0; i < imagesList.length(); i++)
						  	{
						  		JSONObject dataObject = imagesList.getJSONObject(i);
						  		String photoUrl = dataObject.getString("imagePath");
							  	if(!containsImageUrl(imageItems, photoUrl)){
							  		FolderEntry image = new FolderEntry(photoUrl);
							  		imageItems.add(image);
							  		String countStr = String.valueOf(imageItems.size());
									imageCountView.setText(countStr);
									// The video counter is forced to "0" only while the shared
									// download list is empty.
									if(DownloadHelper.downloads.size() == 0){
										videoCountView.setText("0");
									}
							  	}					  
							}  
						 }
					  } catch (JSONException e) {
							// A non-JSON message is a single URL sent by a tap handler; a dialog
							// opens only when the throttle is open and this window has focus.
							if(canShowDialog && hasWindowFocus){
								// A ".123" source is converted back to ".mp4" and offered as a
								// video to watch or download.
								if(message.contains(".123")){
									final String videoUrl = message.replace(".123", ".mp4");
									Dialog dialog = new Dialog(WebviewActivity.this, R.style.CustomDialogTheme);
									dialog.setContentView(R.layout.download_video_dialog);
									dialog.setCancelable(false);
									View btnDownload = dialog.findViewById(R.id.btnDownload);
									View btnWatch = dialog.findViewById(R.id.btnWatch);
									View btnCancel = dialog.findViewById(R.id.btncancel);
									btnWatch.setOnClickListener(createWatchListener(videoUrl, dialog));
									btnDownload.setOnClickListener(createDownloadListener(videoUrl, dialog));
									btnCancel.setOnClickListener(createDismissListener(dialog));
									dialog.show();
								}else if(message.contains(".mp4")){
									Dialog dialog = new Dialog(WebviewActivity.this, R.style.CustomDialogTheme);
									dialog.setContentView(R.layout.download_video_dialog);
									dialog.setCancelable(false);
									View btnDownload = dialog.findViewById(R.id.btnDownload);
									View btnWatch = dialog.findViewById(R.id.btnWatch);  
									View btnCancel = dialog.findViewById(R.id.btncancel);
									btnWatch.setOnClickListener(createWatchListener(message, dialog));
									btnDownload.setOnClickListener(createDownloadListener(message, dialog));
									btnCancel.setOnClickListener(createDismissListener(dialog));
									dialog.show();	
								}else{
									// Any URL without a video extension is treated as a photo and
									// offered for download as type 0.
									showDownloadDialog(message);	
								}
							  // Closed even when no dialog could be built, so rapid repeated
							  // alerts open at most one dialog.
							  canShowDialog = false;
						  }
						 // Created on the callback's thread, so the reset runs on that same looper
						 // after 1000 ms, whether or not a dialog was shown.
						 Handler handler = new Handler();
		 				handler.postDelayed(new Runnable() {
		 					@Override
		 					public void run() {
		 						canShowDialog = true;
		 					}
		 				}, 1000);
					  }
					  // Confirming lets the page's alert call return; returning true below tells
					  // the WebView the alert is handled, so no default alert box appears.
					  result.confirm();
				  }
				  return true;
		  }
		  
		  @Override
		  public void onProgressChanged(WebView view, int progress) {
			  // The raw value is kept for the timer task before the parameter is scaled.
			  WebviewActivity.this.progress = progress;
			  // Scaled by 100, so a full load of 100 becomes 10000; below that the bar is also
			  // made visible before it animates.
			  progress = progress * 100;
			  
			  if (progress >= 10000) { 
				  animateProgress(progressBar, progress);
			  }else { 
				  progressBar.setVisibility(View.VISIBLE);
				  animateProgress(progressBar, progress);
			  }
		  }
		    
		  @Override
		  public void onReceivedTitle(WebView view, String title) { 
			  // Titles over 20 characters are cut to the first 20 plus "...", so a 25-character
			  // title becomes 23 characters.
			  if (title != null && title.length() > 20) {
				  title = title.substring(0, 20) + "...";
			  }
			  
			  WebviewActivity.this.getSupportActionBar().setTitle(title);
			  
			  super.onReceivedTitle(view, title);
		  }
		};
		// Enabled before loading, since the injected javascript: URLs and the alert reports depend
		// on it.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("https://www.instagram.com");
		webView.setWebChromeClient(webClient);
		webView.setWebViewClient(new WebPageClient());
		refreshTimer = new Timer();
		// First run after 3 seconds, then every 3 seconds until onDestroy cancels it.
		refreshTimer.scheduleAtFixedRate(refreshTask, 3000, 3000);	
	}
	
	   /**
	    * Runs on the timer's thread, so it hops to the UI thread before touching the WebView;
	    * paused is checked there, and nothing is injected until the page reports 100.
	    */
	   TimerTask refreshTask = new TimerTask() {
		@Override
		public void run() {
			if (progress >= 100) {
	    		runOnUiThread(new Runnable() {
	    			@Override
	    			public void run() {
	    				if (!paused) {
	    					injectPageScripts();
	    				}
	    			}
	    		});
			}
		}
	};
	
	/**
	 * Animates the bar's "progress" property from its current value to the target over 500 ms,
	 * easing in and out.
	 */
	private void animateProgress(final ProgressBar progressBar, int progress){
		ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), progress);
		animation.setDuration(500);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.start();
	}
	
	/**
	 * Linear scan that stops at the first path equal to the URL.
	 */
	public boolean containsImageUrl(ArrayList<FolderEntry> items, String imageUrl) {
	    boolean exists = false;
	    for (FolderEntry image : items) {
	        if (image.imagePath.equals(imageUrl)) {
	        	exists = true;
	            break;
	        }
	    }
	    return exists;
	}
	
	/**
	 * Linear scan over download records that stops at the first file URL equal to the given one.
	 */
	public boolean containsVideoUrl(ArrayList<DownloadRecord> items, String videoUrl) {
	    boolean exists = false;
	    for (DownloadRecord downloadRecord : items) {
	        if (downloadRecord.getFileUrl().equals(videoUrl)) {
	        	exists = true;
	            break;
	        }
	    }
	    return exists;
	}

	public ArrayList<FolderEntry> getImageItems(){
		return imageItems;
	}
	
	/**
	 * Clears the three lists and zeroes the counters; the image view is set directly, and the
	 * video view goes through updateCounts, which then shows 0. DownloadHelper.downloads is left
	 * untouched.
	 */
	public void resetCounts(){
		pendingItems.clear();
		videoItems.clear();
		imageItems.clear();
		imageCountView.setText("0");
		mediaCount = 0;
		extraCount = 0;
		baseCount = 0;
		updateCounts();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		hasWindowFocus = hasFocus;
		super.onWindowFocusChanged(hasFocus);
	}

	public void updateCounts(){
		int count = mediaCount + baseCount;
		videoCountView.setText(String.valueOf(count));
	}

	@Override
	protected void onResume() {			
		// Resumes the WebView, reports a screen view for this activity and lets the timer inject
		// again.
		if (webView != null) {
			webView.onResume();
		}
		tracker.setScreenName("" + getLocalClassName());
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		paused = false;
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		if (webView != null) {
			webView.onPause();
		}
		// The timer keeps firing while paused; this flag only makes each run skip injection.
		if (refreshTimer != null) {
			paused = true;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cancelling both the task and the timer stops further runs from posting to a destroyed
		// activity.
		if (refreshTimer != null) {
			refreshTask.cancel();
			refreshTimer.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_webview, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Up navigation leaves the activity at once, skipping the WebView history that the
			// back key walks.
			case android.R.id.home:
				super.onBackPressed();
				break;
			case R.id.goDownloads:
				startActivity(new Intent(getApplicationContext(), MyDownloadsActivity.class));
				break;
			case R.id.action_logout:
				final Dialog dialog = new Dialog(WebviewActivity.this, R.style.CustomDialogTheme);
				View view = getLayoutInflater().inflate(R.layout.confirm_delete, null);
				TextView dialogTitle = (TextView)view.findViewById(R.id.textView1);
				dialogTitle.setTypeface(DownloadHelper.loadTypeface(this));
				dialogTitle.setText("Logout");
				TextView dialogText = (TextView)view.findViewById(R.id.tv_dialogText);
				dialogText.setTypeface(DownloadHelper.loadTypeface(this));
				dialogText.setText("Are you sure you want to logout?");
				dialog.setContentView(view);
				TextView yesBtn = (TextView)view.findViewById(R.id.tvDelete);
				yesBtn.setText("YES"); 
				TextView noBtn = (TextView)view.findViewById(R.id.tvCancel);
				noBtn.setText("Oops!No");
				view.findViewById(R.id.rlDelete).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removing every cookie ends the web session; the reload then runs with
						// logoutPending set, so that load clears history.
						CookieManager.getInstance().removeAllCookie();
						logoutPending = true;
						webView.loadUrl("https://www.instagram.com");
						dialog.dismiss();
					}
				});
				view.findViewById(R.id.rlCancel).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				break;
		}		
		// Every case falls through to the superclass, and its result is returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// The back key walks WebView history first and clears the collected media, leaving the
		// activity only when no history remains.
		if (webView.canGoBack()) {
			webView.goBack();
			resetCounts();
		}else{
			super.onBackPressed();
		}
	}
	
	private class WebPageClient extends WebViewClient {
		@Override
		public void onLoadResource(WebView view, String url) {
			nextButton.setEnabled(view.canGoForward());
			backButton.setEnabled(view.canGoBack());	
			backButton.setImageResource(view.canGoBack() ? R.drawable.back_browser : R.drawable.back_browser_disabled);
		    nextButton.setImageResource(view.canGoForward() ? R.drawable.next_browser : R.drawable.next_browser_disabled);

			super.onLoadResource(view, url);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {	
			// Zeroed so the counter starts fresh for the new page until the injected script
			// reports again.
			mediaCount = 0;
			// After 500 ms the bar fades out, and once the fade ends it is hidden and set to 100.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
					fadeOut.setAnimationListener(new AnimationListener() {
						public void onAnimationStart(Animation animation) {}
						public void onAnimationRepeat(Animation animation) {}
						public void onAnimationEnd(Animation animation) {
							progressBar.setVisibility(View.INVISIBLE);
							progressBar.setProgress(100);
						}
					});
					progressBar.startAnimation(fadeOut);
				}
			}, 500);	
			
			// Right after a logout the history is cleared, so back cannot return to pages from the
			// old session, and no script runs on that load.
			if (logoutPending) {
				logoutPending = false;
				webView.clearHistory();
			}else{
				injectPageScripts();
			}
			
			super.onPageFinished(view, url);
		}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		resetCounts();	
		return true;	
	}
	}

	private void injectPageScripts(){
		// Each img and video tag is reported by alert as JSON. Click handlers are attached to
		// elements with the given class names, once per element though the timer injects again,
		// so a tap alerts that element's single URL. The matching video sources are then
		// rewritten from ".mp4" to ".123".
		String scriptsUrl = "javascript:var x = document.getElementsByTagName('img');"
				+ "if(x.length > 0){"
				+ "var imgArr = {images: []};"
				+ "for(var i = 0; i < x.length; i++){ "
				+ "imgArr.images.push({\"imagePath\" : x[i].src });"
				+ "}"
				+ "      var imgString = JSON.stringify(imgArr);"
				+ "alert(imgString);"
				+ "}"
				+ "      var y = document.getElementsByTagName('video');"
				+ "if(y.length > 0){"
				+ "var jsonArr = {videos: []};"
				+ "for(var j = 0; j < y.length; j++){ "
				+ "jsonArr.videos.push({\"videoPath\" : y[j].src,\"thumbPath\" : y[j].poster });"
				+ "}"
				+ "   var stringJson = JSON.stringify(jsonArr);"
				+ "alert(stringJson);"
				+ "}"
				+ "var vclick = document.getElementsByClassName('_c2kdw');"
				+ "var vtag = document.getElementsByClassName('_c8hkj');"
				+ "var varr = [];"
				+ "for(var i = 0; i < vclick.length; i++){"
				+ "var vurl = vtag[i].src;"
				+ "varr.push(vurl);"
				+ "vclick[i].id = i;"
				+ "if(!vclick[i].isListened){ vclick[i].isListened = true;"
				+ "vclick[i].addEventListener('click', function(){ var b=this.id; alert(varr[b]); }, false);"
				+ "}"
				+ "}"
				+ "var rtag = document.getElementsByClassName('_c8hkj');"
				+ "for(var r=0;r<rtag.length;r++){"
				+ "var rsrc = rtag[r].src;"
				+ "var res = rsrc.replace('.mp4', '.123');"
				+ "var ssrc = rtag[r].src = res;"
				+ "}"
				+ "var iclick = document.getElementsByClassName('_ovg3g ');"
				+ "var itag = document.getElementsByClassName('_icyx7');"
				+ "var iarr = [];"
				+ "for(var m = 0; m < iclick.length; m++){"
				+ "var iurl = itag[m].src;"
				+ "iarr.push(iurl);"
				+ "iclick[m].id = m;"
				+ "if(!iclick[m].isListened){ iclick[m].isListened = true;"
				+ "iclick[m].addEventListener('click', function(){ var a=this.id; alert(iarr[a]); }, false);"
				+ "}"
				+ "}";

		// Running the report script first means the alerts for this pass reach onJsAlert before
		// the element removals below.
		webView.loadUrl(scriptsUrl);
		
		// remove page elements by class name
		webView.loadUrl("javascript:document.getElementsByClassName('_9sso8')[0].remove();");
		// A separate load, so it still runs if the element targeted by the previous line is
		// missing and that snippet throws.
		webView.loadUrl("javascript:document.getElementsByClassName('_jj6py')[0].remove();");
	}

	/**
	 * Asks before saving a tapped photo URL, then downloads it as type 0.
	 */
	private void showDownloadDialog(final String webUrl){
		final Dialog dialog = new Dialog(WebviewActivity.this, R.style.CustomDialogTheme);
		View view = getLayoutInflater().inflate(R.layout.ask_download_dialog, null);
		dialog.setContentView(view);
		view.findViewById(R.id.rlRate).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startDownload(webUrl, 0);
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.rlCancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void startDownload(String mediaUrl, final int downloadType){
		// A null URL is ignored silently; one shorter than 10 characters only shows a toast.
		if (mediaUrl != null) {
			if (mediaUrl.length() < 10) {
			  Toast.makeText(getApplicationContext(), "Invalid url", Toast.LENGTH_SHORT).show(); 
			}else{
			  ArrayList<FileEntry> files = new ArrayList<>();	
			  notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    	  Intent downloadsIntent = new Intent(getApplicationContext(), MyDownloadsActivity.class);
	    	  downloadsIntent.setAction("wonder.instasaver.foregroundservice.action.main");
	    	  // The notification's tap target opens MyDownloadsActivity as the root of a fresh
	    	  // task.
	    	  downloadsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    	  PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,downloadsIntent, 0);
	    	  // Each download keeps its own builder, so its progress keeps its own title.
	    	  final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
	    	  notificationBuilder.setContentTitle("InstaSaver").setContentIntent(pendingIntent).setContentText("Downloading "+(downloadType == 0 ? "Photo" : "Video"))
				.setSmallIcon(R.drawable.image_download);	
	    	  notificationBuilder.setProgress(100, 0, true);
	    	  // The cast keeps the low 32 bits of the current time, so the id can be negative;
	    	  // MediaDownloader receives it and reports it back in every callback.
	    	  notificationId = (int) System.currentTimeMillis();
	    	  notificationManager.notify(notificationId, notificationBuilder.build());
		      String uniqueName = new File(mediaUrl).getName();
		      String fileType = uniqueName.substring(uniqueName.lastIndexOf(".")+1);
		      FileEntry entry = new FileEntry(mediaUrl, "", uniqueName, downloadType);
		      files.add(entry);
		      MediaDownloader downloader = new MediaDownloader(getApplicationContext(), uniqueName, fileType,
		    		  new MediaDownloader.DownloadListener() {
					@Override
					public void onDownloadSucceeded(int notificationId) {
						Toast.makeText(getApplicationContext(), (downloadType == 0 ? "Photo" : "Video")+" is saved", Toast.LENGTH_SHORT).show();
				    	notificationManager.cancel(notificationId);
					}
					@Override
					public void onDownloadProgress(int notificationId, int progress){
						// The first progress report switches the notification from indeterminate
						// to a 0 to 100 bar under the same id.
						notificationBuilder.setProgress(100, progress, false);
						notificationManager.notify(notificationId, notificationBuilder.build());
					}
					@Override
					public void onDownloadFailed(int notificationId) {
						Toast.makeText(getApplicationContext(), "Invalid url or no working internet", Toast.LENGTH_SHORT).show();
				    	notificationManager.cancel(notificationId);
					}
				}, notificationId);
		      
		      downloader.startDownload(files);
		    }
		}
	}
	
	@Override
	public void onClick(View v) {
		// Back and next move through WebView history and clear the collected media; the image and
		// video tiles open their list activities.
		switch (v.getId()) {
			case R.id.btnBack:
				if (webView.canGoBack()) {
					webView.goBack();
					resetCounts();
				}
				break;
		case R.id.btnNext:
			if (webView.canGoForward()) {
				webView.goForward();
				resetCounts();
			}
			break;
		case R.id.btnImage:
			startActivity(new Intent(this, ListPicturesActivity.class));
			break;
		case R.id.btnVideo:
			startActivity(new Intent(this, VideoListActivity.class));
			break;

		default:
			break;
		}
	}
	
}
