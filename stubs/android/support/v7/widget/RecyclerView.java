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

    private LinearLayoutManager layoutManager;
    private a_2 adapter;
    private final ArrayList<g> decorations = new ArrayList<>();
    private OnTouchListener touchListener;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Only a size hint: the framework list measures its rows itself. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    /** Rows change at once, without animation. */
    public void setItemAnimator(ak animator) {
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        layoutManager.list = layoutManager.makeList(getContext());
        removeAllViews();
        addView(layoutManager.list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (adapter != null)
            layoutManager.list.setAdapter(adapter.bridge);
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setAdapter(a_2 adapter) {
        this.adapter = adapter;
        if (layoutManager != null)
            layoutManager.list.setAdapter(adapter.bridge);
    }

    /** addItemDecoration: the offsets of every decoration are added up as the padding of each row. */
    public void a(g decoration) {
        decorations.add(decoration);
    }

    /** Each layout pass lays out the adapter's count as it is then, the framework list told first where it changed. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adapter != null && adapter.count >= 0 && adapter.count != adapter.a())
            adapter.c();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** findViewHolderForAdapterPosition: the holder of the row shown for that position, or null. */
    public w c(int position) {
        if (layoutManager == null)
            return null;
        AbsListView list = layoutManager.list;
        for (int i = 0; i < list.getChildCount(); i++) {
            w holder = (w) list.getChildAt(i).getTag();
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

    /** Adapter under its shrunk name: a() count, a(ViewGroup,int) create, a(w,int) bind. */
    public static abstract class a_2 {
        // The item count the list lays out, taken again at each notify and at each layout pass of the
        // RecyclerView, as RecyclerView takes it: a list changed on another thread between two of
        // them does not upset the framework list, which checks the count it was last told.
        private int count = -1;

        private final BaseAdapter bridge = new BaseAdapter() {
            @Override
            public int getCount() {
                if (count < 0)
                    count = a_2.this.a();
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
            public View getView(int position, View convertView, ViewGroup parent) {
                RecyclerView recyclerView = (RecyclerView) parent.getParent();
                int viewType = a_2.this.getItemViewType(position);
                w holder = convertView == null ? null : (w) convertView.getTag();
                FrameLayout row = (FrameLayout) convertView;
                if (holder == null || holder.viewType != viewType) {
                    holder = a_2.this.a(recyclerView, viewType);
                    holder.viewType = viewType;
                    row = new FrameLayout(recyclerView.getContext());
                    row.addView(holder.a);
                    row.setTag(holder);
                }
                holder.position = position;
                int left = 0, top = 0, right = 0, bottom = 0;
                for (g decoration : recyclerView.decorations) {
                    Rect offsets = new Rect();
                    decoration.a(offsets, holder.a, recyclerView, new t());
                    left += offsets.left;
                    top += offsets.top;
                    right += offsets.right;
                    bottom += offsets.bottom;
                }
                row.setPadding(left, top, right, bottom);
                a_2.this.a(holder, position);
                return row;
            }
        };

        public abstract int a();

        public abstract w a(ViewGroup parent, int viewType);

        public abstract void a(w holder, int position);

        public int getItemViewType(int position) {
            return 0;
        }

        /** notifyDataSetChanged: the list lays out and binds its shown rows again. */
        public void c() {
            count = a();
            bridge.notifyDataSetChanged();
        }

        /** notifyItemRemoved */
        public void c(int position) {
            c();
        }

        /** notifyItemRangeChanged */
        public void a(int positionStart, int itemCount) {
            c();
        }
    }

    /** Adapter under its real name, on top of the shrunk one. */
    public static abstract class Adapter<VH extends ViewHolder> extends a_2 {

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        @Override
        public int a() {
            return getItemCount();
        }

        @Override
        public w a(ViewGroup parent, int viewType) {
            return onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void a(w holder, int position) {
            onBindViewHolder((VH) holder, position);
        }

        public void notifyDataSetChanged() {
            c();
        }
    }

    /** ViewHolder under its shrunk name: a = itemView, e() = adapter position. */
    public static abstract class w {
        public final View a;
        int position = -1;
        int viewType;

        public w(View itemView) {
            a = itemView;
        }

        public int e() {
            return position;
        }
    }

    /** ViewHolder under its real name. */
    public static abstract class ViewHolder extends w {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** ItemDecoration: a(...) is getItemOffsets. */
    public static abstract class g {
        public abstract void a(Rect outRect, View view, RecyclerView parent, t state);
    }

    /** State, handed to the decorations. */
    public static class t {
    }
}
