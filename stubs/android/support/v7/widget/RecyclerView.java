// Stand-in for the support library's RecyclerView: a FrameLayout hosting the framework ListView or GridView that its layout manager names, fed rows through a BaseAdapter bridge.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class RecyclerView extends FrameLayout {

    private LayoutManager layoutManager;
    private Adapter adapter;
    private final ArrayList<ItemDecoration> decorations = new ArrayList<>();
    private OnTouchListener touchListener;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Only a size hint: the framework list measures its rows itself. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    /** Rows change at once, without animation. */
    public void setItemAnimator(ItemAnimator animator) {
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        layoutManager.list = layoutManager.makeList(getContext());
        removeAllViews();
        addView(layoutManager.list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (adapter != null)
            layoutManager.list.setAdapter(adapter.bridge);
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        if (layoutManager != null)
            layoutManager.list.setAdapter(adapter.bridge);
    }

    /** The offsets of every decoration are added up as the padding of each row. */
    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
    }

    /** Each layout pass lays out the adapter's count as it is then, the framework list told first where it changed. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adapter != null && adapter.count >= 0 && adapter.count != adapter.getItemCount())
            adapter.notifyDataSetChanged();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** The holder of the row shown for that position, or null. */
    public ViewHolder findViewHolderForAdapterPosition(int position) {
        if (layoutManager == null)
            return null;
        AbsListView list = layoutManager.list;
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewHolder holder = (ViewHolder) list.getChildAt(i).getTag();
            if (holder != null && holder.position == position)
                return holder;
        }
        return null;
    }

    /** The touch listener (ItemTouchHelper's) sees the rows' touches first and takes them over by returning true. */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return touchListener != null && touchListener.onTouch(this, event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchListener != null && touchListener.onTouch(this, event) || super.onTouchEvent(event);
    }

    /** Makes (onCreateViewHolder) and fills (onBindViewHolder) the rows of getItemCount items. */
    public static abstract class Adapter<VH extends ViewHolder> {
        // The item count the list lays out, taken again at each notify and at each layout pass of the
        // RecyclerView, as RecyclerView takes it: a list changed on another thread between two of
        // them does not upset the framework list, which checks the count it was last told.
        private int count = -1;

        private final BaseAdapter bridge = new BaseAdapter() {
            @Override
            public int getCount() {
                if (count < 0)
                    count = Adapter.this.getItemCount();
                return count;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            @SuppressWarnings("unchecked")
            public View getView(int position, View convertView, ViewGroup parent) {
                RecyclerView recyclerView = (RecyclerView) parent.getParent();
                int viewType = Adapter.this.getItemViewType(position);
                VH holder = convertView == null ? null : (VH) convertView.getTag();
                FrameLayout row = (FrameLayout) convertView;
                if (holder == null || holder.viewType != viewType) {
                    holder = Adapter.this.onCreateViewHolder(recyclerView, viewType);
                    holder.viewType = viewType;
                    row = new FrameLayout(recyclerView.getContext());
                    row.addView(holder.itemView);
                    row.setTag(holder);
                }
                holder.position = position;
                int left = 0, top = 0, right = 0, bottom = 0;
                for (ItemDecoration decoration : recyclerView.decorations) {
                    Rect offsets = new Rect();
                    decoration.getItemOffsets(offsets, holder.itemView, recyclerView, new State());
                    left += offsets.left;
                    top += offsets.top;
                    right += offsets.right;
                    bottom += offsets.bottom;
                }
                row.setPadding(left, top, right, bottom);
                Adapter.this.onBindViewHolder(holder, position);
                return row;
            }
        };

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public int getItemViewType(int position) {
            return 0;
        }

        /** The list lays out and binds its shown rows again. */
        public void notifyDataSetChanged() {
            count = getItemCount();
            bridge.notifyDataSetChanged();
        }

        public void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }

        public void notifyItemRangeChanged(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }
    }

    /** A row's view; getAdapterPosition is the position it was last bound to. */
    public static abstract class ViewHolder {
        public final View itemView;
        int position = -1;
        int viewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public int getAdapterPosition() {
            return position;
        }
    }

    /** Adds offsets around the rows. */
    public static abstract class ItemDecoration {
        public abstract void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state);
    }

    /** State, handed to the decorations. */
    public static class State {
    }

    /** Only a type here: the rows are not animated. */
    public static abstract class ItemAnimator {
    }

    /** Holds the framework list that shows the rows, made by the subclass. */
    public static abstract class LayoutManager {
        AbsListView list;

        abstract AbsListView makeList(Context context);
    }
}
