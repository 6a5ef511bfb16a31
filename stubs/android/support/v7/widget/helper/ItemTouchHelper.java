// Stand-in for the support library's ItemTouchHelper: swipes a RecyclerView's row left or right by touch.
package android.support.v7.widget.helper;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

public class ItemTouchHelper {

    public static final int LEFT = 4;
    public static final int RIGHT = 8;

    private final Callback callback;

    public ItemTouchHelper(Callback callback) {
        this.callback = callback;
    }

    /**
     * A horizontal drag past the touch slop takes the row under the finger
     * along; on release it is swiped when it went half the list's width, or was flung that way.
     */
    public void attachToRecyclerView(final RecyclerView recyclerView) {
        final ViewConfiguration configuration = ViewConfiguration.get(recyclerView.getContext());
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            float downX, downY;
            RecyclerView.ViewHolder swiped;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float dx = event.getX() - downX;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        swiped = null;
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        if (swiped == null) {
                            if (Math.abs(dx) <= configuration.getScaledTouchSlop()
                                    || Math.abs(dx) <= Math.abs(event.getY() - downY)
                                    || (callback.swipeDirs & (dx < 0 ? LEFT : RIGHT)) == 0)
                                return false;
                            AbsListView list = (AbsListView) recyclerView.getChildAt(0);
                            int position = list.pointToPosition((int) downX - list.getLeft(), (int) downY - list.getTop());
                            swiped = position == AbsListView.INVALID_POSITION ? null : recyclerView.findViewHolderForAdapterPosition(position);
                            if (swiped == null)
                                return false;
                        }
                        swiped.itemView.setTranslationX(dx);
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (swiped == null)
                            return false;
                        RecyclerView.ViewHolder holder = swiped;
                        swiped = null;
                        holder.itemView.setTranslationX(0);
                        long duration = Math.max(1, event.getEventTime() - event.getDownTime());
                        int direction = dx < 0 ? LEFT : RIGHT;
                        if (event.getActionMasked() == MotionEvent.ACTION_UP && (callback.swipeDirs & direction) != 0
                                && (Math.abs(dx) >= recyclerView.getWidth() / 2f
                                || Math.abs(dx) * 1000 / duration >= configuration.getScaledMinimumFlingVelocity()))
                            callback.onSwiped(holder, direction);
                        return true;
                }
                return false;
            }
        });
    }

    /** Rows are only swiped, never dragged: onMove is not called. */
    public static abstract class Callback {
        int swipeDirs;

        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);

        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);
    }

    /** A Callback for the given directions. */
    public static abstract class SimpleCallback extends Callback {
        public SimpleCallback(int dragDirs, int swipeDirs) {
            this.swipeDirs = swipeDirs;
        }
    }
}
