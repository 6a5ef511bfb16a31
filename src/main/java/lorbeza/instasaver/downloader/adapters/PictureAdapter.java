/*
 * A RecyclerView adapter that shows ChoiceItem entries as square thumbnails, loaded through Glide
 * either from local files or from remote strings, and supports a multi-select mode with toggle
 * checkboxes. Selection is kept on each item's selected flag, while checkedCount and allChecked
 * are kept in step by startSelection, the checkbox handler in ImageViewHolder, clearSelection and
 * toggleSelectAll. Both click listeners must be set before any thumbnail is tapped, because the
 * handlers call them directly. getSelectedItems and getSelectedPaths read the flags back out for
 * the caller.
 */
package lorbeza.instasaver.downloader.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import lorbeza.instasaver.downloader.R;
import lorbeza.instasaver.downloader.entity.ChoiceItem;
import lorbeza.instasaver.downloader.helperclasses.DownloadHelper;

public class PictureAdapter extends RecyclerView.Adapter {

    private List<ChoiceItem> items;
    /**
     * Screen size is copied from DownloadHelper when the adapter is created; the constructor
     * replaces values below 1 with 720 by 1280.
     */
    int screenWidth = DownloadHelper.screenWidth;
    int screenHeight = DownloadHelper.screenHeight;
    /**
     * Shared by every thumbnail, checkbox and item view, so all cells have the same square size.
     */
    FrameLayout.LayoutParams thumbLayoutParams;
    public interface OnPictureClickListener {
        void onPictureClick(int position);
    }
    public interface OnPictureLongClickListener {
        void onPictureLongClick(int position);
    }
    boolean isLocal;
    int checkboxVisibility = View.GONE;
    Context context;
    OnPictureClickListener clickListener;
    OnPictureLongClickListener longClickListener;
    Random random;
    /**
     * itemCount is only refreshed when RecyclerView calls getItemCount; checkedCount counts items
     * whose selected flag is set.
     */
    int itemCount, checkedCount;
    boolean allChecked;
    // Background colors shown while a remote thumbnail is loading
    int[] placeholderColors = {-11266746, -7907259, -7921354, -7925197,
            -13495754, -9140842, -8895214, -13474408, -12496285, -15259591,
            -11443580, -15580538};

    public PictureAdapter(Context context, List<ChoiceItem> items,boolean isLocal) {
        this.items = items;
        this.context = context;
        screenWidth = screenWidth < 1 ? 720 : screenWidth;
        screenHeight = screenHeight < 1 ? 1280 : screenHeight;
        // Each side is a third of the screen width minus 5, so a 720 pixel width gives 240 - 5 =
        // 235 pixel squares.
        thumbLayoutParams = new FrameLayout.LayoutParams(screenWidth/3-5, screenWidth/3-5);
        thumbLayoutParams.gravity = Gravity.CENTER;
        this.isLocal = isLocal;
        random = new Random();
    }

