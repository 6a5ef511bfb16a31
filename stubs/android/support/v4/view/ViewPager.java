// Stand-in for the support library's ViewPager: lays its pages side by side, shows the current one and changes page on setCurrentItem or a horizontal swipe.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewPager extends ViewGroup {

    /** Told when the pager's scroll state changes, when it scrolls and when a page is selected. */
    public interface OnPageChangeListener {
        void onPageScrollStateChanged(int state);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);
    }

    /** PageTransformer: position is the page's offset from the centre in page widths. */
    public interface PageTransformer {
        void transformPage(View page, float position);
    }

    private static final int SCROLL_STATE_IDLE = 0, SCROLL_STATE_DRAGGING = 1;

    /** The objects of the pages that exist: the current one and one on each side. */
    private final SparseArray<Object> items = new SparseArray<>();
    private final ArrayList<OnPageChangeListener> listeners = new ArrayList<>();
    private final int touchSlop, minFlingVelocity;
    private PagerAdapter adapter;
    private PageTransformer transformer;
    private int current, pageMargin;
    private boolean dragging;
    private float downX, downY;
    private int downScroll;
    private VelocityTracker velocityTracker;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        populate();
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, false);
    }

    /** The page is shown at once whether smoothScroll is asked or not. */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() == 0)
            return;
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != current;
        current = item;
        populate();
        scrollTo(current * pageStep(), 0);
        if (changed)
            for (OnPageChangeListener listener : listeners)
                listener.onPageSelected(item);
    }

    public int getCurrentItem() {
        return current;
    }

    public void setPageMargin(int margin) {
        pageMargin = margin;
        requestLayout();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        addOnPageChangeListener(listener);
    }

    /** A further listener, so tabs can follow the pager beside the app's own listener. */
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    /** Pages are drawn in the order they were added whatever reverseDrawingOrder asks. */
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        this.transformer = transformer;
        transformPages();
    }

    /** Makes the pages within one of the current one and drops the others. */
    private void populate() {
        if (adapter == null)
            return;
        int count = adapter.getCount();
        for (int i = items.size() - 1; i >= 0; i--) {
            int position = items.keyAt(i);
            if (position < current - 1 || position > current + 1 || position >= count) {
                adapter.destroyItem(this, position, items.valueAt(i));
                items.removeAt(i);
            }
        }
        for (int position = Math.max(0, current - 1); position <= Math.min(count - 1, current + 1); position++)
            if (items.indexOfKey(position) < 0)
                items.put(position, adapter.instantiateItem(this, position));
        if (items.indexOfKey(current) >= 0)
            adapter.setPrimaryItem(this, current, items.get(current));
    }

    private int positionOf(View child) {
        for (int i = 0; i < items.size(); i++)
            if (adapter.isViewFromObject(child, items.valueAt(i)))
                return items.keyAt(i);
        return -1;
    }

    private int clientWidth() {
        return Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
    }

    private int pageStep() {
        return clientWidth() + pageMargin;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = MeasureSpec.makeMeasureSpec(clientWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(
                Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).measure(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = positionOf(child);
            if (position < 0)
                continue;
            int left = getPaddingLeft() + position * pageStep();
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        if (!dragging)
            scrollTo(current * pageStep(), 0);
        transformPages();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int step = pageStep();
        if (step > 0) {
            int position = l / step, offsetPixels = l - position * step;
            for (OnPageChangeListener listener : listeners)
                listener.onPageScrolled(position, offsetPixels / (float) step, offsetPixels);
        }
        transformPages();
    }

    private void transformPages() {
        if (transformer == null || adapter == null || clientWidth() == 0)
            return;
        for (int i = 0; i < getChildCount(); i++) {
            int position = positionOf(getChildAt(i));
            if (position >= 0)
                transformer.transformPage(getChildAt(i), (position * pageStep() - getScrollX()) / (float) clientWidth());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        drag(ev);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        drag(ev);
        return adapter != null;
    }

    /** Follows a horizontal drag and, when it ends, goes to the page it was flung or pulled to. */
    private void drag(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0)
            return;
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScroll = getScrollX();
                dragging = false;
                velocityTracker.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    for (OnPageChangeListener listener : listeners)
                        listener.onPageScrollStateChanged(SCROLL_STATE_DRAGGING);
                }
                if (dragging) {
                    // The pages beside the current one are the only ones that exist.
                    int first = Math.max(0, current - 1), last = Math.min(adapter.getCount() - 1, current + 1);
                    scrollTo(Math.max(first * pageStep(), Math.min((int) (downScroll - dx), last * pageStep())), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging)
                    break;
                velocityTracker.addMovement(ev);
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                int target = Math.round(getScrollX() / (float) pageStep());
                if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL)
                    target = current;
                else if (Math.abs(velocity) > minFlingVelocity)
                    target = velocity < 0 ? current + 1 : current - 1;
                dragging = false;
                setCurrentItem(target, true);
                for (OnPageChangeListener listener : listeners)
                    listener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
                return;
        }
        velocityTracker.addMovement(ev);
    }
}
