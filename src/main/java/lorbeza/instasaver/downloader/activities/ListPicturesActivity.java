/*
 * Builds a three-column grid over WebviewActivity.instance's image list, so WebviewActivity must
 * already exist, and the selection flags live in that shared list rather than in this screen. The
 * adapter reports taps back here. downloadSelected reads the adapter's selected paths, wraps each
 * one as a FileEntry and hands the batch to MediaDownloader. The progressDialog field links the
 * start of a batch to the listener callbacks that later drive the dialog and dismiss it.
 */
package lorbeza.instasaver.downloader.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import lorbeza.instasaver.downloader.R;
import lorbeza.instasaver.downloader.adapters.ImageGridAdapter;
import lorbeza.instasaver.downloader.entity.FileEntry;
import lorbeza.instasaver.downloader.services.MediaDownloader;

import java.io.File;
import java.util.ArrayList;

/**
 * Batch download: the pictures found on the browsed page in a grid. A tap or long press shows the
 * check boxes, "Select All" ticks or clears every picture, and "Download" saves the ticked ones.
 */
public class ListPicturesActivity extends AppCompatActivity implements ImageGridAdapter.ItemClickListener,
        ImageGridAdapter.ItemLongClickListener, View.OnClickListener {

    ImageGridAdapter adapter;
    /**
     * Created in downloadSelected and read by the MediaDownloader callbacks, which run after that
     * method has returned.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_pictures);

        // The adapter keeps the selection in the browser's own list, so a selection left from an
        // earlier visit is cleared first.
        adapter = new ImageGridAdapter(this, WebviewActivity.instance.getImageItems(), false);
        adapter.clearSelection();
        adapter.setClickListener(this);
        adapter.setLongClickListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);

        findViewById(R.id.btnSelectAll).setOnClickListener(this);
        findViewById(R.id.btnDownload).setOnClickListener(this);
    }

    /**
     * Shows the check boxes with the pressed picture ticked.
     */
    @Override
    public void onItemLongClick(int position) {
        adapter.updateSelection(position, View.VISIBLE);
    }

    /**
     * A plain tap does the same as a long press, so the first touch on any picture already enters
     * selection mode and ticks it.
     */
    @Override
    public void onItemClick(int position) {
        onItemLongClick(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSelectAll:
                // The check boxes are made visible before the toggle, so a first press on Select
                // All both reveals and ticks them.
                adapter.updateSelection(-1, View.VISIBLE);
                adapter.toggleSelectAll();
                break;
            case R.id.btnDownload:
                downloadSelected();
                break;
        }
    }

    /**
     * One MediaDownloader batch of photos (media type 0), saved into InstaSaver/photos.
     */
    private void downloadSelected() {
        ArrayList<String> paths = adapter.getSelectedPaths();
        // With nothing ticked the toast ends the call before any dialog opens or download starts.
        if (paths.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please select some pictures to download", Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<FileEntry> files = new ArrayList<>();
        for (String path : paths) {
            // Each path becomes a FileEntry with an empty second field, the path's last segment as
            // its file name and media type 0; for example, a path ending in /p/abc.jpg is saved as
            // abc.jpg.
            files.add(new FileEntry(path, "", new File(path).getName(), 0));
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Downloading");
        progressDialog.setMessage("Downloading " + files.size() + " pictures...");
        // The dialog is not cancellable; the only ways out are the success and failure callbacks,
        // and both dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
        // With the maximum at 100, the values that onDownloadProgress sets fill the bar when they
        // reach 100.
        progressDialog.setMax(100);

        // startDownload takes the whole list at once, and the callbacks ignore downloadId because
        // this dialog serves one batch.
        new MediaDownloader(getApplicationContext(), "", "", new MediaDownloader.DownloadListener() {
            @Override
            public void onDownloadSucceeded(int downloadId) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Pictures are saved", Toast.LENGTH_SHORT).show();
                // On success the ticks are cleared and the check boxes hidden, so the grid is back
                // to plain browsing; on failure the selection is kept for another try.
                adapter.clearSelection();
                adapter.updateSelection(-1, View.GONE);
            }
            @Override
            public void onDownloadProgress(int downloadId, int progress) {
                progressDialog.setProgress(progress);
            }
            @Override
            public void onDownloadFailed(int downloadId) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Invalid url or no working internet", Toast.LENGTH_SHORT).show();
            }
        }, 0).startDownload(files);
    }
}
