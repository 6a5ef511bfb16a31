/*
 * Shows saved pictures full screen in a pager, one zoomable page for each item of the gallery
 * fragment's shared list, starting at the position passed in the intent. The toolbar title follows
 * the selected page, and the bottom bar offers export to a separate locking app, delete, and a
 * timed slideshow. currentPosition is the shared state: page changes and the slideshow timer move
 * it, and the export, delete, share and lock actions read it. A delete runs on a background task,
 * then removes the item from the gallery fragment and closes the viewer; a confirmed move through
 * the locking app does the same in onActivityResult.
 */
package lorbeza.instasaver.downloader.activities;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;
import android.support.v4.provider.DocumentFile;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import lorbeza.instasaver.downloader.R;
import lorbeza.instasaver.downloader.entity.ChoiceItem;
import lorbeza.instasaver.downloader.gallery.SavedPicturesFragment;
import lorbeza.instasaver.downloader.helperclasses.DialogUtils;
import lorbeza.instasaver.downloader.helperclasses.DownloadHelper;
import lorbeza.instasaver.downloader.helperclasses.zoom.ZoomImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Only silences lint for Lollipop-level calls such as setStatusBarColor; the code still checks the
 * SDK level at run time before it uses them.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ViewImageActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, OnClickListener {
    /**
     * Analytics tracker taken from the application object in onCreate and used in onResume to
     * report a screen view.
     */
    private Tracker tracker;
    /**
     * True only after the MOVE choice. onActivityResult then removes the item from the gallery and
     * closes the viewer; KEEP A COPY leaves it false, so the item stays.
     */
    private boolean lockPending;
    ImagePagerAdapter pagerAdapter;

    /**
     * The field initializer copies the reference, not the list, so this is the same list object
     * the gallery fragment holds.
     */
    ArrayList<ChoiceItem> images= SavedPicturesFragment.pictures;
    /**
     * Static reference set in onCreate; Glide, the dialogs and the animations use it as their
     * context.
     */
    public static ViewImageActivity instance;
    /**
     * currentPosition is the index of the page shown; the screen sizes are pixel values read in
     * onCreate and used to size image loads.
     */
    int currentPosition, screenWidth,screenHeight;
    ViewPager viewPager;
    Toolbar toolbar;
    MenuItem lockMenuItem;
    RelativeLayout bottomBar;
    FrameLayout slideshowButton,pauseButton;

    /**
     * Creates each page on demand from images and keeps no state of its own; the constructor
     * ignores its context.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        public ImagePagerAdapter(Context context) {
        }

        @Override
        public int getCount() {
            // Read by the pager to decide how many pages exist, so it follows the list's size at
            // each call, not the imageCount snapshot.
            return images.size();
        }

        @Override
        public Object instantiateItem(View container , int position) {

            String imagePath=images.get(position).path;
            ZoomImageView zoomImageView=new ZoomImageView(ViewImageActivity.this);
            // Decodes to the screen size minus 100 px of height, for example 1080x1920 becomes
            // 1080x1820, which keeps memory down; dontAnimate avoids a crossfade that would clash
            // with the page transformer.
            Glide.with(instance).load(imagePath).override(screenWidth,screenHeight-100).dontAnimate().into(zoomImageView);

            ((ViewPager) container).addView(zoomImageView);
            // The page view itself is returned as the key, which is what the identity check in
            // isViewFromObject(View, Object) compares.
            return zoomImageView;
        }

        /**
         * Removes the page view that instantiateItem returned as its key when the pager drops a
         * page far from the current one.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((ImageView) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Returning null means the pager saves no adapter state, so pages are rebuilt from images
         * after recreation.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Fades pages by distance from the centre: the visible page is fully opaque and neighbours dim
     * down to minAlpha.
     */
    ViewPager.PageTransformer pageTransformer = new ViewPager.PageTransformer() {
        private float minAlpha = 0.3f;

        @Override
        public void transformPage(View page, float position) {
            // Pages more than one width away are invisible.
            if (position < -1 || position > 1) {
                page.setAlpha(0f);
            } else {
                // Example: position 0.5 gives alpha 0.5, so the page gets 0.3 + 0.5 * 0.7 = 0.65;
                // at 0 it is 1.0 and at plus or minus 1 it is 0.3.
                float alpha = (1 - Math.abs(position));
                page.setAlpha(minAlpha + (alpha * (1 - minAlpha)));
            }
        }
    };

    /**
     * Sends one picture to a single fixed app package. Any failure, including that app being
     * absent, throws to the caller, which in the repost menu handler shows a toast.
     */
    private void shareImage(String type,String picturePath,boolean document){
        Uri imageUri;
        // For an item saved into a picked folder (its document flag), the path is parsed as a URI.
        // Otherwise it is a file path exposed through the authority "<package>.provider", which
        // must match the provider's declared authority.
        if(document) {
            imageUri = DocumentFile.fromSingleUri(getApplicationContext(),Uri.parse(picturePath)).getUri();
        }
        else {
            imageUri = FileProvider.getUriForFile(getApplicationContext(),getPackageName()+".provider",new File(picturePath));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(type);
        // Limits delivery to that one package, so no chooser appears; startActivity throws if no
        // activity in it accepts the intent.
        shareIntent.setPackage("com.instagram.android");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // Lets the receiving app read the content URI for this one intent without a storage
        // permission of its own.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(shareIntent);
    }

    /**
     * Chooses random order for the slideshow instead of stepping forward; it defaults to false.
     */
    boolean shuffle;
    /**
     * Asks whether the exported picture should be moved into the locking app or copied. Both
     * choices send the same action with the path list and request code 215 and differ only in the
     * doCut extra and in lockPending.
     */
    private void showHideOptions(final ArrayList<String> paths) {


        // Reuses the delete confirmation layout and relabels its title, message and buttons for
        // this question.
        final Dialog dialog = new Dialog(instance,
                R.style.CustomDialogTheme);
        LayoutInflater inflater = instance.getLayoutInflater();
        View view = inflater.inflate(R.layout.confirm_delete, null);
        TextView title =  (TextView) view.findViewById(R.id.textView1);
        Typeface typeface= DownloadHelper.loadTypeface(getApplicationContext());
        title.setTypeface(typeface);
        title.setText("HIDE OPTIONS");
        TextView messageText = (TextView) view.findViewById(R.id.tv_dialogText);
        messageText.setTypeface(DownloadHelper.loadTypeface(getApplicationContext()));
        messageText.setText("choose option for your selected picture(s)");
        dialog.setContentView(view);

        ((TextView) view.findViewById(R.id.tvDelete)).setText("MOVE");
        ((TextView) view.findViewById(R.id.tvCancel)).setText("KEEP A COPY");

        view.findViewById(R.id.rlDelete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the launch so that onActivityResult, which runs later, knows this was
                // a move.
                lockPending = true;
                Intent intent = new Intent("FOLDERLOCK_LOCK_FROM_INSTAGRAM_ACTIVITY");
                intent.putExtra("doCut", true);
                intent.putExtra("type", "insta_pics");
                intent.putStringArrayListExtra(Intent.EXTRA_STREAM, paths);
                try {
                    // Request code 215 is the value onActivityResult checks; if no activity
                    // answers the action, an error dialog is shown instead.
                    startActivityForResult(intent, 215);
                } catch (Exception e) {
                    DialogUtils.showLockAppLaunchError(ViewImageActivity.instance);
                }
                dialog.dismiss();
            }
        });
        // The copy choice leaves the picture in this app, so nothing is removed when the result
        // comes back.
        view.findViewById(R.id.rlCancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lockPending = false;
                Intent intent = new Intent("FOLDERLOCK_LOCK_FROM_INSTAGRAM_ACTIVITY");
                intent.putExtra("doCut", false);
                intent.putExtra("type", "insta_pics");
                intent.putStringArrayListExtra(Intent.EXTRA_STREAM, paths);
                try {
                    startActivityForResult(intent, 215);
                } catch (Exception e) {
                    DialogUtils.showLockAppLaunchError(ViewImageActivity.instance);
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }


    /**
     * Keeps currentPosition in step with swipes and programmatic page changes, then shows the file
     * name as the title. Any failure, such as an empty name where index 0 does not exist, leaves
     * an empty title.
     */
    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        String fileName="";
        try {
            // On Lollipop or later the path is a URI string, so the name comes from its path.
            // Before that the path is a plain file path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                Uri uri = Uri.parse(images.get(currentPosition).path);
                String path = uri.getPath();
                fileName= new File(path).getName();
            }
            else

                fileName = new File(images.get(currentPosition).path).getName();

            // The lock item is shown only for names that start with a letter, and only once the
            // menu item reference is non-null.
            if(lockMenuItem!=null)
            {
                if(!Character.isLetter(fileName.toCharArray()[0]))
                {
                    lockMenuItem.setVisible(false);
                }
                else
                    lockMenuItem.setVisible(true);
            }
            // Unlike onCreate, the title here is not cut to 15 characters.
            getSupportActionBar().setTitle(fileName);
        }catch ( Exception e){
            getSupportActionBar().setTitle("");
        }
    }
    /**
     * Fades the toolbar and bottom bar out together when the bottom bar is visible, and in
     * otherwise.
     */
    public void toggleBars(){
        Animation outAnimation=  AnimationUtils.loadAnimation(instance,android.R.anim.fade_out);
        Animation inAnimation=AnimationUtils.loadAnimation(instance,android.R.anim.fade_in);
        // fillAfter keeps the final alpha after the animation ends; the toolbar relies on this,
        // because only the bottom bar's visibility is changed by the listeners.
        outAnimation.setFillAfter(true);
        inAnimation.setFillAfter(true);
        // At the end of the fade-out the bottom bar becomes GONE, so its invisible buttons stop
        // taking touches.
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The bottom bar's visibility is the only record of which way the bars face; the toolbar
        // just follows it.
        if(bottomBar.getVisibility()==View.VISIBLE) {
            bottomBar.startAnimation(outAnimation);
            toolbar.startAnimation(outAnimation);
        }
        else
        {
            bottomBar.startAnimation(inAnimation);
            toolbar.startAnimation(inAnimation);
        }
    }
    /**
     * Handles only the locking app's result for request 215; the item is removed only when that
     * app reports success and the user chose MOVE.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 215 && resultCode == RESULT_OK)
        {
            if(lockPending)
            {
                // Removes the same index from the gallery fragment and closes, since the pager
                // would otherwise still show a picture that has moved.
                SavedPicturesFragment.instance.deleteItem(currentPosition);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts as an idle Timer so that the first slideshow start and onDestroy can cancel it
     * without a null check.
     */
    Timer slideshowTimer=new Timer();
    TimerTask slideshowTask;
    /**
     * Image count taken once in onCreate; the slideshow stops against this snapshot.
     */
    int imageCount;
    Random random;
    /**
     * Milliseconds between slides, set to 1000 in onCreate, and also the wait before the first
     * change.
     */
    int slideshowDelay;
    /**
     * Handles the bottom bar buttons: slideshow start and pause, export to the locking app, and
     * delete with confirmation. Export and delete first stop a running slideshow, which is
     * detected by the pause button being visible.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.btn_slideshow: {
                // The bars are hidden first so the slideshow runs full screen; they come back when
                // it reaches the end.
                if(bottomBar.getVisibility()==View.VISIBLE) {
                   toggleBars();
                }
                Animation inAnimation=AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fade_in);
                viewPager.startAnimation(inAnimation);
                // A new Timer on every start, because a Timer that has been cancelled cannot
                // schedule again and throws IllegalStateException. The one it replaces is
                // cancelled, so its thread ends.
                slideshowTimer.cancel();
                slideshowTimer=new Timer();
                slideshowTask=new TimerTask() {
                    @Override
                    public void run() {
                        // The timer runs on its own thread, so each step is posted to the UI
                        // thread, where views and the pager may be touched.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Stops on the last page, by imageCount, the size taken in
                                // onCreate. currentPosition stays the page shown, a valid index
                                // for a later export or delete.
                                if(shuffle ? imageCount==0 : currentPosition>=imageCount-1)
                                {
                                    slideshowTask.cancel();
                                    slideshowTimer.cancel();
                                    if(bottomBar.getVisibility()!=View.VISIBLE)
                                        toggleBars();
                                    slideshowButton.setVisibility(View.VISIBLE);
                                    pauseButton.setVisibility(View.GONE);
                                }
                                else
                                {
                                    if(!shuffle) {
                                        // Pre-increment moves the pager to the next page, so
                                        // currentPosition is the page shown: from 0 it shows page 1.
                                        viewPager.setCurrentItem(++currentPosition, true);
                                    }
                                    else
                                    {
                                        // Shuffle picks from [0, imageCount) and may repeat an
                                        // image. The stop branch above ends a shuffled run only
                                        // with imageCount 0, so nextInt never gets 0.
                                        currentPosition=random.nextInt(imageCount);
                                        viewPager.setCurrentItem(currentPosition, true);
                                    }
                                }
                            }
                        });
                    }
                };
                // Example with 3 images from page 0: pages 1 and 2 show after 1 and 2 seconds, and
                // at 3 seconds the stop branch ends the run.
                slideshowTimer.scheduleAtFixedRate(slideshowTask,slideshowDelay,slideshowDelay);
                slideshowButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
            }break;
            // The pause button is shown only while a slideshow runs, so slideshowTask has already
            // been created when this runs.
            case R.id.btn_pause: {
                slideshowTask.cancel();
                slideshowTimer.cancel();
                slideshowButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
            }break;
            // Builds a one-item path list for the current picture and hands it to the locking app,
            // which must be installed first.
            case R.id.rlExport:
            {
                if(pauseButton.getVisibility()==View.VISIBLE) {
                    slideshowTask.cancel();
                    slideshowTimer.cancel();
                    slideshowButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.GONE);
                }
                ArrayList<String> paths=new ArrayList<>();
                final ChoiceItem picture = ViewImageActivity.this.images.get(currentPosition);
                // For a document, path is read as a URI and turned into a file path. Otherwise
                // path is already the file path.
                if(picture.document)
                    paths.add(DownloadHelper.getPathFromUri(getApplicationContext(),Uri.parse(picture.path)));
                else
                    paths.add(picture.path);

                // Checks a fixed package name; if it is missing, an install prompt replaces the
                // options dialog.
                if(!DialogUtils.isPackageInstalled("calculator.folder.lock", this.getPackageManager()))
                {
                    DialogUtils.showLockAppInstallDialog(instance);
                }
                else
                    showHideOptions(paths);
                break;
            }
            // Shows a confirmation before deleting the current picture.
            case R.id.rlDelete: {
                if(pauseButton.getVisibility()==View.VISIBLE) {
                    slideshowTask.cancel();
                    slideshowTimer.cancel();
                    slideshowButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.GONE);
                }
                // This layout has its own views with the ids rlDelete and rlCancel; they get their
                // own listeners below, so pressing them does not reach this case again.
                final Dialog dialog=new Dialog(this,
                        R.style.CustomDialogTheme);
                LayoutInflater inflater = this.getLayoutInflater();
                View dialogView=inflater.inflate(R.layout.confirm_delete,null);
                TextView heading = (TextView) dialogView.findViewById(R.id.textView1);
                heading.setTypeface(DownloadHelper.loadTypeface(getApplicationContext()));
                TextView mainText = (TextView) dialogView.findViewById(R.id.tv_dialogText);
                mainText.setTypeface(DownloadHelper.loadTypeface(getApplicationContext()));
                dialog.setContentView(dialogView);
                // The path is read at confirm time, from the page currently shown.
                dialogView.findViewById(R.id.rlDelete).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DeleteImageTask deleteImageTask=new DeleteImageTask(images.get(currentPosition).path);
                        deleteImageTask.execute();
                        dialog.dismiss();
                    }
                });
                dialogView.findViewById(R.id.rlCancel).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }break;
        }
    }

    /**
     * Deletes one picture off the UI thread while a blocking progress dialog is shown, then
     * updates the gallery and closes the viewer.
     */
    public class DeleteImageTask extends AsyncTask<Void,Void,Void> {
        String imagePath;
        ProgressDialog progressDialog;
        public DeleteImageTask(String imagePath)
        {
            this.imagePath=imagePath;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Same test of the item's flag as shareImage. After the file itself goes, the stored
            // path and the media entry for the same string are removed.
            if (images.get(currentPosition).document)
            {
                DocumentFile documentFile = DocumentFile.fromSingleUri(getApplicationContext(), Uri.parse(imagePath));
                documentFile.delete();
            }
            else
                new File(imagePath).delete();

            DownloadHelper.deleteStoragePath(getApplicationContext(),imagePath);
            DownloadHelper.deleteMedia(getApplicationContext(),new File(imagePath),"image/*");
            return null;
        }

        /**
         * Runs on the UI thread before doInBackground, so the dialog is up before any file work
         * starts; being non-cancelable keeps the user from acting on a picture that is being
         * deleted.
         */
        @Override
        protected void onPreExecute() {
            progressDialog=new ProgressDialog(ViewImageActivity.this);
            progressDialog.setMessage("deleting..");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Dismissing can throw if the window is already gone; that error is ignored so the
            // cleanup below still runs.
            try {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
            catch (Exception ignored){
            }
            // The gallery fragment removes the same index, and the viewer closes rather than
            // showing a stale page.
            SavedPicturesFragment.instance.deleteItem(currentPosition);
            images.remove(imagePath);
            ViewImageActivity.this.finish();
            super.onPostExecute(aVoid);
        }
    }
    /**
     * Sets up the window, toolbar, buttons and pager, opens at the requested position, and
     * optionally starts the slideshow.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Keeps the display awake while pictures are viewed; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_pager);
        tracker = ((MyApplication) getApplication()).getTracker();



        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP)
            {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(Color.BLACK);
            }

        // Assigned before any listener or adapter can run, since the adapter and dialogs use
        // instance as their context.
        instance= this;
        toolbar= (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        try {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.story_back);
        }catch (Exception ignored){

        }
        random=new Random();
        // One second between slides.
        slideshowDelay=1000;

        final DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Read once here; a later rotation does not update these sizes.
        screenWidth= outMetrics.widthPixels;
        screenHeight=outMetrics.heightPixels;
        findViewById(R.id.rlExport).setOnClickListener(this);
        findViewById(R.id.rlDelete).setOnClickListener(this);
        slideshowButton= (FrameLayout) findViewById(R.id.btn_slideshow);
        slideshowButton.setOnClickListener(this);
        pauseButton= (FrameLayout) findViewById(R.id.btn_pause);
        pauseButton.setOnClickListener(this);

        // Snapshot used by the slideshow's end test; later list changes do not update it.
        imageCount=images.size();

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setOnPageChangeListener(this);
        viewPager.setPageTransformer(true, pageTransformer);
        pagerAdapter = new ImagePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // Defaults to the first picture when the intent carries no position.
        currentPosition = getIntent().getIntExtra("position", 0);
        viewPager.setCurrentItem(currentPosition);
        bottomBar= (RelativeLayout) findViewById(R.id.rlBottom);
        // The title is set here directly for the opening page, using the same URI or file path
        // reading as onPageSelected.
        try {
            String fileName = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                Uri uri = Uri.parse(images.get(currentPosition).path);
                String path = uri.getPath();
                fileName= new File(path).getName();
            }
            else

                fileName = new File(images.get(currentPosition).path).getName();
            // Names longer than 15 characters are cut: a 21-character name keeps its first 15
            // characters followed by two dots.
            if (fileName.length()>15)
                fileName = fileName.substring(0, 15)+ "..";
            getSupportActionBar().setTitle(fileName);
        } catch ( Exception ignored)
        {
            getSupportActionBar().setTitle("");
        }
        // Must come after bottomBar is found, because starting the slideshow reads the bottom
        // bar's visibility.
        if(getIntent().getBooleanExtra("play",false))
        {
            onClick(slideshowButton    );
        }
    }

    /**
     * Inflates the toolbar actions that onOptionsItemSelected handles by id.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_picture_view, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A running slideshow stops with the viewer
        slideshowTimer.cancel();

    }

    /**
     * Handles up navigation, repost to one app, and a general share; it always falls through to
     * the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case  android.R.id.home:
            {
                onBackPressed();
                break;
            }
            // Any exception from shareImage, not only a missing app, ends in the same toast.
            case R.id.action_repost:
            {
                try {
                    shareImage("image/*", images.get(currentPosition).path, images.get(currentPosition).document);
                }
                catch (Exception e)
                {
                    Toast.makeText(this,"Instagram is not installed on your phone to perform repost",Toast.LENGTH_SHORT).show();
                }
                break;
            }

            // Builds the content URI the same way as shareImage, but sends it through a system
            // chooser with no package limit.
            case R.id.action_lock:
            {
                Uri imageUri;
                if(images.get(currentPosition).document) {
                    imageUri = DocumentFile.fromSingleUri(getApplicationContext(), Uri.parse(images.get(currentPosition).path)).getUri();
                }
                else {
                    imageUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName()+".provider", new File(images.get(currentPosition).path));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                startActivity(Intent.createChooser(shareIntent, "Share Image"));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reports a screen view named after this activity's class each time it comes to the front.
     */
    @Override
    protected void onResume() {
        tracker.setScreenName("" + this.getLocalClassName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
