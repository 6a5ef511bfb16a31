/*
 * Shows the saved pictures full-screen in a swipeable pager with a cube transition. It offers
 * actions on the picture on screen: set it as wallpaper, share it, repost it to Instagram, or hand
 * it to an external lock app to move or copy. The pictures come from the static
 * SavedPicturesFragment.pictures list, copied into items in the same order, so one position
 * indexes both lists and the document flag is always read from the fragment's entry. Each button
 * click first sets startPosition to the pager's current page. onActivityResult uses that same
 * position to remove a moved picture from the gallery before closing.
 */
package lorbeza.instasaver.downloader.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v4.provider.DocumentFile;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import lorbeza.instasaver.downloader.R;
import lorbeza.instasaver.downloader.entity.HashTag;
import lorbeza.instasaver.downloader.gallery.SavedPicturesFragment;
import lorbeza.instasaver.downloader.helperclasses.DialogUtils;
import lorbeza.instasaver.downloader.helperclasses.DownloadHelper;
import lorbeza.instasaver.downloader.helperclasses.zoom.ZoomImageView;

import com.bumptech.glide.Glide;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.jfeinstein.jazzyviewpager.OutlineContainer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class StoryExpandActivity extends AppCompatActivity 
implements View.OnClickListener{
	
	/**
	 * These are the bars that toggleControls fades in and out together; only bottomBar's
	 * visibility decides the direction.
	 */
	View topBar, bottomBar;
	StoryPagerAdapter pagerAdapter;
	/**
	 * startPosition starts as the "position" extra and is reset to the current page on every
	 * button click. The screen size in pixels bounds image loading in the adapter.
	 */
	int startPosition, screenWidth, screenHeight;
	ArrayList<HashTag> items;
	private JazzyViewPager jazzyPager;
	/**
	 * The lock dialog buttons set this: true for MOVE, false for KEEP A COPY. onActivityResult
	 * removes the picture only when it is true.
	 */
	private boolean moveRequested;
	/**
	 * Static reference to the most recently created activity, set in onCreate. The dialog, the
	 * fade animations and the image loader use it as their context.
	 */
	public static StoryExpandActivity instance;
	SharedPreferences prefs;
	/**
	 * Read from the "rateCount" preference in onCreate, 0 if unset; onBackPressed calls
	 * showRatePrompt when it is above 2.
	 */
	int rateCount;

	/**
	 * Needs items and startPosition filled first, because setAdapter reads getCount and
	 * setCurrentItem jumps to the opened picture.
	 */
	private void initPager(JazzyViewPager.TransitionEffect effect) {
		jazzyPager = (JazzyViewPager) findViewById(R.id.jazzy_pager);
		jazzyPager.setTransitionEffect(effect);
		pagerAdapter = new StoryPagerAdapter(this);
		jazzyPager.setAdapter(pagerAdapter);
		jazzyPager.setPageMargin(0);
		jazzyPager.setCurrentItem(startPosition);
	}
	
	/**
	 * The intent is pinned to the Instagram package. When that app is absent, startActivity
	 * throws, and the repost button's catch turns that into a toast. The FileProvider authority
	 * used is the package name plus ".provider", and FLAG_GRANT_READ_URI_PERMISSION lets the
	 * receiving app open the content URI.
	 */
	private void shareToInstagram(String mimeType, String pathToImage, boolean document){
		
			// An item saved into a picked folder (its document flag) is already the document's URI, as in Share
			Uri imageUri = document
					? Uri.parse(pathToImage) : FileProvider.getUriForFile(getApplicationContext(),
					  getPackageName() + ".provider",
					  new File(pathToImage));
			
			Intent intent = new Intent(Intent.ACTION_SEND);
	      intent.setType(mimeType);
	      intent.setPackage("com.instagram.android");
	      intent.putExtra(Intent.EXTRA_STREAM, imageUri);
	      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	      
	      startActivity(intent);
	      
	}
	
	private void showLockDialog(final ArrayList<String> paths) {
        // Reuses the delete-confirmation layout with new texts: rlDelete becomes MOVE and rlCancel
        // becomes KEEP A COPY. The static instance serves as the context.
        final Dialog dialog = new Dialog(instance,R.style.CustomDialogTheme);
        LayoutInflater inflater = instance.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.confirm_delete, null);
        
        TextView titleText = (TextView) dialogView.findViewById(R.id.textView1);
  		titleText.setTypeface(DownloadHelper.loadTypeface(getApplicationContext()));
  		titleText.setText("HIDE OPTIONS");
  		
  		TextView messageText = (TextView) dialogView.findViewById(R.id.tv_dialogText);
  		messageText.setTypeface(DownloadHelper.loadTypeface(getApplicationContext()));
  		messageText.setText("choose option for your selected picture(s)");
        
        
        
        dialog.setContentView(dialogView);
        TextView moveText = (TextView) dialogView.findViewById(R.id.tvDelete);
        moveText.setText("MOVE");
        TextView copyText = (TextView) dialogView.findViewById(R.id.tvCancel);
        copyText.setText("KEEP A COPY");
        View moveButton = dialogView.findViewById(R.id.rlDelete);

        moveButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Set before launching, so the reply in onActivityResult knows the user chose to
            	// move rather than copy.
            	moveRequested=true;
            	
            	// Both buttons send the same action, type and path list under EXTRA_STREAM; only
            	// "doCut" differs. Request code 215 routes the reply back to onActivityResult.
            	Intent intent=new Intent("FOLDERLOCK_LOCK_FROM_INSTAGRAM_ACTIVITY");
            	intent.putExtra("doCut", true);
            	intent.putExtra("type", "insta_pics");
            	intent.putStringArrayListExtra(Intent.EXTRA_STREAM, paths);

            	try{
            		// If no activity handles the action, the launch error dialog is shown instead;
            		// the hide dialog is dismissed either way.
            		startActivityForResult(intent, 215);
            	}catch(Exception e){
            		DialogUtils.showLockAppLaunchError(StoryExpandActivity.instance);
            	}

            	dialog.dismiss();
            }
        });

        View copyButton = dialogView.findViewById(R.id.rlCancel);

        copyButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

            	moveRequested=false;

            	Intent intent=new Intent("FOLDERLOCK_LOCK_FROM_INSTAGRAM_ACTIVITY");
            	intent.putExtra("doCut",false);
            	intent.putExtra("type", "insta_pics");
            	intent.putStringArrayListExtra(Intent.EXTRA_STREAM, paths);

            	try{
            		startActivityForResult(intent, 215);
            	}catch(Exception e){
            		DialogUtils.showLockAppLaunchError(StoryExpandActivity.instance);
            	}

            	dialog.dismiss(); 
            }
        });

        dialog.show();
    }
	
	/**
	 * Fades both bars out when bottomBar is visible, otherwise fades them in. setFillAfter keeps
	 * the final alpha. The listeners switch visibility to GONE or VISIBLE once the animation ends,
	 * so the next call sees the new state and reverses it.
	 */
	public void toggleControls() {
		
		Animation fadeOutAnimation = AnimationUtils.loadAnimation(instance, android.R.anim.fade_out);
		Animation fadeInAnimation = AnimationUtils.loadAnimation(instance, android.R.anim.fade_in);
		
		fadeOutAnimation.setFillAfter(true);
		fadeInAnimation.setFillAfter(true);

		AnimationListener hideListener = new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				bottomBar.setVisibility(View.GONE);
				topBar.setVisibility(View.GONE);
			}
			
		};
		
		AnimationListener showListener = new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				bottomBar.setVisibility(View.VISIBLE);
				topBar.setVisibility(View.VISIBLE);
			}
			
		};
		
		fadeOutAnimation.setAnimationListener(hideListener);
		fadeInAnimation.setAnimationListener(showListener);

		
		if (bottomBar.getVisibility()==View.VISIBLE){			
			bottomBar.startAnimation(fadeOutAnimation);
			topBar.startAnimation(fadeOutAnimation);
		}
		else{		
			bottomBar.startAnimation(fadeInAnimation);
			topBar.startAnimation(fadeInAnimation);
		}
		    
	 	    
	 }
	
	public void showRatePrompt(){
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Keeps the display awake while browsing; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.layout_story_expand);
		
		topBar = findViewById(R.id.rlTop);
    	bottomBar = findViewById(R.id.llBottom);
    	
    	// Black status bar. The version check guards the Lollipop-only setStatusBarColor call.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.BLACK);
        }
		
		instance = this;
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        rateCount
				= prefs.getInt("rateCount", 0);
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnSetWallpaper).setOnClickListener(this);
		findViewById(R.id.btnShare).setOnClickListener(this);
		findViewById(R.id.btnRepost).setOnClickListener(this);
		findViewById(R.id.btnLock).setOnClickListener(this);
		
		// Defaults to the first picture when no "position" extra is given.
		startPosition = getIntent().getIntExtra("position", 0);
		items = new ArrayList<>();
		// One HashTag per saved picture, holding its file path or document URI string in text. The
		// list mirrors pictures index for index.
		for (lorbeza.instasaver.downloader.entity.ChoiceItem picture : SavedPicturesFragment.pictures) {
			HashTag item = new HashTag();
			item.text = picture.path;
			items.add(item);
		}
		initPager(JazzyViewPager.TransitionEffect.CubeOut);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		
		// Show the gesture hint on the first two launches
		boolean secondTime = prefs.getBoolean("sisFirstTime2", false);
		if (secondTime){
			Snackbar.make(jazzyPager,"Single tap to hide buttons or Double tap to zoom", Snackbar.LENGTH_LONG).show();
    		
    		editor.putBoolean("sisFirstTime2", false);
    		editor.commit();
		}
		
		// On a fresh install sisFirstTime1 defaults to true, so the hint shows and the flags
		// become sisFirstTime1=false and sisFirstTime2=true. On the second launch the block above
		// shows it and clears sisFirstTime2. From the third launch on, neither block fires.
		// Checking sisFirstTime2 first keeps the first launch from showing the hint twice.
		boolean firstTime = prefs.getBoolean("sisFirstTime1", true);
		if (firstTime){
			Snackbar.make(jazzyPager,"Single tap to hide buttons or Double tap to zoom", Snackbar.LENGTH_LONG).show();
    		
    		editor.putBoolean("sisFirstTime1", false);
    		editor.putBoolean("sisFirstTime2", true);
    		editor.commit();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		// Only a successful reply to the lock request after MOVE removes the picture at
		// startPosition from the gallery and closes this screen. A copy, a cancel or any other
		// request leaves everything in place. Failures while deleting are ignored, so the activity
		// still finishes.
		if(requestCode==215 && resultCode==Activity.RESULT_OK && moveRequested){
			try{
				if (SavedPicturesFragment.instance!=null)
					SavedPicturesFragment.instance.deleteItem(startPosition);
			}catch(Exception e){}

			finish();
		}
		super.onActivityResult(requestCode, resultCode, result);
	}
	
	@Override
	public void onBackPressed() {
		if (rateCount>2)
			showRatePrompt();

		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		// The buttons act on the picture shown, which a swipe may have changed
		startPosition = jazzyPager.getCurrentItem();
		switch (v.getId()){
		
		case R.id.btnBack:
			onBackPressed();
		break;
		
		case R.id.btnSetWallpaper:
			// The decode and setBitmap run off the main thread, after onPreExecute shows
			// "Applying...". cancel(false) makes AsyncTask skip onPostExecute, which is how a
			// failed decode or set avoids the success toast.
			new AsyncTask<Void, Void, Void>() {


				protected Void applyWallpaper(Void... params) {
				    Bitmap image = null;
				    try {
				    	// Items saved into a picked folder are document URIs, as in Share
				    	image = SavedPicturesFragment.pictures.get(startPosition).document
				    			? BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.parse(items.get(startPosition).text)))
				    			: BitmapFactory.decodeFile(items.get(startPosition).text);
				    } catch (IOException e) {
				    	e.printStackTrace();
				    }
					// A picture that cannot be decoded leaves the wallpaper as it is, and no
					// "Wallpaper Set" follows (setBitmap(null) throws on a device)
					if (image == null) {
						cancel(false);
						return null;
					}
					final WallpaperManager wallpaperManager
						= WallpaperManager.getInstance(StoryExpandActivity.this);
					try {
						wallpaperManager.setBitmap(image);
						// The sizes come from DownloadHelper's static fields, not from this
						// activity's screenWidth and screenHeight.
						wallpaperManager.suggestDesiredDimensions(DownloadHelper.screenWidth,DownloadHelper.screenHeight);
					} catch (IOException e) {
						e.printStackTrace();
						// Not set: no "Wallpaper Set" follows
						cancel(false);
					}
					
					return null;
				}


				protected void showResult(Void result) {			
					Toast.makeText(StoryExpandActivity.this, "Wallpaper Set", Toast.LENGTH_SHORT).show();
				}

				@Override
				protected void onPreExecute() {
					Toast.makeText(getApplicationContext(), "Applying...", Toast.LENGTH_SHORT).show();
				}

				@Override
				protected Void doInBackground(Void... params) {
					return applyWallpaper(params);
				}
				
				@Override
				protected void onPostExecute(Void result) {
					showResult(result);	
				}
			}.execute();
		break;
		
		case R.id.btnShare:
			Uri imageUri;
  	      if (SavedPicturesFragment.pictures.get(startPosition).document){
  	    	  imageUri = DocumentFile.fromSingleUri(getApplicationContext(), Uri.parse(items.get(startPosition).text)).getUri();
  	      }
  	      else{
  	       imageUri = FileProvider.getUriForFile(getApplicationContext(),
  					  getPackageName() + ".provider",
  					  new File(items.get(startPosition).text));
  	      }
	      Intent shareIntent = new Intent(Intent.ACTION_SEND);
	      shareIntent.setType("image/*");
	      shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
	      startActivity(Intent.createChooser(shareIntent, "Share Image"));
		break;
		
		case R.id.btnRepost:
			try{
				// Any exception, including the one thrown when no Instagram activity exists, ends
				// in the not-installed toast.
				shareToInstagram("image/*", items.get(startPosition).text, SavedPicturesFragment.pictures.get(startPosition).document);	
			}
			catch(Exception e){
				Toast.makeText(this, "Instagram is not installed on your phone to perform repost", Toast.LENGTH_SHORT).show();
			}
		break;
		
		case R.id.btnLock:
			// A single-element list, so the lock app receives only the picture on screen.
			final ArrayList<String> lockPaths = new ArrayList<String>();
			// A document URI (saved into a picked folder) is resolved to a path; a plain path is sent as it is
			lockPaths.add(SavedPicturesFragment.pictures.get(startPosition).document ? DownloadHelper.getPathFromUri(getApplicationContext(), Uri.parse(items.get(startPosition).text)) : items.get(startPosition).text);
			String packageName = "calculator.folder.lock";
    		PackageManager packageManager = getPackageManager();
    		// Without the lock app installed, the install dialog appears instead of the
    		// move-or-copy choice.
    		if (!DialogUtils.isPackageInstalled(packageName, packageManager)){
    			DialogUtils.showLockAppInstallDialog(instance);
    		}
    		else showLockDialog(lockPaths);
		break;
		
		}
	}
	
	/**
	 * Builds each page as a ZoomImageView on demand. It registers the page with
	 * setObjectForPosition so that destroyItem can find it again through findViewFromObject.
	 */
	private class StoryPagerAdapter extends PagerAdapter {

		public StoryPagerAdapter(Context context) {
			
		}

		@Override
		public Parcelable saveState() {
			// The adapter keeps no state of its own, so there is nothing to save.
			return null;
		}

		@Override
		public Object instantiateItem(View collection, int position) {

			String url = items.get(position).text;
			
			ZoomImageView image = new ZoomImageView(StoryExpandActivity.this);
			image.setBackgroundResource(R.drawable.story_bg);
			
			 // An item saved into a picked folder is a document URI, which the loader reads as such
			 (SavedPicturesFragment.pictures.get(position).document ? Glide.with(instance).load(url) : Glide.with(instance).load(new File(url)))
				.override(screenWidth, screenHeight-100)
		        .dontAnimate()
		        .centerCrop()
				.into(image);
			
			((ViewPager) collection).addView(image);
			jazzyPager.setObjectForPosition(image, position);
			
			return image;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView(jazzyPager.findViewFromObject(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			final boolean result;

			// The pager may wrap a page in an OutlineContainer. In that case the page object is
			// its first child; otherwise it is the view itself.
			if (view instanceof OutlineContainer) {
				result = (((OutlineContainer) view).getChildAt(0) == object);
			} else {
				result = view == object;
			}

			return result;
		}

		@Override
		public int getCount() {
			// The count is the number of pictures copied into items in onCreate.
			return items.size();
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void onPause() {
		// Runs on every pause, so leaving this screen fades it out instead of using the default
		// transition.
		overridePendingTransition(0, R.anim.fade_out);
		super.onPause();
	}
	
	 
}
