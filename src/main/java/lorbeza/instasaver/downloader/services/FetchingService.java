/*
 * Watches the device clipboard and turns copied Instagram post links into listed posts and,
 * optionally, downloaded media files. Each clip change is rebroadcast locally with the action
 * "receverr". ClipboardChangeReceiver checks the text against the last accepted URL kept in shared
 * preferences, and starts a PostFetcher thread for post-page links. PostFetcher loads the page
 * with Jsoup, pulls the window._sharedData JSON out of a script, builds one Post per carousel
 * child (or one for a single post), adds each to DownloadHelper.posts and broadcasts
 * "wonder.updateui". When the "Service_Key" preference is on, each Post goes to a DownloadThread
 * that saves it under InstaSaver/videos or InstaSaver/photos with a progress notification;
 * onStartCommand switches the service's foreground notification on or off.
 */
package lorbeza.instasaver.downloader.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import lorbeza.instasaver.downloader.R;
import lorbeza.instasaver.downloader.activities.MainActivity;
import lorbeza.instasaver.downloader.activities.MyDownloadsActivity;
import lorbeza.instasaver.downloader.entity.Post;
import lorbeza.instasaver.downloader.helperclasses.DownloadHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class FetchingService extends Service {


    /**
     * Holds the ongoing notification built in onStartCommand and handed to startForeground.
     */
    Notification notification;



    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding clients get null.
        return null;
    }

    @Override
    public void onCreate() {

        final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        // While the service lives, every primary clip change on the device runs
        // broadcastClipboardText; onDestroy removes this listener again.
        clipboard.addPrimaryClipChangedListener(clipListener);
        // The receiver that does the URL checks listens for the local "receverr" action that
        // broadcastClipboardText sends.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(new ClipboardChangeReceiver(),new IntentFilter("receverr"));

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        try{

            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // A failure while removing the listener is swallowed so that super.onDestroy still
            // runs.
            clipboard.removePrimaryClipChangedListener(clipListener);
        }catch(Exception e){
        }
        super.onDestroy();
    }

    private ClipboardManager.OnPrimaryClipChangedListener clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            broadcastClipboardText();
        }
    };

    /**
     * Reads the current clip as text and sends it as the "path" extra of a local "receverr"
     * broadcast, which the registered ClipboardChangeReceiver instances handle.
     */
    private void broadcastClipboardText() {
        Context context = getApplicationContext();
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        CharSequence clipContent = clipboard.getText();
        // non-text clips have no text to forward
        if (clipContent == null) {
            return;
        }
        String clipText = clipContent.toString();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.registerReceiver(new ClipboardChangeReceiver(),new IntentFilter("receverr"));
        Intent intent = new Intent();
        intent.putExtra("path", clipText);
        intent.setAction("receverr");
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * A copied string becomes a fetch only if it differs from the URL stored under "path_key", is
     * a valid URL and passes DownloadHelper.isNewPostUrl; only then is it stored.
     */
    public static class ClipboardChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("receverr")) {
                String path = intent.getStringExtra("path");
                Log.d("receverpath", path);
                SharedPreferences prefs;
                SharedPreferences.Editor editor;
                prefs = context.getSharedPreferences("path_name", Context.MODE_PRIVATE);
                String lastPath = prefs.getString("path_key", "");
                // Only accepted URLs replace the stored value, so copying link A, then plain text,
                // then A again fetches A just once, because the text never overwrites "path_key".
                if (!path.equals(lastPath))
                    if(URLUtil.isValidUrl(path))
                        if (DownloadHelper.isNewPostUrl(path)) {
                            editor = prefs.edit();
                            editor.putString("path_key", path);
                            // commit writes synchronously, so the new value is stored before any
                            // fetch thread starts.
                            editor.commit();
                            if (path.contains("https://www.instagram.com/p/")) {
                                new PostFetcher(context, path).start();
                            }
                        }
            }
        }


        /**
         * Turns one post URL into Post entries on its own thread, since Jsoup.connect(...).get()
         * does network I/O.
         */
        private class PostFetcher extends Thread {
            Context context;
            String url;

            PostFetcher(Context context, String url) {
                this.context = context;
                this.url = url;
            }

            @Override
            public void run() {
                Document doc = null;
                try {
                    // On an IOException doc stays null; the select below then throws, and the
                    // thread returns.
                    doc = Jsoup.connect(url).get();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Elements elementsScripts = null;
                try {
                    elementsScripts = doc.select("script[type=text/javascript]");
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                if (elementsScripts == null) {
                    return;
                }

                String jsonPostData = null;
                for (int i = 0; i < elementsScripts.size(); i++) {
                    // Looks for the inline script that assigns window._sharedData; if several
                    // scripts match, the last one wins.
                    if (String.valueOf(elementsScripts.get(i)).contains("window._sharedData =")) {
                        jsonPostData = String.valueOf(elementsScripts.get(i));
                        // Cutting away the exact opening tag with its assignment, and the closing
                        // ";</script>", leaves only the JSON literal, e.g. <script
                        // type="text/javascript">window._sharedData = {...};</script> becomes
                        // {...}.
                        jsonPostData = jsonPostData.replace("<script type=\"text/javascript\">window._sharedData = ", "");
                        jsonPostData = jsonPostData.replace(";</script>", "");
                    }
                }

                try {
                    // Walks entry_data, then PostPage[0], graphql and shortcode_media; getString
                    // returns each nested value as JSON text, which is parsed again, and a missing
                    // key at any level throws to the outer catch, so no post is added.
                    JSONObject jsonObject = new JSONObject(jsonPostData);
                    JSONObject entryDataObject = new JSONObject(jsonObject.getString("entry_data"));
                    JSONArray postPageArray = new JSONArray(entryDataObject.getString("PostPage"));
                    JSONObject postPageObject = postPageArray.getJSONObject(0);
                    JSONObject graphqlObject = new JSONObject(postPageObject.getString("graphql"));
                    JSONObject media = new JSONObject(graphqlObject.getString("shortcode_media"));
                    JSONObject ownerObject = new JSONObject(media.getString("owner"));
                    // The owner's username and profile picture are shared by every Post built from
                    // this page.
                    String userName = ownerObject.getString("username");
                    String profilePic = ownerObject.getString("profile_pic_url");
                    String videoUrl = "";
                    String photoUrl;
                    String caption = "";
                    // The caption is optional: a missing level or an empty edges array leaves
                    // caption as the empty string.
                    try {
                        JSONObject captionObj= new JSONObject(media.getString("edge_media_to_caption"));
                        JSONArray captionArr= new JSONArray(captionObj.getString("edges"));
                        JSONObject capText= captionArr.getJSONObject(0);
                        JSONObject nodeObj= new JSONObject(capText.getString("node"));
                        caption= nodeObj.getString("text");
                    }
                    catch (Exception e){

                    }

                    // The top-level display_url and video values describe the single-media case
                    // and are what the fallback post uses when there is no carousel.
                    photoUrl = media.getString("display_url");


                    if(media.getBoolean("is_video") ){
                        videoUrl=media.getString("video_url");
                        Log.d("Download",videoUrl);
                    }
                    else
                    {
                        // "Not Video" is the marker that the download code compares against to
                        // choose the source URL, the folder and the MIME type.
                        videoUrl="Not Video";
                    }
                    try {
                        // Only carousel posts have edge_sidecar_to_children; for a single post
                        // getString throws here, and the catch below builds one Post from the
                        // top-level values.
                        JSONObject side = new JSONObject(media.getString("edge_sidecar_to_children"));
                        JSONArray edgesarray = new JSONArray(side.getString("edges"));


                        // Each child gives its own Post with its own display_url and video flag,
                        // sharing owner, caption and post URL; a carousel of three photos adds
                        // three posts.
                        for(int i=0;i<edgesarray.length();i++) {
                            JSONObject edgeObj = edgesarray.getJSONObject(i);
                            JSONObject node = new JSONObject(edgeObj.getString("node"));
                            photoUrl = node.getString("display_url");
                            if(node.getBoolean("is_video") ){
                                videoUrl=node.getString("video_url");
                                Log.d("Download",videoUrl);}
                            else{
                                videoUrl ="Not Video";
                            }

                            Post post= new Post();
                            post.setUsername(userName);
                            post.setDisplaySrc(photoUrl);
                            post.setVideoUrl(videoUrl);
                            post.setProfilePic(profilePic);
                            post.setCaption(caption);
                            post.setPostUrl(url);
                            // Inserting at index 0 puts the newest post first in
                            // DownloadHelper.posts before insertPost is called.
                            DownloadHelper.posts.add(0,post);
                            DownloadHelper.insertPost(context,post);


                            Log.d("Download",photoUrl);


                            Intent localIntent = new Intent();
                            // "wonder.updateui" makes RefreshUI refresh MainActivity's list
                            // adapter and header.
                            localIntent.setAction("wonder.updateui");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);

                            SharedPreferences serviceStatus = context.getSharedPreferences("Service_Name",
                                    Context.MODE_PRIVATE);

                            // A download starts only when the boolean "Service_Key" in the
                            // "Service_Name" preferences is true; otherwise the post is only
                            // listed.
                            if (serviceStatus.getBoolean("Service_Key", false) == true) {
                                new DownloadThread(context, post).start();
                            }

                        }}catch(Exception e){
                        e.printStackTrace();
                        // Single-post path: the same steps as one loop pass, using the top-level
                        // photo and video values.
                        Post post= new Post();
                        post.setUsername(userName);
                        post.setDisplaySrc(photoUrl);
                        post.setVideoUrl(videoUrl);
                        post.setProfilePic(profilePic);
                        post.setCaption(caption);
                        post.setPostUrl(url);
                        DownloadHelper.posts.add(0,post);
                        Log.d("Download",photoUrl);
                        DownloadHelper.insertPost(context,post);
                        Intent localIntent = new Intent();
                        localIntent.setAction("wonder.updateui");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);

                        SharedPreferences serviceStatus = context.getSharedPreferences("Service_Name",
                                Context.MODE_PRIVATE);

                        if (serviceStatus.getBoolean("Service_Key", false) == true) {
                            new DownloadThread(context, post).start();
                        }

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }



            }

            /**
             * Downloads one Post's media, the video when its video URL is not "Not Video" and
             * otherwise the photo, and shows progress in a notification of its own.
             */
            private class DownloadThread extends Thread {
                Context context;
                Post item;
                NotificationCompat.Builder builder;
                NotificationManagerCompat notificationManager;
                int notificationId;

                DownloadThread(Context context, Post post) {
                    // The id comes from the start time in milliseconds, so downloads started at
                    // different moments update separate notifications.
                    notificationId = (int) System.currentTimeMillis();
                    item = post;
                    this.context = context;
                    notificationManager = NotificationManagerCompat.from(context);
                }

                private void showStartNotification() {
                    // This must run before updateProgress or showCompleted, which reuse the
                    // builder it creates; the bar stays indeterminate while connecting.
                    builder = new NotificationCompat.Builder(context);
                    builder.setContentTitle(item.getVideoUrl().equals("Not Video") ? "Downloading Picture" : "Downloading Video")
                            .setSmallIcon(R.drawable.image_download)
                            .setProgress(100, 0, true)
                            .setContentText("Connecting")
                            .setContentInfo("0.00/0 MB");
                    pushNotification();
                }

                private void updateProgress(int progress, String currentMB, String speedText) {
                    builder.setProgress(100, progress, false);
                    builder.setContentInfo(currentMB);
                    builder.setContentText(speedText);
                    pushNotification();
                }

                private void showCompleted() {
                    builder.setContentTitle("Download Completed");
                    // A 0/0 progress removes the bar, and tapping the finished notification opens
                    // MyDownloadsActivity in a new task.
                    builder.setProgress(0, 0, false);
                    builder.setTicker("Download Completed").setContentText("Click to open all downloads");
                    builder.setContentInfo("");
                    Intent intent = new Intent(context, MyDownloadsActivity.class);
                    intent.setAction("wonder.instasaver.foregroundservice.action.main");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                    builder.setContentIntent(pendingIntent);
                    builder.setSmallIcon(R.drawable.downloads_tick);
                    pushNotification();
                }

                private void pushNotification() {
                    // Reusing notificationId replaces this download's notification each time
                    // instead of adding a new one.
                    notificationManager.notify(notificationId, builder.build());
                }

                @Override
                public void run() {

                    showStartNotification();

                    File saveFile = null;
                    DocumentFile saveDocument = null;

                    int count;
                    int lengthOfFile = 0;
                    long lastUpdateTime = 0;
                    HttpURLConnection httpURLConnection = null;
                    InputStream input = null;
                    OutputStream output = null;


                    // Any failure from here on ends the download with a stack trace, and the part
                    // written is removed; the notification stays at its last state.
                    try {

                        URL url;
                        // The source is the video URL for videos and display_url for photos; the
                        // same test picks the folder and MIME type below.
                        if (!item.getVideoUrl().equals("Not Video"))
                        {
                            url = new URL(item.getVideoUrl());
                        }else
                        {
                            url = new URL(item.getDisplaySrc());
                        }

                        httpURLConnection = (HttpURLConnection) url.openConnection();
                        // The 3-second connect timeout applies to httpURLConnection only, not to
                        // the url.openStream request that supplies the bytes.
                        httpURLConnection.setConnectTimeout(3000);
                        httpURLConnection.setRequestMethod("GET");


                        if (!item.getVideoUrl().equals("Not Video"))
                        {
                            // On Lollipop or later with DownloadHelper.hasStoragePermission, the
                            // file goes into the document tree at getCurrentLocation; otherwise it
                            // goes into getVideosDir as a plain File. The same condition is
                            // checked again before writing, measuring and recording.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && DownloadHelper.hasStoragePermission(context)) {
                                String parentpath = DownloadHelper.getCurrentLocation(context);
                                DocumentFile documentFile = DocumentFile.fromTreeUri(context, Uri.parse(parentpath));

                                // exists() fails on a missing entry, which then gets created
                                try{
                                    documentFile.findFile("InstaSaver").exists();
                                }catch (Exception e){
                                    documentFile.createDirectory("InstaSaver");
                                }
                                try{
                                    documentFile.findFile("InstaSaver").findFile("videos").exists();
                                }catch (Exception e){
                                    documentFile.findFile("InstaSaver").createDirectory("videos");
                                }
                                DocumentFile saveFolder = documentFile.findFile("InstaSaver").findFile("videos");
                                try{
                                    saveFolder.findFile(new File(item.getVideoUrl()).getName()).exists();
                                    showCompleted();
                                    return;
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                    saveDocument = saveFolder.createFile("video/*", new File(item.getVideoUrl()).getName());
                                }

                            } else {
                                if (!DownloadHelper.getVideosDir(context).exists()) {
                                    String dirPath = DownloadHelper.getVideosDir(context).toString();
                                    // create every missing parent directory of the target folder
                                    ArrayList<Integer> slashIndexes = new ArrayList<Integer>();
                                    for (int i = 0; i < dirPath.length(); i++) {
                                        if (String.valueOf(dirPath.charAt(i)).equals("/")) {
                                            slashIndexes.add(i);
                                        }

                                    }
                                    // mkdir creates one level only, so each prefix before a slash
                                    // is made in order; for /a/b/c this creates /a, then /a/b, and
                                    // the full path is made below.
                                    for (int i = 0; i < slashIndexes.size(); i++) {
                                        String parentPath = dirPath.substring(0, slashIndexes.get(i));
                                        if (!new File(parentPath).exists()) {
                                            new File(parentPath).mkdir();
                                        }
                                    }
                                    if (!DownloadHelper.getVideosDir(context).exists()) {
                                        DownloadHelper.getVideosDir(context).mkdir();
                                    }
                                }
                                saveFile = new File(DownloadHelper.getVideosDir(context) + "/" + new File(item.getVideoUrl()).getName());
                                // An existing file of the same name counts as already downloaded,
                                // so the thread ends by showing completion.
                                if (saveFile.exists()) {
                                    showCompleted();
                                    return;
                                }
                            }


                        }

                        else
                        {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && DownloadHelper.hasStoragePermission(context)) {
                                String parentpath = DownloadHelper.getCurrentLocation(context);
                                Log.d("parentpath", parentpath);
                                DocumentFile documentFile = DocumentFile.fromTreeUri(context, Uri.parse(parentpath));
                                try{
                                    documentFile.findFile("InstaSaver").exists();
                                }catch (Exception e){
                                    documentFile.createDirectory("InstaSaver");
                                }
                                try{
                                    documentFile.findFile("InstaSaver").findFile("photos").exists();
                                }catch (Exception e){
                                    documentFile.findFile("InstaSaver").createDirectory("photos");
                                }

                                DocumentFile saveFolder = documentFile.findFile("InstaSaver").findFile("photos");
                                try{
                                    saveFolder.findFile(new File(item.getDisplaySrc()).getName()).exists();
                                    showCompleted();
                                    return;
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                    saveDocument = saveFolder.createFile("image/*", new File(item.getDisplaySrc()).getName());
                                }
                            } else {
                                if (!DownloadHelper.getPhotosDir(context).exists()) {
                                    String dirPath = DownloadHelper.getPhotosDir(context).toString();
                                    // create every missing parent directory of the target folder
                                    ArrayList<Integer> slashIndexes = new ArrayList<Integer>();
                                    for (int i = 0; i < dirPath.length(); i++) {
                                        if (String.valueOf(dirPath.charAt(i)).equals("/")) {
                                            slashIndexes.add(i);
                                        }

                                    }
                                    // Starting at 1 skips the prefix before the first slash, which
                                    // is empty for an absolute path; for /a/b/c it creates /a and
                                    // /a/b.
                                    for (int i = 1; i < slashIndexes.size(); i++) {
                                        String parentPath = dirPath.substring(0, slashIndexes.get(i));
                                        if (!new File(parentPath).exists()) {
                                            new File(parentPath).mkdir();
                                        }
                                    }
                                    if (!DownloadHelper.getPhotosDir(context).exists()) {
                                        DownloadHelper.getPhotosDir(context).mkdir();
                                    }
                                }
                                saveFile = new File(DownloadHelper.getPhotosDir(context) + "/" + new File(item.getDisplaySrc()).getName());
                                if (saveFile.exists()) {
                                    showCompleted();
                                    return;
                                }
                            }

                        }





                        // getContentLength connects and returns the server's length, or -1 when
                        // none is sent; the percentage and the truncation check use it.
                        lengthOfFile = httpURLConnection.getContentLength();
                        // The bytes come from a second request made by url.openStream, not from
                        // the connection that reported the length.
                        input = new BufferedInputStream(url.openStream());

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && DownloadHelper.hasStoragePermission(context)) {
                            // saveDocument and saveFile were set in the branch above under
                            // the same condition, so the matching one is non-null here.
                            output = context.getContentResolver().openOutputStream(saveDocument.getUri());
                        } else {
                            output = new FileOutputStream(saveFile);
                        }

                        byte data[] = new byte[1024];
                        long lastBytes = 0;
                        // Copies in 1024-byte chunks until read returns -1 at the end of the
                        // stream.
                        while ((count = input.read(data, 0, 1024)) != -1) {
                            output.write(data, 0, count);

                            long currentTime;
                            // The first chunk only starts the clock, so the first progress update
                            // comes after more than a second of downloading.
                            if (lastUpdateTime == 0) {
                                currentTime = lastUpdateTime = System.currentTimeMillis();
                            } else {
                                currentTime = System.currentTimeMillis();
                            }

                            if (currentTime - lastUpdateTime > 1000) {
                                int downloadedBytes = 0;
                                // Progress is read from the size already written to the
                                // destination, not from bytes counted in this loop.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && DownloadHelper.hasStoragePermission(context)) {
                                    downloadedBytes = (int) (saveDocument.length());
                                } else {
                                    downloadedBytes = (int) (saveFile.length());
                                }

                                // Speed is the growth since the last update in KiB over a window
                                // of just over a second; e.g. 1,048,576 then 1,355,776 bytes gives
                                // 300.
                                long speed = (downloadedBytes - lastBytes) / 1024;
                                lastBytes = downloadedBytes;
                                // The percentage is written*100/length, e.g. 512,000 of 2,048,000
                                // bytes gives 25; nothing written yet shows 0.
                                updateProgress(downloadedBytes == 0 ? 0 : (int) ((downloadedBytes * 100L) / lengthOfFile), DownloadHelper.formatSizes(downloadedBytes, lengthOfFile), String.valueOf(speed) + "/kbps");
                                lastUpdateTime = currentTime;
                            }
                        }

                        output.close();
                        input.close();
                        httpURLConnection.disconnect();
                        // A connection lost midway ends the stream without an error, short of the
                        // length the server gave: that is a failed download.
                        long written = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && DownloadHelper.hasStoragePermission(context)
                                ? saveDocument.length() : saveFile.length();
                        if (lengthOfFile > 0 && written < lengthOfFile)
                            throw new IOException("Connection lost after " + written + " of " + lengthOfFile + " bytes");


                        // After a complete copy, the saved location (document URI or file path)
                        // goes to insertStoragePath, the notification switches to completed, and
                        // scanMedia gets the MIME type for the media kind.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && DownloadHelper.hasStoragePermission(context)) {
                            DownloadHelper.insertStoragePath(context, String.valueOf(saveDocument.getUri()));
                            showCompleted();
                            if (!item.getVideoUrl().equals("Not Video"))
                            {
                                DownloadHelper.scanMedia(context, String.valueOf(saveDocument.getUri()), "video/*");
                            }
                            else
                            {
                                DownloadHelper.scanMedia(context, String.valueOf(saveDocument.getUri()), "image/*");
                            }
                        } else {
                            DownloadHelper.insertStoragePath(context, String.valueOf(saveFile));
                            showCompleted();
                            if (!item.getVideoUrl().equals("Not Video"))
                            {
                                DownloadHelper.scanMedia(context, String.valueOf(saveFile), "video/*");
                            }
                            else
                            {
                                DownloadHelper.scanMedia(context, String.valueOf(saveFile), "image/*");
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        // Closes what the failure left open and removes the part written, so a
                        // later copy of the post downloads it again instead of finding it saved.
                        try {
                            if (output != null) output.close();
                            if (input != null) input.close();
                        } catch (IOException ex) {
                        }
                        if (httpURLConnection != null) httpURLConnection.disconnect();
                        if (saveFile != null) saveFile.delete();
                        if (saveDocument != null) saveDocument.delete();
                    }


                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // An intent with no action, such as the restart from the stop branch or the null intent of
        // a sticky restart, makes this check throw NullPointerException; the catch below absorbs
        // it so the call still returns.
        try{
            if (intent.getAction().equals(
                    "wonder.instasaver.foregroundservice.action.startforeground")) {

                DownloadHelper.setServiceEnabled(getApplicationContext(), true);
                DownloadHelper.setServiceEnabled(
                        getApplicationContext(), true);

                Toast.makeText(this, "InstaSaver service started", Toast.LENGTH_SHORT).show();
                Intent notificationIntent = new Intent(this, MainActivity.class);
                notificationIntent.setAction("lorbeza.instasaver.downloaderr.foregroundservice.action.main");
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                        notificationIntent, 0);


                notification = new Notification.Builder(getApplicationContext())
                        .setContentTitle("InstaSaver")
                        .setTicker("InstaSaver service on")
                        .setContentText("Service is on. Copy Share Url to instant download")
                        .setSmallIcon(R.drawable.notification)
                        .setContentIntent(pendingIntent).setOngoing(true).build();

                startForeground(1001,
                        notification);

            }


            else if (intent.getAction().equals(
                    "wonder.instasaver.foregroundservice.action.stopforeground")) {

                DownloadHelper.setServiceEnabled(getApplicationContext(), false);



                stopForeground(true);
                startService(new Intent(MainActivity.instance, FetchingService.class));
            }


        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then adds the clipboard listener again.
        return START_STICKY;
    }

}
