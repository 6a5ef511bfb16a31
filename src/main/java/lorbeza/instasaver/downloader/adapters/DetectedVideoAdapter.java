/*
 * Binds each UserSession in the given list to a card with a file name, a thumbnail and play and
 * download buttons. Download removes the item from WebviewActivity.videoItems, tells FileHelper
 * about the removal and starts an AddDownloadTask unless DownloadHelper already reports that URL
 * as downloading. Play opens VideoviewActivity with the video URL. The caller's list is held by
 * reference, so the rows reflect whatever that list holds when the adapter is notified.
 */
package lorbeza.instasaver.downloader.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import lorbeza.instasaver.downloader.R;
import lorbeza.instasaver.downloader.activities.VideoviewActivity;
import lorbeza.instasaver.downloader.activities.WebviewActivity;
import lorbeza.instasaver.downloader.entity.UserSession;
import lorbeza.instasaver.downloader.gallery.DownloadListFragment;
import lorbeza.instasaver.downloader.gallery.util.FileHelper;
import lorbeza.instasaver.downloader.helperclasses.DownloadHelper;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * List of detected videos. getVideoUrl() is used as the video URL or path and getThumbUrl() as the
 * thumbnail source.
 */
public class DetectedVideoAdapter extends RecyclerView.Adapter {
    private ArrayList<UserSession> videos;
    public DetectedVideoAdapter(ArrayList<UserSession> data) {
        this.videos = data;
    }
    // total number of cells
    @Override
    public int getItemCount() {
        return videos.size();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return inflateHolder(parent, viewType);
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateHolder creates every holder as a VideoViewHolder.
        bindVideo((VideoViewHolder) holder, position);
    }
    public void bindVideo(final VideoViewHolder holder, final int position) {
        final UserSession video=videos.get(position);
        // A null entry sets nothing, so a recycled holder keeps the text, image and listeners from
        // its earlier binding.
        if(video!=null) {
            // Only the last path segment of the video URL is shown, e.g. "a/b/clip.mp4" shows
            // "clip.mp4".
            holder.nameText.setText(new File((video.getVideoUrl())).getName());
            // Stored on the holder so the check below can test it.
            holder.thumbUrl=video.getThumbUrl();
            // The literal text "null" marks a missing thumbnail and selects the bundled
            // empty_video drawable.
            if (!holder.thumbUrl.equals("null")) {
                Glide.with(holder.context).load(video.getThumbUrl()).into(holder.thumbnailView);
            }else{
                Glide.with(holder.context).load(Integer.valueOf(R.drawable.empty_video)).into(holder.thumbnailView);
            }
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind time, so it
                    // follows moves made since binding.
                    WebviewActivity.videoItems.remove(holder.getAdapterPosition());
                    FileHelper.onVideoRemoved(holder.getAdapterPosition());
                    // start the download only if this url is not already being downloaded
                    if(!DownloadHelper.isDownloadingUrl(video.getVideoUrl()))
                        new DownloadListFragment.AddDownloadTask().execute(video.getVideoUrl(), video.getThumbUrl());
                }
            });
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The player receives the video URL under the "url" extra.
                    Intent intent = new Intent(v.getContext(), VideoviewActivity.class);
                    intent.putExtra("url", video.getVideoUrl());
                    v.getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * viewType is ignored; every row inflates raw_item_video_new.
     */
    public VideoViewHolder inflateHolder(ViewGroup parent, int viewType){
        View view= LayoutInflater.from(parent.getContext()).inflate(
                R.layout.raw_item_video_new, parent, false);
        return new VideoViewHolder(view);
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        Button playButton;
        Button downloadButton;
        ImageView thumbnailView;
        CardView cardView;
        Context context;

        String thumbUrl;
        public VideoViewHolder(View itemView) {
            super(itemView);
            // Kept so Glide loads in bindVideo are tied to this row view's context.
            context=itemView.getContext();

            nameText=(TextView)itemView.findViewById(R.id.tvName);
            playButton = (Button) itemView.findViewById(R.id.btnplay);
            downloadButton = (Button) itemView.findViewById(R.id.btnDownload);
            thumbnailView = (ImageView) itemView.findViewById(R.id.ivThumb);
            cardView=(CardView)itemView.findViewById(R.id.cardLayout);
        }
    }
}
