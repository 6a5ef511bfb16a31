/*
 * Shows the shared download list and queues new downloads into it. AddDownloadTask takes a URL and
 * a local path, reads the URL's content length, builds a DownloadRecord, appends it to
 * DownloadHelper.downloads, sends a local broadcast, starts DownloadService with the record's
 * index and then stores the record through DownloadHelper. The fragment's RecyclerView shows that
 * same list through a DownloadAdapter. DownloadReceiver is registered in onResume and unregistered
 * in onPause.
 */
package lorbeza.instasaver.downloader.gallery;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lorbeza.instasaver.downloader.R;
import lorbeza.instasaver.downloader.activities.MainActivity;
import lorbeza.instasaver.downloader.adapters.DownloadAdapter;
import lorbeza.instasaver.downloader.entity.DownloadRecord;
import lorbeza.instasaver.downloader.helperclasses.DownloadHelper;
import lorbeza.instasaver.downloader.services.DownloadReceiver;
import lorbeza.instasaver.downloader.services.DownloadService;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DownloadListFragment extends Fragment {
    View rootView;
    public static DownloadAdapter adapter;
    public static RecyclerView recyclerView;
    /**
     * params[0] is the file URL and params[1] the local save path. If either is missing, indexing
     * throws inside the worker thread, where the catch only prints the exception.
     */
    public static class AddDownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // The work runs on a plain Thread that this method starts and does not wait for. The
            // task therefore completes with null before the record exists.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int fileLength = 0;

                        URL url = new URL(params[0]);
                        URLConnection connection = url.openConnection();
                        // getContentLength gives -1 when the server sends no length. That -1 is
                        // stored and formatted as it is.
                        fileLength = connection.getContentLength();
                        // Only the length was wanted: the connection is let go at once.
                        if (connection instanceof HttpURLConnection)
                            ((HttpURLConnection) connection).disconnect();

                        // d, H and m are unpadded and SSS is three digits, so day 5, 14:03 and 42
                        // ms give "5143042". The largest result, 312359999, still fits in an int.
                        SimpleDateFormat idFormat = new SimpleDateFormat("dHmSSS");

                        int uniqueId = Integer.parseInt(idFormat.format(new Date()));

                        Log.e("IDDD",String.valueOf(uniqueId));

                        // A URL that is already downloading is skipped without notice, even though
                        // the length probe above has already connected.
                        if (!DownloadHelper.isDownloadingUrl(params[0])) {
                            DownloadRecord record = new DownloadRecord();
                            record.setFileUrl(params[0]);
                            record.setFileName(new File(params[0]).getName());
                            record.setFileLength(fileLength);
                            record.setDownloadId(uniqueId);
                            record.setLocalPath(params[1]);
                            record.setProgress(0);
                            record.setSizeProgress(DownloadHelper.formatSizes(0, fileLength));
                            record.setSpeed("0/kbps");
                            record.setState(7);
                            // The record must be in the list before POSITION is computed as size
                            // minus one, because the service is given that index; another add
                            // task may not come between the two.
                            int position;
                            synchronized (DownloadHelper.downloads) {
                                DownloadHelper.downloads.add(record);
                                position = DownloadHelper.downloads.size() - 1;
                            }
                            Intent intent = new Intent();
                            intent.setAction("wonder.update.download.adapter");
                            // Needs MainActivity.instance to be set. If it is null, the exception
                            // lands in the catch below after the record is already in the list.
                            LocalBroadcastManager.getInstance(MainActivity.instance).sendBroadcast(intent);

                            Intent startDownload = new Intent(MainActivity.instance, DownloadService.class);
                            startDownload.setAction(DownloadHelper.START_SERVICE_ACTION);
                            startDownload.putExtra("POSITION", position);
                            MainActivity.instance.startService(startDownload);
                            // The record is written to storage only after the service has been
                            // asked to start. If this insert throws, the in-memory record and the
                            // service request remain.
                            DownloadHelper.insertDownload(MainActivity.instance, record);
                        }
                    } catch (Exception e) {
                        // A failure before the add, such as a malformed URL or no network for the
                        // length probe, leaves the list unchanged and tells the user nothing.
                        e.printStackTrace();
                    }
                }
            }).start();
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_download_video, container, false);
        recyclerView=(RecyclerView)rootView.findViewById(R.id.RVDownloadList);
        // Each inflation makes a new adapter over DownloadHelper.downloads and replaces the static
        // references.
        adapter=new DownloadAdapter(DownloadHelper.downloads);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        // The receiver is tied to visibility: it is registered here and unregistered in onPause,
        // both with the hosting activity.
        DownloadReceiver.register(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        DownloadReceiver.unregister(getActivity());
        super.onPause();
    }
}
