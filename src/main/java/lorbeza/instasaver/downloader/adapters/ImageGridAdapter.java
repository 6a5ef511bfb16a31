/*
 * Shows FolderEntry images as square cells a third of the screen wide, loaded with Glide, each
 * with a toggle for multi-select. Selection lives on the entries, and the counters selectedCount,
 * totalCount and allSelected track it, with totalCount refreshed on every getItemCount call.
 * Tapping a cell's toggle flips its entry and adjusts the counters without redrawing, while
 * updateSelection, toggleSelectAll and clearSelection change the entries and then redraw the grid.
 * Taps and long presses on an image are passed, with the bound position, to listeners that must be
 * set before cells are tapped.
 */
package lorbeza.instasaver.downloader.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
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
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import lorbeza.instasaver.downloader.R;
import lorbeza.instasaver.downloader.entity.FolderEntry;
import lorbeza.instasaver.downloader.helperclasses.DownloadHelper;

/**
 * Grid of FolderEntry thumbnails. When localFiles is true imagePath is read as a file path,
 * otherwise as a URL string. Selection lives in FolderEntry.selected on the caller's own list,
 * which is held without copying.
 */
public class ImageGridAdapter extends RecyclerView.Adapter {

    boolean localFiles;
    Context context;
    FrameLayout.LayoutParams thumbLayoutParams;
    private List<FolderEntry> items;
    ItemClickListener clickListener;
    ItemLongClickListener longClickListener;

    /**
     * Read from DownloadHelper when the adapter is created; values below 1 are replaced in the
     * constructor.
     */
    int screenWidth= DownloadHelper.screenWidth;
    int screenHeight= DownloadHelper.screenHeight;
    int checkboxVisibility=View.GONE;

    /**
     * Picks a placeholder colour on each bind.
     */
    Random random;
    // background colours shown while a remote image is loading
    int[] placeholderColors={0xff541546, 0xff875845, 0xff872136, 0xff871233, 0xff321236,
            0xff748596, 0xff784512, 0xff326598, 0xff415263, 0xff172839, 0xff516284, 0xff124286};

    public ImageGridAdapter(Context context, List<FolderEntry> data, boolean localFiles) {
        this.items = data;
        this.context = context;

        // For example, a stored width of 0 becomes 720 and a height of 0 becomes 1280.
        this.screenWidth=screenWidth<1?720:screenWidth;
        this.screenHeight=screenHeight<1?1280:screenHeight;
        // A width of 1080 gives 1080 / 3 - 5 = 355 px square; this one params object is shared by
        // each cell's image, toggle and root view, and the height is not used.
        this.thumbLayoutParams = new FrameLayout.LayoutParams(screenWidth / 3 - 5, screenWidth / 3 - 5);
        this.thumbLayoutParams.gravity=Gravity.CENTER;
        this.localFiles = localFiles;

        random = new Random();
    }

    // total number of cells
    @Override
    public int getItemCount() {
        // totalCount is current only after RecyclerView has asked for the count; toggleSelectAll
        // and the toggle handler rely on it.
        totalCount=items.size();
        return totalCount;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return inflateHolder(parent, viewType);
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindImage((ViewHolder) holder, position);
    }
    // binds the image and selection state to each cell
    public void bindImage(final ViewHolder holder, final int position){

        final FolderEntry entry=items.get(position);
        // A File load for local paths, a string load for URLs; both are forced to the square cell
        // size.
        if(localFiles){
            Glide.with(context).load(new File(entry.imagePath))
                    .override(thumbLayoutParams.width, thumbLayoutParams.width)
                    .centerCrop()
                    .error(R.drawable.empty_image)
                    .into(holder.thumbnail);
        }else {
            // The spinner appears only for remote loads and is hidden by the listener below on
            // success or failure.
            holder.progressBar.setVisibility(View.VISIBLE);
            Glide.with(context).load(entry.imagePath)
                    .override(thumbLayoutParams.width, thumbLayoutParams.width)
                    .placeholder(new ColorDrawable(placeholderColors[random.nextInt(placeholderColors.length)]))
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            // Returning false lets Glide go on to set the image, or the error
                            // drawable, itself.
                            return false;
                        }
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .error(R.drawable.empty_image)
                    .into(holder.thumbnail);
        }

