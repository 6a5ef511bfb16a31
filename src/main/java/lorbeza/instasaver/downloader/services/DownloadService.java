/*
 * Downloads files in the background, one thread per record, and reports their progress. A
 * START_SERVICE_ACTION intent picks the record at its "POSITION" index in
 * DownloadHelper.downloads, starts a DownloadThread for it and puts the service in the foreground
 * under notification id 1001. STOP_SERVICE_ACTION leaves the foreground and stops. Each thread
 * streams the record's URL into a document under the chosen tree URI on Lollipop and later with
 * storage permission, or into a plain file otherwise, asking for a byte range to resume. About
 * once a second it posts a notification keyed by the record id, broadcasts the record for
 * DownloadReceiver and stores it with DownloadHelper.updateDownload.
 */
package lorbeza.instasaver.downloader.services;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import lorbeza.instasaver.downloader.R;
import lorbeza.instasaver.downloader.entity.DownloadRecord;
import lorbeza.instasaver.downloader.helperclasses.DownloadHelper;
import lorbeza.instasaver.downloader.helperclasses.data.DatabaseHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class DownloadService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Any exception in either branch, such as the index-out-of-range that a missing POSITION extra
     * (-1) raises, is logged and all of this app's notifications are cancelled; START_STICKY is
     * returned in every case.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        try {

            if (intent.getAction().equals(DownloadHelper.START_SERVICE_ACTION)) {

                Notification notify = new NotificationCompat.Builder(this)
                        .setContentTitle("InstaSaver")
                        .setSmallIcon(R.drawable.image_download)
                        .setContentText("Downloading Task Running")
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setOngoing(true)
                        .setAutoCancel(true)
                        .build();

                int pos = intent.getIntExtra("POSITION", -1);

                // The thread works on this very list entry, so a state set on it elsewhere, such
                // as 3 for pause, is seen by the download loop.
                DownloadRecord record = DownloadHelper.downloads.get(pos);

                DownloadThread thread = new DownloadThread(getApplicationContext(), record);
                thread.setPriority(Thread.MAX_PRIORITY);
                // The thread's name is the record id as a string, for example "17".
                thread.setName(String.valueOf(record.getId()));
                thread.start();

                // Called after the thread starts; each later START intent calls it again with the
                // same id 1001, so one foreground notification is reused for every download.
                startForeground(1001, notify);


            } else if (intent.getAction().equals(DownloadHelper.STOP_SERVICE_ACTION)) {
                // Removes the id 1001 notification; per-download notifications keyed by record id
                // stay in place.
                stopForeground(true);
                stopSelf(1001);
            }

        } catch (Exception e) {
            e.printStackTrace();
            NotificationManagerCompat.from(getApplicationContext()).cancelAll();

        }


        return START_STICKY;

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    Notification notification;

    /**
     * One worker per download. The builder is created by showConnecting and reused by every other
     * show method, so showConnecting has to run before any of them. Each show method sets the
     * record's state and fields, posts the notification, broadcasts the record and persists it, in
     * that order.
     */
    class DownloadThread extends Thread {

        public NotificationManagerCompat notificationManager;
        private LocalBroadcastManager broadcastManager;
        private DownloadRecord info;
        Context context;
        NotificationCompat.Builder builder;

        DownloadThread(Context context, DownloadRecord record) {
            info = record;
            this.context = context;
            notificationManager = NotificationManagerCompat.from(context);
            broadcastManager = LocalBroadcastManager.getInstance(context);
        }

        /**
         * Marks the record as connecting (7) and starts a fresh notification with an indeterminate
         * bar and "0.00/0 MB".
         */
        private void showConnecting() {

            info.setState(7);


            builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(info.getFileName())
                    .setSmallIcon(R.drawable.image_download)
                    .setProgress(100, 0, true)
                    .setContentText("Connecting")
                    .setContentInfo("0.00/0 MB")
                    .setTicker("Start download " + info.getFileName());
            postNotification();

            broadcastInfo(info);
            DownloadHelper.updateDownload(info);

        }

        /**
         * Keeps the last progress and size text on the record so the list and notification show
         * where the download stopped, for example PAUSED_LABEL followed by "    42%".
         */
        private void showPaused(int progress, String sizeProg) {

            info.setState(3);
            info.setProgress(progress);
            info.setSizeProgress(sizeProg);

            builder.setProgress(100, progress, false);
            builder.setContentText(DownloadRecord.PAUSED_LABEL + "    " + progress + "%");
            builder.setContentInfo(sizeProg);

            postNotification();
            broadcastInfo(info);
            DownloadHelper.updateDownload(info);
        }

        /**
         * The notification text joins label, percent and speed with four spaces, for example
         * DOWNLOADING_LABEL + "    42%    292/kbps"; the ticker set by showConnecting is cleared.
         */
        private void showDownloading(int progress, String sizeProg, String speedText) {

            info.setSizeProgress(sizeProg);
            info.setSpeed(speedText);
            info.setProgress(progress);
            info.setState(2);

            builder.setProgress(100, progress, false);
            builder.setContentText(DownloadRecord.DOWNLOADING_LABEL + "    " + progress + "%" + "    " + speedText);
            builder.setContentInfo(sizeProg);
            builder.setTicker("");
            postNotification();

            broadcastInfo(info);
            DownloadHelper.updateDownload(info);

        }

        /**
         * setProgress(0, 0, false) removes the bar and the small icon switches to the tick image;
         * speed and size texts are emptied to match DownloadReceiver's complete row.
         */
        private void showComplete() {


            info.setSpeed("");
            info.setSizeProgress("");
            info.setState(4);
            info.setProgress(100);

            builder.setContentText("Download Complete");
            builder.setProgress(0, 0, false);
            builder.setSmallIcon(R.drawable.downloads_tick);
            builder.setTicker(info.getFileName() + " download Complete");
            builder.setContentInfo("");
            postNotification();

            broadcastInfo(info);
            DownloadHelper.updateDownload(info);
        }

        /**
         * Only the state and the notification text change; the bar keeps its last value.
         */
        private void showFailed() {

            info.setState(6);

            builder.setContentText(DownloadRecord.FAILED_LABEL);
            postNotification();

            broadcastInfo(info);
            DownloadHelper.updateDownload(info);
        }

        /**
         * Using the record id as notification id gives each download its own notification,
         * replaced in place on every update.
         */
        private void postNotification() {
            int id = info.getId();

            notificationManager.notify(id, builder.build());
        }

        /**
         * Every state is sent under the one action DOWNLOADING_LABEL, and receivers tell states
         * apart by the record's state field; the extra key must match the one DownloadReceiver
         * reads.
         */
        public void broadcastInfo(DownloadRecord record) {

            Intent broadcast = new Intent();

            broadcast.setAction(DownloadRecord.DOWNLOADING_LABEL);
            broadcast.putExtra("object of info", record);

            broadcastManager.sendBroadcast(broadcast);

        }

        /**
         * Order: report connecting, pick the storage target and Range header, stream in 1 KB reads
         * with a progress tick about once a second, then decide between complete, paused and
         * failed. A pause is seen only at a tick, so up to about a second more data is written
         * after the state turns 3.
         */
        public void run() {
            // updateDownload writes through this handle, which the screens' loads may have closed
            DatabaseHelper.database = new DatabaseHelper(context).getWritableDatabase();
            showConnecting();

            Log.e("progress", "connecting");

            info.setState(7);

            broadcastInfo(info);

            // These are declared before the try so the catch blocks and finally can still read
            // them: mediaFile for the completeness check, progress and sizeProg for the paused
            // report, and the streams for closing.
            int bytesRead = -1;

            long startingTime = 0;

            File mediaFile = null;

            String sizeProg = "";
            int progress = 0;
            OutputStream outputStream = null;
            InputStream inputStream = null;

            try {
                URL url = new URL(info.getFileUrl());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                // Three seconds to connect; a timeout surfaces as an IOException and so ends in
                // the paused path.
                connection.setConnectTimeout(3000);
                connection.setRequestMethod("GET");
                DocumentFile doc = null;


                // This condition is repeated at the progress tick and at the end and must stay the
                // same in all three places, since only doc is set in this branch and only
                // mediaFile in the other.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && (DownloadHelper.hasStoragePermission(getApplicationContext()))) {

                    DocumentFile homeDoc = DocumentFile.fromTreeUri(context, Uri.parse(DownloadHelper.getCurrentLocation(context)));

                    // create the InstaSaver/videos folders when they are missing
                    try {
                        String doc_name = "InstaSaver";
                        // DocumentFile.findFile returns null for a missing name, so exists()
                        // throws and the catch creates the folder; the same pattern is used for
                        // the videos folder and the file.
                        homeDoc.findFile(doc_name).exists();
                    }catch (Exception e){
                        homeDoc.createDirectory("InstaSaver");
                    }

                    try {
                        String doc_name = "videos";
                        homeDoc.findFile("InstaSaver").findFile(doc_name).exists();
                    }catch (Exception e){
                        homeDoc.findFile("InstaSaver").createDirectory("videos");
                    }

                    DocumentFile videosDoc = homeDoc.findFile("InstaSaver").findFile("videos");

                    String fileName = info.getFileName();

                    doc = videosDoc.findFile(fileName);

                    try {
                        // A missing file makes doc null, so this throws before the Range header is
                        // set and the catch creates an empty file instead.
                        doc.exists();

                        // resume from the bytes already written
                        String range = "bytes=" + (int) doc.length() + "-";
                        // For example 5242880 bytes on disk give "bytes=5242880-".
                        connection.setRequestProperty("Range",range);

                    }catch (Exception e){
                        e.printStackTrace();
                        doc = videosDoc.createFile("video/*",info.getFileName());
                    }

                    // Appends, as the file branch does, so new bytes follow the offset sent in
                    // the Range header.
                    outputStream = context.getContentResolver().openOutputStream(doc.getUri(), "wa");

                } else {

                    if (!DownloadHelper.getVideosDir(context).exists()){
                        String location = DownloadHelper.getVideosDir(context).toString();

                        ArrayList<Integer> parents = new ArrayList<>();

                        // Records the index of every '/' so each parent prefix can be created from
                        // the outside in: for "/a/b/c" the indexes 0, 2 and 4 give the prefixes
                        // "", "/a" and "/a/b", and the last folder itself is made below.
                        for (int i=0; i<location.length(); i++){

                            String letter = String.valueOf(location.charAt(i));

                            if (letter.equals("/")){
                                parents.add(i);
                            }

                        }

                        // create every missing parent directory of the videos folder
                        for (int i=0; i<parents.size(); i++){

                            String substring = location.substring(0,parents.get(i));

                            File file = new File(substring);

                            if (!file.exists()){
                                new File(substring).mkdir();
                            }

                        }
                    }

                    if (!DownloadHelper.getVideosDir(context).exists()) {
                        DownloadHelper.getVideosDir(context).mkdir();
                    }

                    mediaFile = new File(DownloadHelper.getVideosDir(context) + "/" + info.getFileName());

                    if (mediaFile.exists()){

                        // resume from the bytes already written
                        String range = "bytes=" + (int) mediaFile.length() + "-";
                        connection.setRequestProperty("Range",range);

                    }

                    // The append flag is evaluated before the stream creates the file, so it is
                    // true only when bytes from an earlier attempt exist and the Range header was
                    // sent.
                    outputStream = new FileOutputStream(mediaFile, mediaFile.exists());

                }

                // A server's error answer fails the download; only a lost connection pauses it
                if (connection.getResponseCode() >= 400)
                    throw new IllegalStateException("HTTP " + connection.getResponseCode());
                // An error status thrown above is an IllegalStateException, not an IOException, so
                // it ends in showFailed rather than showPaused.
                inputStream = new BufferedInputStream(connection.getInputStream());
                // The first tick only sets the baseline: currentBytes is the whole stored length,
                // so when resuming at 5242880 bytes the first window would show at least 5120 kbps
                // from old bytes.
                Boolean speedShown = false;

                byte[] bytes = new byte[1024];

                int lastBytes = 0;

                while ((bytesRead = inputStream.read(bytes, 0, bytes.length)) != -1) {
                    outputStream.write(bytes, 0, bytesRead);

                    // The clock starts at the first chunk read, not at connect time.
                    if (startingTime == 0) {
                        startingTime = System.currentTimeMillis();
                    }

                    long time = System.currentTimeMillis();


                    // progress is reported at most once a second
                    if (time - startingTime > 1000) {

                        int currentBytes;
                        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && (DownloadHelper.hasStoragePermission(getApplicationContext()))) {
                            currentBytes = (int) doc.length();
                        } else {
                            currentBytes = (int) mediaFile.length();
                        }

                        // Bytes added since the last tick divided by 1024, over a window a little
                        // over one second: 300000 new bytes give 292.
                        long kbytesPerSec = (currentBytes - lastBytes) / 1024;

                        if (info.getTotalSize() != 0) {
                            // Multiplying by 100L keeps the product in long: 30000000 of 60000000
                            // bytes would reach 3000000000, past the int range, but gives 50 here.
                            // A total size of 0 leaves progress at 0.
                            progress = (int) ((currentBytes * 100L) / info.getTotalSize());
                        } else {
                            progress = 0;
                        }

                        sizeProg = DownloadHelper.formatSizes(currentBytes, info.getTotalSize());

                        // The shared record's state is checked only here, at a tick; 3 ends the
                        // loop with a paused report and keeps the data written so far.
                        if (info.getState() == 3) {
                            showPaused(progress, sizeProg);
                            break;
                        }

                        if (!speedShown) {
                            speedShown = true;
                        } else {
                            showDownloading(progress, sizeProg, String.valueOf(kbytesPerSec)+"/kbps");
                            Log.e("progress", String.valueOf(progress));
                        }

                        // Runs on the skipped first tick too, so the next window measures only new
                        // bytes.
                        lastBytes = currentBytes;
                        startingTime = time;

                        if (notification != null) {
                            startForeground(1001, notification);
                        }
                    }

                }

                outputStream.close();
                inputStream.close();

                connection.disconnect();

                // Completion needs the stored length to equal the record's total size exactly, for
                // example 50000000 of 50000000 bytes; only then is the path or URI recorded and
                // the media scanned.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && (DownloadHelper.hasStoragePermission(getApplicationContext()))) {
                    if (doc.length() == info.getTotalSize()) {
                        DownloadHelper.insertStoragePath(context, String.valueOf(doc.getUri()));
                        showComplete();
                        DownloadHelper.scanMedia(context, String.valueOf(doc.getUri()), "video/*");
                        Log.e("progress", "Complate");
                    }
                } else {
                    if (mediaFile.length() == info.getTotalSize()) {
                        DownloadHelper.insertStoragePath(context, String.valueOf(mediaFile));
                        showComplete();
                        DownloadHelper.scanMedia(context, String.valueOf(mediaFile), "video/*");
                        Log.e("progress", "Complate");
                    }
                }



                // Removes the foreground notification started with id 1001 unless another
                // download is still connecting or downloading; per-download notifications keyed
                // by record id stay. Runs only on the normal path.
                boolean othersRunning = false;
                for (DownloadRecord record : DownloadHelper.downloads)
                    if (record != info && (record.getState() == 2 || record.getState() == 7)) othersRunning = true;
                if (!othersRunning) stopForeground(true);

            } catch (IOException e) {
                    // A lost connection can still leave a whole file. Only the plain-file branch
                    // is checked, as mediaFile stays null in the document branch. A failure before
                    // the first tick pauses at progress 0 with an empty size text.
                    e.printStackTrace();

                    if (mediaFile != null && mediaFile.length() == info.getTotalSize()) {
                        DownloadHelper.insertStoragePath(context, String.valueOf(mediaFile));
                        showComplete();
                        DownloadHelper.scanMedia(context, String.valueOf(mediaFile), "video/*");
                        Log.e("progress", "Complate");
                    } else {

                        Log.e("progress", "pause" + String.valueOf(progress));
                        showPaused(progress, sizeProg);
                    }

            } catch (Exception e) {
                // Any other exception, including the HTTP error thrown above, marks the download
                // failed.
                e.printStackTrace();
                Log.e("progress", "Failed");
                showFailed();
            } finally {
                // A dropped connection or a failed write skips the close calls above.
                try {
                    // Close errors here are ignored so they cannot replace the state already
                    // reported.
                    if (outputStream != null) outputStream.close();
                    if (inputStream != null) inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
