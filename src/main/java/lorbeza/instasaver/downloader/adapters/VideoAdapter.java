/*
 * Shows videos as a grid of square thumbnails, each with a toggle, and tracks which ones are
 * selected for bulk actions. Selection lives in each ChoiceItem's selected flag, with
 * selectedCount and allSelected kept alongside. totalCount is refreshed only when getItemCount
 * runs, so counts are compared with the size seen then. selectItem and clearSelection also switch
 * actionVisibility, which shows or hides every toggle at the next bind. Both listeners must be set
 * before a thumbnail is tapped, since bindVideoHolder calls them without a null check.
 */
package lorbeza.instasaver.downloader.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ToggleButton;

import lorbeza.instasaver.downloader.R;
import lorbeza.instasaver.downloader.entity.ChoiceItem;
import lorbeza.instasaver.downloader.helperclasses.DownloadHelper;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter {
	boolean allSelected;
	int totalCount;
	int selectedCount;
	Context context;
    private List<ChoiceItem> videos;
    ItemClickListener clickListener;
    ItemLongClickListener longClickListener;
    int thumbSize = DownloadHelper.screenWidth;
    int screenHeight = DownloadHelper.screenHeight;
	int actionVisibility = ToggleButton.GONE;
    /**
     * One params object shared by every holder's thumbnail, toggle and item view, so all cells get
     * the same size.
     */
    FrameLayout.LayoutParams itemParams;

    public VideoAdapter(Context context, List<ChoiceItem> videos) {
        this.videos = videos;
		this.context = context;
        // A size below 1 means the screen size is not known yet, so 720 by 1280 is assumed. With
        // 720, each cell is 720/2-15 = 345 pixels square.
        thumbSize = thumbSize<1?720:thumbSize;
        screenHeight = screenHeight<1?1280:screenHeight;
        itemParams = new FrameLayout.LayoutParams(thumbSize/2-15,thumbSize/2-15);
        itemParams.setMargins(2,2,2,2);
        itemParams.gravity= Gravity.CENTER;
	}

    @Override
    public int getItemCount() {
		totalCount = this.videos.size();
        return totalCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createVideoHolder(parent, viewType);
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		VideoHolder videoHolder = (VideoHolder) viewHolder;
		bindVideoHolder(videoHolder, position);
    }


	public void bindVideoHolder(final VideoHolder holder, final int position) {
		ChoiceItem video = videos.get(position);
		Glide.with(context).load(video.path).centerCrop().
				override(itemParams.width, itemParams.width).
				error(R.drawable.empty_video).into(holder.thumbnail);
		// The tag carries the position to the toggle listener in VideoHolder, which reads it at
		// click time.
		holder.selectCheckBox.setTag(position);
		holder.selectCheckBox.setVisibility(actionVisibility);
		holder.selectCheckBox.setChecked(video.selected);
		holder.thumbnail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListener.onItemClick(position);
			}
		});
		holder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				longClickListener.onItemLongClick(position);
				return true;
			}
		});
	}

	public void setItemClickListener(ItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setLongClickListener(ItemLongClickListener longClickListener) {
		this.longClickListener = longClickListener;
	}

	public void removeVideos(ArrayList<ChoiceItem> videos) {
		this.videos.removeAll(videos);
		notifyDataSetChanged();
	}

	public void selectItem(int position, int visibility) {
		actionVisibility = visibility;
		// A position of -1 only changes toggle visibility, and an item that is already selected is
		// not counted twice.
		if (position!=-1 && !this.videos.get(position).selected) {
			this.videos.get(position).selected = true;
			selectedCount+=1;
		}
		notifyDataSetChanged();
	}

	public VideoHolder createVideoHolder(ViewGroup parent, int viewType) {
		// Inflate the custom layout
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.raw_video_item_main, parent, false);
		return new VideoHolder(v);
	}

	public ArrayList<ChoiceItem> getSelectedVideos() {
		ArrayList<ChoiceItem> selected = new ArrayList<>();

		for (ChoiceItem video:videos){
			if(video.selected){
				selected.add(video);
			}
		}
		return selected;
	}

	public void removeVideoAt(int position){
		videos.remove(position);
		notifyItemRemoved(position);
		// Later rows are rebound because their click listeners and toggle tags still hold the old
		// positions.
		notifyItemRangeChanged(position, videos.size());
	}

	public void clearSelection() {
		for (ChoiceItem video:videos){
			video.selected = false;
		}
		allSelected = false;
		actionVisibility = ToggleButton.GONE;
		selectedCount = 0;
		notifyDataSetChanged();
	}

	public void toggleSelectAll() {
		allSelected = allSelected?false:true;
		for (ChoiceItem video:videos){
			video.selected = allSelected;
		}
		// Uses totalCount from the last getItemCount call, not the list size at this moment.
		selectedCount = allSelected ? totalCount: 0;
		notifyDataSetChanged();
	}

	public ArrayList<String> getSelectedPaths() {
		ArrayList<String> selected = new ArrayList<>();
		for (ChoiceItem video:videos){
			if(video.selected){
				// A document URI path is resolved to a file path through DownloadHelper; a
				// plain path is taken as it is.
				selected.add(video.document ? DownloadHelper.getPathFromUri(context, Uri.parse(video.path)) : video.path);
			}
		}
		return selected;
	}

	// Caches the views within the item layout for fast access
	public class VideoHolder extends RecyclerView.ViewHolder {

		ImageView thumbnail;
		ToggleButton selectCheckBox;

		public VideoHolder(View itemView) {
			super(itemView);

			thumbnail = (ImageView) itemView.findViewById(R.id.ivImage);
			thumbnail.setLayoutParams(itemParams);
			selectCheckBox = (ToggleButton) itemView.findViewById(R.id.checkBox1);
			selectCheckBox.setLayoutParams(itemParams);
			selectCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((FrameLayout) v.getParent()).startAnimation(AnimationUtils.loadAnimation(VideoAdapter.this.context, R.anim.scale_btn));
					int pos = (int) v.getTag();
					boolean selected = videos.get(pos).selected;
					selected = !selected;
					videos.get(pos).selected = selected;
					if (selected) {
						selectedCount+=1;
					} else {
						selectedCount-=1;
					}
					// No notify call follows, because the ToggleButton already shows its new
					// state. allSelected becomes true once the count equals totalCount.
					allSelected = selectedCount != totalCount ? false : true;
				}
			});
			itemView.setLayoutParams(itemParams);
		}
	}
	public interface ItemClickListener {
		void onItemClick(int position);
	}
	public interface ItemLongClickListener {
		void onItemLongClick(int position);
	}
}
