/*
 * Main screen: it lists downloaded posts, switches a background fetching service on or off, and
 * downloads one post's photo or video to storage before opening, registering, sharing or reposting
 * it. onCreate first fills the shared DownloadHelper.posts list, then builds the RecyclerView
 * adapter, swipe-to-delete and header on that same list, so every removal must update the list,
 * the adapter and refreshHeader together. handlePost starts a DownloadTask whose background
 * saveMedia writes the file through one of two storage routes: a document tree (Lollipop and later
 * with storage permission) or plain File paths. The task's handleResult then acts on the file
 * according to the public postAction field. The static instance field gives other code and the
 * clear-history dialog a reference to the activity.
 */
package lorbeza.instasaver.downloader.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import lorbeza.instasaver.downloader.R;
import lorbeza.instasaver.downloader.adapters.PostAdapter;
import lorbeza.instasaver.downloader.entity.HashTag;
import lorbeza.instasaver.downloader.entity.Post;
import lorbeza.instasaver.downloader.entity.ShareTarget;
import lorbeza.instasaver.downloader.helperclasses.DownloadHelper;
import lorbeza.instasaver.downloader.helperclasses.data.AppProvider;
import lorbeza.instasaver.downloader.services.FetchingService;
import lorbeza.instasaver.downloader.services.RefreshUI;
import lorbeza.instasaver.downloader.task.TaskCallback;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements TaskCallback through deliverResults and notifyFinished; onCreate passes this activity
 * to AppPromoTask.
 */
public class MainActivity extends AppCompatActivity implements TaskCallback {
    RecyclerView postList;
    SwitchCompat serviceSwitch;
    /**
     * Null until onCreateOptionsMenu stores it; refreshHeader checks for null because its first
     * call, from onCreate, runs before the menu exists.
     */
    private Menu menu;
    private
    AdView adView;
    private Tracker analytics;
    ArrayList<HashTag> hashTags = new ArrayList<>();

