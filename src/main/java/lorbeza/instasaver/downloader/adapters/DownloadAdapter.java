/*
 * Binds the shared DownloadRecord list to rows showing name, thumbnail, size, speed, progress, a
 * status label that depends on the state, and an action button. A press acts on the button's
 * current label, not on the record's state. Pause writes state 3 into the shared record. Resume
 * and Try Again send the row position to DownloadService. Open locates the saved file and starts
 * ViewVideoActivity. The list is held by reference, so entries changed elsewhere show after a
 * notify.
 */
package lorbeza.instasaver.downloader.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.provider.DocumentFile;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import lorbeza.instasaver.downloader.R;
import lorbeza.instasaver.downloader.activities.ViewVideoActivity;
import lorbeza.instasaver.downloader.entity.DownloadRecord;
import lorbeza.instasaver.downloader.helperclasses.DownloadHelper;
import lorbeza.instasaver.downloader.services.DownloadService;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Rows of the video download list. The labels per state are those DownloadReceiver sets while a
 * row is on screen; the action button does what its label says.
 */
public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {
    /**
     * Held as given, not copied; positions in this list are what DownloadService receives as
     * POSITION.
     */
    private ArrayList<DownloadRecord> downloads;

    public DownloadAdapter(ArrayList<DownloadRecord> downloads) {
        this.downloads = downloads;
    }

    @Override
    public int getItemCount() {
        return downloads.size();
    }

    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_download, parent, false);
        return new DownloadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DownloadViewHolder holder, final int position) {
        DownloadRecord record = downloads.get(position);
        holder.nameText.setText(record.getFileName());
        // localPath holds the thumbnail URL; a missing one ("null") shows empty_video.
        Glide.with(holder.context).load(record.getLocalPath()).error(R.drawable.empty_video).into(holder.thumbnail);
        holder.sizeText.setText(record.getSizeProgress());
        holder.progressBar.setProgress(record.getProgress());
        holder.speedText.setText(record.getSpeed());
        // Re-enabled on every bind because a recycled holder may still be disabled from a state-7
        // row.
        holder.actionButton.setEnabled(true);

        // Only these five states set the status and button text; any other state keeps the texts
        // the holder already shows.
        switch (record.getState()) {
            // While connecting the button is disabled, so no press is taken before the transfer
            // starts.
            case 7:
                holder.statusText.setText(DownloadRecord.CONNECTING_LABEL);
                holder.actionButton.setText(DownloadRecord.PAUSE_ACTION);
                holder.actionButton.setEnabled(false);
                break;
            case 2:
                holder.statusText.setText(DownloadRecord.DOWNLOADING_LABEL);
                holder.actionButton.setText(DownloadRecord.PAUSE_LABEL);
                break;
            case 6:
                holder.statusText.setText(DownloadRecord.FAILED_LABEL);
                holder.actionButton.setText(DownloadRecord.TRY_AGAIN_LABEL);
                break;
            // Complete: size and speed are blanked and the bar is forced full, whatever progress
            // the record holds.
            case 4:
                holder.sizeText.setText("");
                holder.speedText.setText("");
                holder.progressBar.setProgress(100);
                holder.statusText.setText(DownloadRecord.COMPLETE_LABEL);
                holder.actionButton.setText(DownloadRecord.OPEN_LABEL);
                break;
            // Paused shows a fixed zero speed in place of the last measured one.
            case 3:
                holder.statusText.setText(DownloadRecord.PAUSED_LABEL);
                holder.actionButton.setText(DownloadRecord.RESUME_LABEL);
                holder.speedText.setText("0/kbps");
                break;
        }

        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is read at press time, so a label changed after binding decides the
                // action.
                String action = holder.actionButton.getText().toString();
                DownloadRecord record = downloads.get(position);
                if (action.equals(DownloadRecord.PAUSE_LABEL)) {
                    // The download thread polls the shared record and stops at state 3.
                    record.setState(3);
                } else if (action.equals(DownloadRecord.RESUME_LABEL) || action.equals(DownloadRecord.TRY_AGAIN_LABEL)) {
                    // Resume and Try Again share one path: only the row position is sent, under
                    // the POSITION extra, with the start action.
                    Intent startDownload = new Intent(holder.context, DownloadService.class);
                    startDownload.setAction(DownloadHelper.START_SERVICE_ACTION);
                    startDownload.putExtra("POSITION", position);
                    holder.context.startService(startDownload);
                } else if (action.equals(DownloadRecord.OPEN_LABEL)) {
                    openVideo(holder.context, record, position);
                }
            }
        });
    }

    /**
     * The file is where DownloadService saved it: a document in InstaSaver/videos when the
     * storage permission is on, a file in the videos folder otherwise. "pos" lets the player drop
     * this row on delete, and index -1 keeps it off the saved-videos list.
     */
    private void openVideo(Context context, DownloadRecord record, int position) {
        String videoPath;
        // The tree branch needs Lollipop, where DocumentFile.fromTreeUri exists; it walks
        // InstaSaver, then videos, then the record's file name under the chosen tree, and the
        // document's URI string becomes videoPath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && DownloadHelper.hasStoragePermission(context)) {
            videoPath = String.valueOf(DocumentFile.fromTreeUri(context, Uri.parse(DownloadHelper.getCurrentLocation(context)))
                    .findFile("InstaSaver").findFile("videos").findFile(record.getFileName()).getUri());
        } else {
            // Otherwise videoPath is a plain path, for example the videos folder plus /clip.mp4
            // for a record named clip.mp4.
            videoPath = DownloadHelper.getVideosDir(context) + "/" + record.getFileName();
        }
        Intent intent = new Intent(context, ViewVideoActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("pos", position);
        intent.putExtra("index", -1);
        context.startActivity(intent);
    }

    /**
     * Views are looked up once when the holder is made and reused by every later bind.
     */
    public static class DownloadViewHolder extends RecyclerView.ViewHolder {
        Context context;
        TextView nameText;
        ImageView thumbnail;
        public TextView sizeText, statusText, speedText;
        public ProgressBar progressBar;
        public Button actionButton;

        public DownloadViewHolder(View itemView) {
            super(itemView);
            // The item view's context starts the service and the player.
            context = itemView.getContext();
            nameText = (TextView) itemView.findViewById(R.id.tvName);
            thumbnail = (ImageView) itemView.findViewById(R.id.ivThumb);
            sizeText = (TextView) itemView.findViewById(R.id.tvSize);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pbDownload);
            statusText = (TextView) itemView.findViewById(R.id.tvStatus);
            speedText = (TextView) itemView.findViewById(R.id.tvSpeed);
            actionButton = (Button) itemView.findViewById(R.id.btnAction);
        }
    }
}