        // Stores the bound position for ViewHolder.onClick, which finds the entry by this tag.
        holder.checkBox.setTag(position);
        // The adapter-wide visibility applies to every cell alike.
        holder.checkBox.setVisibility(checkboxVisibility);
        holder.checkBox.setChecked(entry.selected);

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time; clickListener must not be null.
                clickListener.onItemClick(position);
            }
        });
        holder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClickListener.onItemLongClick(position);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }
    public void setLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.longClickListener = itemLongClickListener;
    }
    /**
     * A position of -1 changes only the checkbox visibility. Any other position also marks that
     * entry selected, and counts it, before redrawing.
     */
    public void updateSelection(int position, int visibility){
        this.checkboxVisibility=visibility;
        // An entry that is already selected is not counted twice: updateSelection(3, View.VISIBLE)
        // on an unselected entry 3 raises selectedCount from 0 to 1, and a repeat call leaves it
        // at 1.
        if(position!=-1 && !items.get(position).selected) {
            items.get(position).selected=true;
            selectedCount++;
        }
        notifyDataSetChanged();
    }

    public ViewHolder inflateHolder(ViewGroup parent, int viewType){
        View view= LayoutInflater.from(parent.getContext()).inflate(
                R.layout.raw_item_images, parent, false);
        return new ViewHolder(view);
    }

    // callbacks for taps on a cell
    public interface ItemClickListener {
        public abstract void onItemClick(int position);
    }
    public interface ItemLongClickListener {
        public abstract void onItemLongClick(int position);
    }
    int selectedCount;
    int totalCount;
    boolean allSelected;

    /**
     * Flips allSelected, then sets every entry to match, so after selecting a few cells by hand
     * (allSelected false) a call selects every cell and sets the count to totalCount.
     */
    public void toggleSelectAll(){
        allSelected=!allSelected;
        for(FolderEntry entry:items)
            entry.selected=allSelected;
        selectedCount=allSelected?totalCount:0;
        notifyDataSetChanged();
    }
    public void clearSelection(){
        for(FolderEntry entry:items)
            entry.selected=false;
        allSelected=false;
        selectedCount=0;
        notifyDataSetChanged();
    }

    /**
     * Paths come out in list order; the list is empty when nothing is selected.
     */
    public ArrayList<String> getSelectedPaths(){
        ArrayList<String> paths=new ArrayList<>();
        for (FolderEntry entry: items) {
            if(entry.selected)
                paths.add(entry.imagePath);
        }
        return paths;
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView thumbnail;
        ToggleButton checkBox;
        ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.ivAlbumThumb);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The shared square params set this image's size.
            thumbnail.setLayoutParams(thumbLayoutParams);

            checkBox = (ToggleButton) itemView.findViewById(R.id.checkBox1);
            progressBar=(ProgressBar)itemView.findViewById(R.id.pbLoading);

            checkBox.setLayoutParams(thumbLayoutParams);
            checkBox.setOnClickListener(this);

            itemView.setLayoutParams(thumbLayoutParams);
        }

        @Override
        public void onClick(View view) {
            ((FrameLayout)view.getParent()).startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_btn));

            int pos=(Integer) view.getTag();
            // No redraw is requested; the ToggleButton already shows its new checked state.
            items.get(pos).selected=!items.get(pos).selected;
            if(items.get(pos).selected)
                selectedCount++;
            else
                selectedCount--;
            // With 12 items, reaching selectedCount 12 sets allSelected, so the next
            // toggleSelectAll deselects everything.
            allSelected=selectedCount==totalCount;
        }
    }
}