    @Override
    public int getItemCount() {
        itemCount = items.size();
        return itemCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ImageViewHolder) holder,position);
    }

    public void bindItem(final ImageViewHolder holder, final int position){
        ChoiceItem item = items.get(position);
        final ImageView resultImageView = holder.thumbnail;
        // Local items are decoded from a file at thumbnail size with center crop and no progress
        // bar.
        if(isLocal)
            Glide.with(context)
                    .load(new File(item.path))
                    .override(thumbLayoutParams.width,thumbLayoutParams.width)
                    .centerCrop().error(R.drawable.empty_image)
                    .into(resultImageView);
        else {
            // Shown only for remote loads; both listener callbacks hide it again when Glide
            // finishes or fails.
            holder.progressBar.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(item.path)
                    .override(thumbLayoutParams.width,thumbLayoutParams.width)
                    .placeholder(new ColorDrawable(placeholderColors[random.nextInt(placeholderColors.length)]))
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            // Returning false lets Glide go on to set the image itself, or the
                            // error drawable in onException.
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .error(R.drawable.empty_image)
                    .into(resultImageView);
        }
        // The tag carries the position to the shared checkbox listener built in ImageViewHolder,
        // which reads it back on click.
        holder.checkBox.setTag(position);
        holder.checkBox.setVisibility(checkboxVisibility);
        holder.checkBox.setChecked(item.selected);
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is fixed at bind time, so rows must be rebound after removals for
                // clicks to report the right index.
                clickListener.onPictureClick(position);
            }
        });
        holder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                longClickListener.onPictureLongClick(position);
                // Returning true consumes the long press, so the normal click listener does not
                // also fire.
                return true;
            }
        });
    }

    public void setOnItemClickListener(OnPictureClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(OnPictureLongClickListener itemLongClickListener) {
        this.longClickListener = itemLongClickListener;
    }

    public void removeItems(ArrayList<ChoiceItem> removeList){
        items.removeAll(removeList);
        notifyDataSetChanged();
    }

    /**
     * A position of -1 only changes checkbox visibility; any other position is marked selected and
     * counted once, so calling it twice on row 3 leaves checkedCount at 1.
     */
    public void startSelection(int position, int visibility){
        this.checkboxVisibility = visibility;
        if(position != -1 && !items.get(position).selected) {
            items.get(position).selected = true;
            checkedCount++;
        }
        notifyDataSetChanged();
    }

    public ImageViewHolder inflateViewHolder(final ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_item_images, parent, false);
        return new ImageViewHolder(view);
    }

    /**
     * Items come back in list order, including ones selected through toggleSelectAll.
     */
    public ArrayList<ChoiceItem> getSelectedItems() {
        ArrayList<ChoiceItem> list = new ArrayList<>();
        for(ChoiceItem item : items){
            if(item.selected)
                list.add(item);
        }
        return list;
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        // Rebinding from the removed position onward refreshes the position tags and click
        // closures of the rows that moved up.
        notifyItemRangeChanged(position, items.size());
    }

    /**
     * Resets both the flags and the counters and hides the checkboxes, ending selection mode.
     */
    public void clearSelection() {
        for (ChoiceItem choiceItem :
                items) {
            choiceItem.selected = false;
        }
        checkedCount = 0;
        checkboxVisibility = View.GONE;
        allChecked = false;
        notifyDataSetChanged();
    }

    public void toggleSelectAll() {
        allChecked = allChecked ? false : true;
        for (ChoiceItem choiceItem :
                items) {
            choiceItem.selected = allChecked;
        }
        // Uses the cached itemCount, so it assumes getItemCount has run since the list last
        // changed.
        checkedCount = allChecked ? itemCount : 0;
        notifyDataSetChanged();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder{
        public ImageView thumbnail;
        ToggleButton checkBox;
        ProgressBar progressBar;

        public ImageViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView)itemView.findViewById(R.id.ivAlbumThumb);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbnail.setLayoutParams(thumbLayoutParams);
            checkBox = (ToggleButton) itemView.findViewById(R.id.checkBox1);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pbLoading);
            checkBox.setLayoutParams(thumbLayoutParams);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((FrameLayout) view.getParent()).startAnimation(AnimationUtils.loadAnimation(
                            context,
                            R.anim.scale_btn));
                    int position = (int) view.getTag();
                    // Flips the item's own flag rather than reading the ToggleButton state, so the
                    // model stays the source of truth for rebinds.
                    boolean selected = items.get(position).selected? false : true;
                    items.get(position).selected = selected;
                    if(selected)
                        checkedCount++;
                    else
                        checkedCount--;
                    // allChecked turns true only when every item is checked, e.g. 5 checked of 5;
                    // it stays false at 4 of 5.
                    allChecked = checkedCount != itemCount ? false : true;
                }
            });
            // Gives the whole cell the same square size as the thumbnail it holds.
            itemView.setLayoutParams(thumbLayoutParams);
        }
    }

    public ArrayList<String> getSelectedPaths(){
        ArrayList<String> paths = new ArrayList<>();
        for(ChoiceItem item : items){
            if (item.selected)
                if(item.document)
                    paths.add(DownloadHelper.getPathFromUri(context, Uri.parse(item.path)));
                else
                    paths.add(item.path);
        }
        return paths;
    }

}
