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
import lorbeza.instasaver.downloader.entity.DetectedVideo;
import lorbeza.instasaver.downloader.gallery.DownloadListFragment;
import lorbeza.instasaver.downloader.gallery.util.FileHelper;
import lorbeza.instasaver.downloader.helperclasses.DownloadHelper;

import com.a.a.e_2;

import java.io.File;
import java.util.ArrayList;

/**
 * List of detected videos. getVideoUrl() is used as the video URL or path and getThumbUrl() as the
 * thumbnail source.
 */
public class DetectedVideoAdapter extends RecyclerView.a_2 {
    private ArrayList<DetectedVideo> videos;
    public DetectedVideoAdapter(ArrayList<DetectedVideo> data) {
        this.videos = data;
    }
    // total number of cells
    @Override
    public int a() {
        return videos.size();
    }
    @Override
    public RecyclerView.w a(final ViewGroup parent, final int position) {
        return createViewHolder(parent, position);
    }
    @Override
    public void a(final RecyclerView.w holder, int position) {
        bindVideo((VideoViewHolder) holder, position);
    }
    public void bindVideo(final VideoViewHolder holder, final int position) {
        final DetectedVideo video=videos.get(position);
        // Null entries are skipped.
        if(video!=null) {
            // Only the last path segment of the video URL is shown, e.g. "a/b/clip.mp4" shows
            // "clip.mp4".
            holder.nameText.setText(new File((video.getVideoUrl())).getName());
            holder.thumbUrl=video.getThumbUrl();
            // The literal string "null" marks a missing thumbnail, and the empty_video drawable is
            // shown instead.
            if (!holder.thumbUrl.equals("null")) {
                e_2.b(holder.context).a(video.getThumbUrl()).a(holder.thumbnailView);
            }else{
                e_2.b(holder.context).a(Integer.valueOf(R.drawable.empty_video)).a(holder.thumbnailView);
            }
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is removed and FileHelper is notified before the duplicate check,
                    // so the entry is dropped even when its URL is already downloading.
                    WebviewActivity.videoItems.remove(holder.e());
                    FileHelper.onVideoRemoved(holder.e());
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

    public VideoViewHolder createViewHolder(ViewGroup parent, int viewType){
        View view= LayoutInflater.from(parent.getContext()).inflate(
                R.layout.raw_item_video_new, parent, false);
        return new VideoViewHolder(view);
    }

    public class VideoViewHolder extends RecyclerView.w {
        TextView nameText;
        Button playButton;
        Button downloadButton;
        ImageView thumbnailView;
        CardView cardView;
        Context context;

        String thumbUrl;
        public VideoViewHolder(View itemView) {
            super(itemView);
            // The item view's context is kept for the image loads in bindVideo.
            context=itemView.getContext();

            nameText=(TextView)a.findViewById(R.id.tvName);
            playButton = (Button) a.findViewById(R.id.btnplay);
            downloadButton = (Button) a.findViewById(R.id.btnDownload);
            thumbnailView = (ImageView) a.findViewById(R.id.ivThumb);
            cardView=(CardView)a.findViewById(R.id.cardLayout);
        }
    }
}