    /**
     * Set to the newest instance in onCreate and not cleared in onDestroy; the clear-history
     * dialog and the "already downloaded" toast reach the activity through it.
     */
    public static MainActivity instance;
    public PostAdapter adapter;
    AppProvider appProvider;
    /**
     * Chooses what handleResult does with a finished download: 1 opens a video, 2 reports and
     * records the file, 3 shares it through a chooser, 4 sends it to one fixed app with a caption
     * on the clipboard. Any other value only refreshes the list and closes the dialog.
     * handleResult reads it when the download finishes, not when it starts, so a change during a
     * download changes the action.
     */
    public int postAction;
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
        finish();
        super.onBackPressed();
    }

    /**
     * The order of steps matters. loadPosts must fill DownloadHelper.posts before the adapter is
     * built on that list and before refreshHeader reads its size. The screen size is stored in
     * DownloadHelper before the adapter is attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MainActivity.instance=this;
        // Holds the share targets that deliverResults rewrites; loadPosts also receives it.
        appProvider=new AppProvider(this);
        // This tracker sends the item events in onOptionsItemSelected and the screen view in
        // onResume.
        analytics = ((MyApplication) getApplication()).getTracker();

        //advertisement starting here
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Starts FetchingService with no action on every launch; the start and stop requests below
        // go to the same service with explicit action strings.
        startService(new Intent(this, FetchingService.class));
        Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
        setSupportActionBar(toolbar);

        // Stays -1 if the package lookup throws, and -1 is then the value compared and stored
        // below.
        int version=-1;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }

        // restart the foreground service once after an app update if it was enabled
        SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
        SharedPreferences.Editor editor=prefs.edit();
        // The "vCode" preference defaults to 1 when absent, so a first install with version code 1
        // skips this block. Example: a stored 5 and an installed 6 differ, so an enabled service
        // is sent the start action again and 6 is stored; the next launch finds 6 equal and skips
        // the block.
        if(!(prefs.getInt("vCode",1)==version)){
            if(DownloadHelper.isServiceEnabled(getApplicationContext())){

                Intent serviceIntent = new Intent(this, FetchingService.class);
                serviceIntent.setAction("wonder.instasaver.foregroundservice.action.startforeground");
                startService(serviceIntent);
            }

            editor.putInt("vCode",version);
            // commit writes synchronously, so the new code is saved before onCreate goes on.
            editor.commit();
        }

        DownloadHelper.loadPosts(getApplicationContext(),appProvider);

        //switch of service
        serviceSwitch = (SwitchCompat) findViewById(R.id.SWService);
        // The switch mirrors the stored enabled flag; onPause and onResume read it again so the
        // switch follows the flag after the user leaves and returns.
        serviceSwitch.setChecked(DownloadHelper.isServiceEnabled(getApplicationContext()));
        serviceSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the switch, so isChecked gives the new state:
                // checked sends the start action and unchecked the stop action, both through
                // startService to the same service.
                if (serviceSwitch.isChecked()) {
                    //Start the service
                    Intent serviceIntent = new Intent(MainActivity.this, FetchingService.class);
                    serviceIntent.setAction("wonder.instasaver.foregroundservice.action.startforeground");
                    startService(serviceIntent);
                } else {
                    //stop the service
                    Intent serviceIntent = new Intent(MainActivity.this, FetchingService.class);
                    serviceIntent.setAction("wonder.instasaver.foregroundservice.action.stopforeground");
                    startService(serviceIntent);
                }
            }
        });

        // This call runs before the options menu exists, so only the header views change here;
        // onCreateOptionsMenu sets the menu item itself.
        refreshHeader();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        Window window = getWindow();
        // setStatusBarColor only takes effect when the window draws system bar backgrounds and the
        // translucent status flag is off, so both flags are set before the color.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        //screen height and width
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Fills the metrics from the default display.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // Both take raw screen pixels. A 1080x1920 screen gives screenWidth 1080 and
        // screenHeight 1920.
        DownloadHelper.screenWidth = displaymetrics.widthPixels;

        DownloadHelper.screenHeight = displaymetrics.heightPixels;

        //recycler view
        postList = (RecyclerView) findViewById(R.id.RVPostList);
        // The adapter gets the same list object as DownloadHelper.posts, so removals and clears on
        // that list are what the adapter shows once it is notified.
        adapter = new PostAdapter(this,DownloadHelper.posts);

        postList.setHasFixedSize(true);
        // A vertical linear list built on the application context.
        LinearLayoutManager lm = new LinearLayoutManager(getApplicationContext());
        postList.setLayoutManager(lm);
        postList.setItemAnimator(new DefaultItemAnimator());
        postList.setAdapter(adapter);

        // swipe left or right to remove a post from the history
        ItemTouchHelper.SimpleCallback touchHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // The post is read before it leaves the list, because its display source is the
                // key for deleting the stored entry. The adapter is then told about that same
                // position, and refreshHeader switches to the empty view when the last post is
                // removed.
                int position = viewHolder.getAdapterPosition();

                Post post=DownloadHelper.posts.get(position);
                DownloadHelper.deletePost(getApplicationContext(), post.getDisplaySrc());
                DownloadHelper.posts.remove(position);
                MainActivity.this.adapter.notifyItemRemoved(position);
                refreshHeader();
            }

        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchHelperCallback);
        itemTouchHelper.attachToRecyclerView(postList);

        //onClicks of activity
        findViewById(R.id.TBMain_Icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the fixed app package, or its store page, through openApp; the two "open"
                // views below make the same call.
                openApp("com.instagram.android");

            }
        });
        findViewById(R.id.TBBrowse_Insta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each of the four browse views starts WebviewActivity and then asks the
                // application for an interstitial ad.
                startActivity(new Intent(MainActivity.this, WebviewActivity.class));
                showInterstitial();

            }
        });
        findViewById(R.id.TVBrowseInsta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, WebviewActivity.class));
                showInterstitial();
            }
        });
        findViewById(R.id.TVBrowse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, WebviewActivity.class));
                showInterstitial();
            }
        });
        findViewById(R.id.IVHeadBrowse_Insta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, WebviewActivity.class));
                showInterstitial();

            }
        });

        findViewById(R.id.TVOpenInsta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openApp("com.instagram.android");
            }
        });

        findViewById(R.id.IVHeadOpen_Insta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openApp("com.instagram.android");
            }
        });

        // Runs on the thread pool rather than the default serial executor, so it does not wait
        // behind DownloadTask instances started through execute.
        new AppPromoTask(this,this,"advanced").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

    }


    private void showInterstitial() {
        // Showing the ad is left to the application singleton; the activity keeps no interstitial
        // state of its own.
        MyApplication.getInstance().showInterstitialAd();
    }


    public void handlePost(Post post){
        // execute uses AsyncTask's serial executor, so posts handed in quickly download one after
        // another. Each call runs onPreExecute at once, so each gets its own progress dialog.
        new DownloadTask().execute(new Post[]{post});
    }

    //open desired app in android, or its store page if it is not installed
    public void openApp(String packageName) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, and that leads to the store page.
        Intent launchIntent = getPackageManager()
                .getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            startActivity(launchIntent);
        } else {
            try {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                // Reached only when no app handles the market scheme; the same page is then opened
                // as a web link.
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + packageName)));
            }
        }
    }

    @Override
    public void deliverResults(ArrayList<?> targets) {
        appProvider.clearShareTargets();
        for(ShareTarget target : (ArrayList<ShareTarget>)targets)
            appProvider.addShareTarget(target.appName,target.link,target.imageUrl,target.iconPath);
    }

    /**
     * Finishing needs no work here; the results arrive through deliverResults.
     */
    @Override
    public void notifyFinished() {

    }



    // home page status changed
    public void refreshHeader(){
        // Two states, chosen by the size of the shared list. An empty list shows the placeholder
        // layout, a dark "InstaSaver" title and a share item. A non-empty list blanks the title,
        // shows the list and the header shortcuts, and turns the same menu item into "Clear
        // history". onOptionsItemSelected branches on the same size test, so the item's look and
        // its action agree.
        if(DownloadHelper.posts.size()==0){

            Spannable text = new SpannableString("InstaSaver");
            text.setSpan(new ForegroundColorSpan(Color.parseColor("#252525")), 0, text.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            getSupportActionBar().setTitle(text);
            findViewById(R.id.IVHeadBrowse_Insta).setVisibility(View.GONE);
            findViewById(R.id.IVHeadOpen_Insta).setVisibility(View.GONE);
            findViewById(R.id.LLPostNotExist).setVisibility(View.VISIBLE);
            // INVISIBLE hides the list but keeps its layout space, while the header shortcuts
            // above use GONE and give theirs up.
            findViewById(R.id.RLPostExist).setVisibility(View.INVISIBLE);

            if(menu!=null) {
                menu.getItem(0).setIcon(R.drawable.downloads_share);
                menu.getItem(0).setTitle("Share");
            }

        }else{

            getSupportActionBar().setTitle("");

            findViewById(R.id.IVHeadBrowse_Insta).setVisibility(View.VISIBLE);
            findViewById(R.id.IVHeadOpen_Insta).setVisibility(View.VISIBLE);
            findViewById(R.id.LLPostNotExist).setVisibility(View.INVISIBLE);
            findViewById(R.id.RLPostExist).setVisibility(View.VISIBLE);

            if(menu!=null) {
                menu.getItem(0).setIcon(R.drawable.delete);
                menu.getItem(0).setTitle("Clear history");
            }


        }
    }

    /**
     * Stores the menu so later refreshHeader calls can change the item, then looks the item up by
     * the action_share id and sets the same empty or non-empty icon and title.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Inflate menu items to action bar
        getMenuInflater().inflate(R.menu.mainactivity_menu, menu);

        //change the icon of share
        this.menu=menu;
        if(DownloadHelper.posts.size()==0){
            if(menu!=null) {
                menu.findItem(R.id.action_share).setIcon(R.drawable.downloads_share);
                menu.findItem(R.id.action_share).setTitle("Share");
            }
        }else{
            if(menu!=null) {
                menu.findItem(R.id.action_share).setIcon(R.drawable.delete);
                menu.findItem(R.id.action_share).setTitle("Clear history");
            }
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        // Releases the ad view before the activity itself is torn down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    //on action item click
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Downloads and settings also show an interstitial, help does not; each of these sends an
        // "Action" event named after the item.
        switch (item.getItemId()) {

            case R.id.action_download:
                startActivity(new Intent(MainActivity.this, MyDownloadsActivity.class));
                showInterstitial();
                analytics.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Downloads")
                        .build());
                break;
            case R.id.action_help:
                startActivity(new Intent(this, DemoActivity.class));
                analytics.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Help")
                        .build());
                break;
            case R.id.action_setting:
                startActivity(new Intent(this, SettingActivity.class));
                showInterstitial();
                analytics.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Settings")
                        .build());
                break;
            case R.id.action_share:
                // With no posts, the item shares the app itself: the share_text string followed by
                // the package name, as plain text through a chooser. With posts, it asks for
                // confirmation and clears the history.
                if(DownloadHelper.posts.size()==0){
                    // send
                    analytics.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction("Share")
                            .build());
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.share_text)+ getPackageName());
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.app_name)));
                }else {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);
                    dialogBuilder.setMessage("Are you sure you want to clear download history?");
                    dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The in-memory list is cleared before the stored history.
                            // notifyDataSetChanged redraws the now empty list, and refreshHeader
                            // switches to the empty state and the share item.
                            DownloadHelper.posts.clear();
                            DownloadHelper.clearPosts(getApplicationContext());
                            Toast.makeText(MainActivity.this,"Done!",Toast.LENGTH_SHORT).show();
                            MainActivity.instance.adapter.notifyDataSetChanged();
                            MainActivity.instance.refreshHeader();
                        }
                    });
                    // Cancel leaves the history as it is; the dialog closes by itself.
                    dialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    dialogBuilder.show();

                }
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Pauses the ad view and reads the switch state again from the stored flag.
        if (adView != null) {
            adView.pause();
        }
        serviceSwitch.setChecked(DownloadHelper.isServiceEnabled(getApplicationContext()));
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        serviceSwitch.setChecked(DownloadHelper.isServiceEnabled(getApplicationContext()));
        // Called on every resume with the application context.
        RefreshUI.register(getApplicationContext());

        // Sends a screen view named after the activity's class name relative to the package.
        analytics.setScreenName(""+getLocalClassName());
        analytics.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

    /**
     * Handles one download per instance. onPreExecute shows a non-cancellable progress dialog on
     * the UI thread, doInBackground runs saveMedia on a background thread, and onProgressUpdate
     * writes the percentage. onPostExecute passes the String result to handleResult. The raw
     * AsyncTask type is why parameters, progress and results pass as Object and are cast back.
     */
    private class DownloadTask extends AsyncTask {
        Dialog dialog;
        /**
         * Set by saveMedia from its first argument and read again by handleResult on the UI thread
         * to rebuild the same paths.
         */
        Post post;
        Context context;
        /**
         * Set only on the document-tree route, when saveMedia creates a new target file; the write
         * and the failure cleanup both use it.
         */
        DocumentFile documentFile;
        TextView progressText;

        @Override
        protected void onPreExecute() {
            dialog = new Dialog(MainActivity.this, R.style.CustomDialogTheme);
            View view = getLayoutInflater().inflate(R.layout.confirm_download, null);
            progressText = (TextView) view.findViewById(R.id.PBProgressBar);
            progressText.setText("0%");
            dialog.setContentView(view);
            // Back presses cannot close the dialog, so handleResult must dismiss it.
            dialog.setCancelable(false);
            dialog.show();

            context = getApplicationContext();
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Only the first element is used; the cast to Post[] holds because handlePost passes a
            // Post[].
            return saveMedia((Post[]) params);
        }

        // This method runs in a background thread and performs the download for
        // us.
        protected String saveMedia(Post... posts) {
            // On any exception the trace is printed and null is returned. The early
            // returns give "Alreadt Exist", which handleResult compares character for character.
            String result = "Download Complete";
            // Only the first post is handled; it is kept in the field for handleResult.
            post = posts[0];
            // Both stay null until the plain-file route names its target, so the catch deletes
            // only a file this run set up. The "Alreadt Exist" returns leave through the try, not
            // the catch, so an existing file is never deleted.
            File videoFile = null;
            File photoFile = null;
            // Declared outside the try so the catch can close and disconnect whatever was opened.
            HttpURLConnection urlConnection = null;
            InputStream input = null;
            OutputStream output = null;
            try {

                String photosFolder = "photos";
                String videosFolder = "videos";
                // A post is a video unless its video URL is exactly "Not Video". Videos go to the
                // videos folder under the name from the video URL, photos to the photos folder
                // under the name from the display source. handleResult repeats this test and the
                // folder names, and must stay in step with them.
                if (!post.getVideoUrl().equals("Not Video")) {
                    // Document-tree route: the tree URI comes from getCurrentLocation. findFile
                    // returns null for a missing child, so exists() on it throws and the catch
                    // creates the folder. The same pattern walks InstaSaver, then the media
                    // folder, then the file.
                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && DownloadHelper.hasStoragePermission(context)){
                        DocumentFile parentFolder = DocumentFile.fromTreeUri(context, Uri.parse(DownloadHelper.getCurrentLocation(context)));
                        //check exist directory or not
                        try{
                            parentFolder.findFile("InstaSaver").exists();
                        }catch (Exception e){
                            // if folder not found create it
                            parentFolder.createDirectory("InstaSaver");
                        }
                        try{
                            parentFolder.findFile("InstaSaver").findFile(videosFolder).exists();
                        }catch (Exception e){
                            // if folder not found create it
                            parentFolder.findFile("InstaSaver").createDirectory(videosFolder);
                        }
                        // Looked up again after a possible creation, so it finds the folder
                        // whether it was there before or made just now.
                        DocumentFile saveFolder = parentFolder.findFile("InstaSaver").findFile(videosFolder);

                        try{
                            // new File(url).getName() keeps the text after the last slash: a URL
                            // ending in "/p/abc.mp4" gives "abc.mp4". A found file returns
                            // "Alreadt Exist" before any network access. A missing one throws, and
                            // the catch creates the empty target that the download then fills.
                            saveFolder.findFile(new File(post.getVideoUrl()).getName()).exists();
                            return "Alreadt Exist";
                        }catch (Exception e){
                            documentFile = saveFolder.createFile("video/*", new File(post.getVideoUrl()).getName());
                        }

                    }else {

                        // create every missing parent folder of the videos folder
                        if (!DownloadHelper.getVideosDir(context).exists()) {
                             // Makes every path prefix that ends just before a slash, shortest
                             // first, so each parent exists before its child; the mkdir below
                             // makes the last folder itself.
                             String dirPath=DownloadHelper.getVideosDir(context).toString();
                             List<Integer> slashIndexes =new ArrayList<>();
                            for(int i=0;i<dirPath.length();i++){
                                String ch=String.valueOf(dirPath.charAt(i));
                                if(ch.equals("/"))
                                    slashIndexes.add(i);
                            }
                            for(int j=0;j<slashIndexes.size();j++){
                                String parentPath=dirPath.substring(0,slashIndexes.get(j));
                                if(!new File(parentPath).exists())
                                    new File(parentPath).mkdir();
                            }
                        }

                        if (!DownloadHelper.getVideosDir(context).exists())
                            DownloadHelper.getVideosDir(context).mkdir();

                        // Plain-file route: the target is the videos folder plus the URL's last
                        // segment, and an existing file ends the task early.
                        videoFile = new File(DownloadHelper.getVideosDir(context) + "/" + new File(post.getVideoUrl()).getName());
                        if (videoFile.exists()) {
                            return "Alreadt Exist";
                        }

                    }
                } else {

                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && DownloadHelper.hasStoragePermission(context)){
                        DocumentFile parentFolder = DocumentFile.fromTreeUri(context, Uri.parse(DownloadHelper.getCurrentLocation(context)));
                        //check exist directory or not
                        try{
                            parentFolder.findFile("InstaSaver").exists();
                        }catch (Exception e){
                            // if folder not found create it
                            parentFolder.createDirectory("InstaSaver");
                        }
                        try{
                            parentFolder.findFile("InstaSaver").findFile(photosFolder).exists();
                        }catch (Exception e){
                            // if folder not found create it
                            parentFolder.findFile("InstaSaver").createDirectory(photosFolder);
                        }
                        DocumentFile saveFolder = parentFolder.findFile("InstaSaver").findFile(photosFolder);
                        try{
                            saveFolder.findFile(new File(post.getDisplaySrc()).getName()).exists();
                            return "Alreadt Exist";
                        }catch (Exception e){
                            documentFile = saveFolder.createFile("image/*", new File(post.getDisplaySrc()).getName());
                        }
                    }else {

                        // create every missing parent folder of the photos folder
                        if (!DownloadHelper.getPhotosDir(context).exists()) {
                            // For a path "/a/b/photos" the slashes are at 0, 2 and 4. This loop
                            // starts at the second slash, so it makes "/a" and then "/a/b", and
                            // the mkdir below makes "/a/b/photos".
                            String dirPath=DownloadHelper.getPhotosDir(context).toString();
                            List<Integer> slashIndexes =new ArrayList<>();
                            for(int i=0;i<dirPath.length();i++){
                                String ch=String.valueOf(dirPath.charAt(i));
                                if(ch.equals("/"))
                                    slashIndexes.add(i);
                            }
                            for(int j=1;j<slashIndexes.size();j++){
                                String parentPath=dirPath.substring(0,slashIndexes.get(j));
                                if(!new File(parentPath).exists())
                                    new File(parentPath).mkdir();
                            }
                        }

                        if (!DownloadHelper.getPhotosDir(context).exists())
                            DownloadHelper.getPhotosDir(context).mkdir();

                        // Same naming as for videos, using the display source's last segment under
                        // the photos folder.
                        photoFile = new File(DownloadHelper.getPhotosDir(context) + "/" + new File(post.getDisplaySrc()).getName());

                        if (photoFile.exists()) {
                            return "Alreadt Exist";
                        }

                    }

                }

                URL url;
                // The same video test picks the URL to fetch, so the bytes match the name the
                // target was created under.
                if (!post.getVideoUrl().equals("Not Video")) {
                    url = new URL(post.getVideoUrl());
                } else {
                    url = new URL(post.getDisplaySrc());
                }

                // make a connection to the file on the server
                urlConnection = (HttpURLConnection) url.openConnection();
                // The 3000 ms connect timeout applies to urlConnection, whose getContentLength
                // call below connects it.
                urlConnection.setConnectTimeout(3000);
                urlConnection.setRequestMethod("GET");


                // getContentLength returns -1 when the length is unknown or does not fit in an
                // int.
                int fileLength = urlConnection.getContentLength();

                // The bytes are read from url.openStream(), a connection separate from
                // urlConnection, which here supplies only the length.
                input = new BufferedInputStream(url.openStream());
                //performing the download and saving to file
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && DownloadHelper.hasStoragePermission(context)){
                    output = context.getContentResolver().openOutputStream(documentFile.getUri());
                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    // Reads up to 1024 bytes at a time until read returns -1 at the end of the
                    // stream; each chunk is written before progress is published.
                    while ((count = input.read(data, 0, 1024)) != -1) {
                        total += count;
                        // write to file
                        output.write(data, 0, count);
                        // total is a long, so total * 100 does not overflow on large files. For
                        // example, 256000 bytes of 512000 gives 50. Without a length (-1) the
                        // dialog keeps its 0%.
                        if (fileLength > 0)
                            publishProgress(new Integer[]{(int) (total * 100 / fileLength)});
                    }
                    // A connection lost midway ends the stream without an error, short of the
                    // length the server gave: that is a failed download.
                    if (fileLength > 0 && total < fileLength)
                        throw new IOException("Connection lost after " + total + " of " + fileLength + " bytes");
                    // Closed here on success; after a failure the catch closes them.
                    output.close();
                    input.close();
                }else {
                    // On this route exactly one of photoFile and videoFile is set, chosen by the
                    // video test above.
                    output = new FileOutputStream(photoFile != null ? photoFile : videoFile);
                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = input.read(data, 0, 1024)) != -1) {
                        total += count;
                        // write to file
                        output.write(data, 0, count);
                        if (fileLength > 0)
                            publishProgress(new Integer[]{(int) (total * 100 / fileLength)});
                    }
                    if (fileLength > 0 && total < fileLength)
                        throw new IOException("Connection lost after " + total + " of " + fileLength + " bytes");
                    output.close();
                    input.close();
                }

                // Disconnected here after a complete download; after a failure the catch
                // disconnects it.
                urlConnection.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
                result = null;
                // Closes what the failed download left open and removes its partial file, so a
                // later try downloads it again instead of finding it already there.
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException closeFailed) {
                    closeFailed.printStackTrace();
                }
                if (urlConnection != null) urlConnection.disconnect();
                if (documentFile != null) documentFile.delete();
                if (photoFile != null) photoFile.delete();
                if (videoFile != null) videoFile.delete();
            }
            return result;
        }

        // After the download, open, save, share or repost the file depending on postAction
        @Override
        protected void onPostExecute(Object result) {
            // Runs on the UI thread; the Object is the String that saveMedia returned.
            handleResult((String) result);
        }

        protected void handleResult(String result) {
            // A failed download (null) gives no file to open, save, share or repost.
            if (result == null) {
                dialog.dismiss();
                return;
            }
            // Only video posts do anything here; a photo post just refreshes the list and closes
            // the dialog. Videos open in VideoviewActivity with "url" set to the document URI
            // string or the plain path.
            if (postAction == 1) {
                Intent intent;
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && DownloadHelper.hasStoragePermission(context)){
                    if (!post.getVideoUrl().equals("Not Video")) {
                        DocumentFile folder = DocumentFile.fromTreeUri(getApplicationContext(), Uri.parse(DownloadHelper.getCurrentLocation(getApplicationContext())));
                        // These folder names must match the ones saveMedia creates: "InstaSaver",
                        // then "videos".
                        folder = folder.findFile("InstaSaver").findFile("videos");
                        DocumentFile video = folder.findFile(new File(post.getVideoUrl()).getName());

                        intent = new Intent(getApplicationContext(), VideoviewActivity.class);
                        intent.putExtra("url",String.valueOf(folder.findFile(new File(post.getVideoUrl()).getName()).getUri()));
                        MainActivity.this.startActivity(intent);

                        // An existing file was not downloaded by this task, so only a fresh
                        // download is scanned and recorded.
                        if(!result.equals("Alreadt Exist")) {
                            DownloadHelper.insertStoragePath(context, String.valueOf(video.getUri()));
                            DownloadHelper.scanMedia(context, String.valueOf(video.getUri()), "video/*");
                        }
                    }
                }else {


                    if (!post.getVideoUrl().equals("Not Video")) {
                        File videosDir = DownloadHelper.getVideosDir(getApplicationContext());
                        File videoFile = new File(videosDir + "/" + new File(post.getVideoUrl()).getName());
                        String videoPath = String.valueOf(videoFile);
                        intent = new Intent(getApplicationContext(), VideoviewActivity.class);
                        intent.putExtra("url", videoPath);

                        MainActivity.this.startActivity(intent);

                        if(!result.equals("Alreadt Exist")) {
                            DownloadHelper.insertStoragePath(context, videoPath);
                            DownloadHelper.scanMedia(context, videoPath, "video/*");
                        }
                    }

                }


            } else if (postAction == 2) {
                // A fresh download shows "Download Complete" and is scanned with the matching MIME
                // type and recorded. An existing file only gets the "already downloaded" toast.
                String path="";
                if(!result.equals("Alreadt Exist")) {
                    Toast.makeText(getApplicationContext(), "Download Complete", Toast.LENGTH_SHORT).show();
                    DocumentFile saveFile;
                    if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && DownloadHelper.hasStoragePermission(context)){
                        saveFile = DocumentFile.fromTreeUri(getApplicationContext(), Uri.parse(DownloadHelper.getCurrentLocation(getApplicationContext())));


                        if (!post.getVideoUrl().equals("Not Video")) {
                            String videosFolder = "videos";
                            // Chained findFile calls follow the folders saveMedia created down to
                            // the file named from the video URL.
                            saveFile = saveFile.findFile("InstaSaver").findFile(videosFolder).findFile(new File(post.getVideoUrl()).getName());
                            DownloadHelper.scanMedia(context, String.valueOf(saveFile.getUri()), "video/*");
                        } else {
                            String photosFolder = "photos";
                            saveFile = saveFile.findFile("InstaSaver").findFile(photosFolder).findFile(new File(post.getDisplaySrc()).getName());
                            DownloadHelper.scanMedia(context, String.valueOf(saveFile.getUri()), "image/*");
                        }
                        DownloadHelper.insertStoragePath(context, String.valueOf(saveFile.getUri()));

                    }else {

                        if (!post.getVideoUrl().equals("Not Video")) {
                            File videosDir = DownloadHelper.getVideosDir(getApplicationContext());
                            path = videosDir + "/" + new File(post.getVideoUrl()).getName();
                            DownloadHelper.scanMedia(context, String.valueOf(path), "video/*");
                        } else {
                            File srcPath = DownloadHelper.getPhotosDir(getApplicationContext());
                            path = srcPath + "/" + new File(post.getDisplaySrc()).getName();
                            DownloadHelper.scanMedia(context, String.valueOf(path), "image/*");
                        }
                        DownloadHelper.insertStoragePath(context, String.valueOf(path));

                    }
                }else
                    Toast.makeText(MainActivity.instance, "This file is already downloaded", Toast.LENGTH_SHORT).show();

            } else if (postAction == 3) {
                Uri uri;
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && DownloadHelper.hasStoragePermission(context)) {
                    DocumentFile parentFolder = DocumentFile.fromTreeUri(getApplicationContext(), Uri.parse(DownloadHelper.getCurrentLocation(getApplicationContext())));
                    DocumentFile saveFolderPhotos = parentFolder.findFile("InstaSaver").findFile("photos");
                    DocumentFile saveFolderVideos = parentFolder.findFile("InstaSaver").findFile("videos");
                    DocumentFile saveFile;
                    if (!post.getVideoUrl().equals("Not Video")) {
                        saveFile = saveFolderVideos.findFile(new File(post.getVideoUrl()).getName());
                        if(!result.equals("Alreadt Exist"))
                            DownloadHelper.scanMedia(context, String.valueOf(saveFile.getUri()), "video/*");
                    } else {
                        saveFile = saveFolderPhotos.findFile(new File(post.getDisplaySrc()).getName());
                        if(!result.equals("Alreadt Exist"))
                            DownloadHelper.scanMedia(context, String.valueOf(saveFile.getUri()), "image/*");
                    }
                    uri=saveFile.getUri();
                    if(!result.equals("Alreadt Exist"))
                        DownloadHelper.insertStoragePath(context, String.valueOf(uri));

                }else {
                    File videosDir = DownloadHelper.getVideosDir(getApplicationContext());
                    File photosDir = DownloadHelper.getPhotosDir(getApplicationContext());
                    File file;
                    if (!post.getVideoUrl().equals("Not Video")) {
                        file = new File(videosDir + "/" + new File(post.getVideoUrl()).getName());
                        if(!result.equals("Alreadt Exist"))
                            DownloadHelper.scanMedia(context, String.valueOf(file), "video/*");
                    } else {
                        file = new File(photosDir + "/" + new File(post.getDisplaySrc()).getName());
                        if(!result.equals("Alreadt Exist"))
                            DownloadHelper.scanMedia(context, String.valueOf(file), "image/*");
                    }
                    if(!result.equals("Alreadt Exist"))
                        DownloadHelper.insertStoragePath(context, String.valueOf(file));
                    // The plain-file route shares a content: URI of the file from the FileProvider.
                    uri= FileProvider.getUriForFile(MainActivity.this.getApplicationContext(), getPackageName() + ".provider", file);

                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                if (!post.getVideoUrl().equals("Not Video"))
                    shareIntent.setType("video/*");
                else
                    shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "InstaSaver");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                MainActivity.this.startActivity(Intent.createChooser(shareIntent, "Share"));

            } else if (postAction == 4) {
                // Sends the file straight to the fixed package with ACTION_SEND. The repost
                // caption goes on the clipboard for pasting there: username, a line of dots, then
                // the post's caption. The clipboard is set before the share starts, so the text is
                // in place when the other app opens.
                ClipboardManager clipboard = (ClipboardManager) MainActivity.this.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setPackage("com.instagram.android");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && DownloadHelper.hasStoragePermission(context)){
                    DocumentFile saveFile;
                    DocumentFile parentFolder = DocumentFile.fromTreeUri(getApplicationContext(), Uri.parse(DownloadHelper.getCurrentLocation(getApplicationContext())));
                    DocumentFile saveFolderPhotos = parentFolder.findFile("InstaSaver").findFile("photos");
                    DocumentFile saveFolderVideos = parentFolder.findFile("InstaSaver").findFile("videos");

                    // On the document-tree route any failure, such as a folder or file that
                    // findFile cannot find, is printed and no share starts; the dialog still
                    // closes below.
                    try {
                        if (!post.getVideoUrl().equals("Not Video")) {
                            shareIntent.setType("video/*");
                            saveFile = saveFolderVideos.findFile(new File(post.getVideoUrl()).getName());
                            if(!result.equals("Alreadt Exist"))
                                DownloadHelper.scanMedia(context, String.valueOf(saveFile.getUri()), "video/*");
                        } else {
                            shareIntent.setType("image/*");
                            saveFile = saveFolderPhotos.findFile(new File(post.getDisplaySrc()).getName());
                            if(!result.equals("Alreadt Exist"))
                                DownloadHelper.scanMedia(context, String.valueOf(saveFile.getUri()), "image/*");
                        }
                        if(!result.equals("Alreadt Exist"))
                        DownloadHelper.insertStoragePath(context,String.valueOf(saveFile.getUri()));
                        saveFile.exists();
                        clipboard.setText("#Repost from @" + post.getUsername() + " by InstaSaver" + "\n" + "\u2022 \u2022 \u2022" + "\n" + post.getCaption());
                        shareIntent.putExtra(Intent.EXTRA_STREAM, saveFile.getUri());

                        MainActivity.this.startActivity(shareIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {


                    // Plain-file route: same naming and recording as the branch above, with the
                    // clipboard set before the intent is sent.
                    File file;
                    File videosDir = DownloadHelper.getVideosDir(getApplicationContext());
                    File photosDir = DownloadHelper.getPhotosDir(getApplicationContext());
                    if (!post.getVideoUrl().equals("Not Video")) {
                        shareIntent.setType("video/*");
                        file = new File(videosDir + "/" + new File(post.getVideoUrl()).getName());
                        if(!result.equals("Alreadt Exist"))
                            DownloadHelper.scanMedia(context, String.valueOf(file), "video/*");
                    } else {
                        shareIntent.setType("image/*");
                        file = new File(photosDir + "/" + new File(post.getDisplaySrc()).getName());
                        if(!result.equals("Alreadt Exist"))
                            DownloadHelper.scanMedia(context, String.valueOf(file), "image/*");
                    }
                    if(!result.equals("Alreadt Exist"))
                    DownloadHelper.insertStoragePath(context,String.valueOf(file));
                    clipboard.setText("#Repost from @" + post.getUsername() + " by InstaSaver" + "\n" + "\u2022 \u2022 \u2022" + "\n" + post.getCaption());
                    Uri fileUri;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && DownloadHelper.hasStoragePermission(MainActivity.this.getApplicationContext())) {
                        fileUri = DocumentFile.fromSingleUri(getApplicationContext(), Uri.parse(file.getAbsolutePath())).getUri();
                    }
                    else{
                        fileUri = FileProvider.getUriForFile(MainActivity.this.getApplicationContext(), getPackageName() + ".provider", file);
                    }

                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

                    MainActivity.this.startActivity(shareIntent);
                }



            }

            // Runs for every mode and every result but a failed download. This and the return
            // above are the only places the non-cancellable dialog is dismissed.
            adapter.notifyDataSetChanged();
            dialog.dismiss();


        }

        /**
         * Called on the UI thread for each publishProgress in saveMedia; the raw type delivers
         * Object[], which is cast to Integer[].
         */
        @Override
        protected void onProgressUpdate(Object[] params) {
            updateProgress((Integer[]) params);

        }

        protected void updateProgress(Integer... progress) {
            // Shows the first value as a percentage, so 50 becomes "50%".
            progressText.setText(progress[0] + "%");
            super.onProgressUpdate(progress);
        }
    }
}
