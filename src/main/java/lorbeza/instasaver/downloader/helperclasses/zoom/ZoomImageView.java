/*
 * Drives the picture entirely through one Matrix and a zoom factor relative to the fitted size.
 * fitImage resets both whenever the drawable or the view size changes. Pinch and double tap go
 * through zoomBy, drags post a translation, and every change ends in applyMatrix, which pulls the
 * picture back against the view's edges. Touch events feed both detectors and are always consumed.
 */
package lorbeza.instasaver.downloader.helperclasses.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import lorbeza.instasaver.downloader.activities.StoryExpandActivity;
import lorbeza.instasaver.downloader.activities.ViewImageActivity;

/**
 * A viewer page: the picture fits the view, pinch or double tap zooms (up to 4x), a drag pans the
 * zoomed picture, and a single tap shows or hides the bars of the activity that holds it.
 */
public class ZoomImageView extends ImageView {
    /**
     * Limits as multiples of the fitted size: a double tap goes to 2.5 and a pinch stops at 4.
     */
    private static final float MAX_ZOOM = 4f, DOUBLE_TAP_ZOOM = 2.5f;
    private final Matrix matrix = new Matrix();
    // 1 is the picture fitted to the view.
    private float zoom = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ZoomImageView(Context context) {
        super(context);
        // With MATRIX the view draws through setImageMatrix, so fitting is done by fitImage and
        // not by a scale type.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The context is the viewer activity that built this page.
                if (getContext() instanceof ViewImageActivity)
                    ((ViewImageActivity) getContext()).toggleBars();
                else if (getContext() instanceof StoryExpandActivity)
                    ((StoryExpandActivity) getContext()).toggleControls();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles between the fit and 2.5x: from zoom 1 the factor is 2.5/1, and from any
                // zoom above 1, for example 3, it is 1/3, which leads back to the fit.
                zoomBy((zoom > 1f ? 1f : DOUBLE_TAP_ZOOM) / zoom, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are how far the finger moved since the last event; they
                // are negated so the picture follows the finger, and applyMatrix then clamps the
                // result.
                matrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Refits on each new drawable, so a new picture never inherits the previous zoom.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While zoomed (or pinching) the pager must not take the drag as a page swipe.
        getParent().requestDisallowInterceptTouchEvent(zoom > 1f || event.getPointerCount() > 1);
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        // Skipped until the view is laid out and the drawable has a size; onSizeChanged calls this
        // again once a width exists.
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0)
            return;
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        zoom = 1f;
        setImageMatrix(matrix);
    }

    private void zoomBy(float factor, float x, float y) {
        // Clamped to the range 1 to 4, and the matrix is scaled by the ratio actually reached: at
        // zoom 3.5 a pinch factor of 2 gives newZoom 4 and a post-scale of 4/3.5 around the focus.
        float newZoom = Math.max(1f, Math.min(zoom * factor, MAX_ZOOM));
        matrix.postScale(newZoom / zoom, newZoom / zoom, x, y);
        zoom = newZoom;
        applyMatrix();
    }

    /**
     * Keeps the picture centred where it is smaller than the view, and its edges at the view's
     * edges where it is larger.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null)
            return;
        // Maps the drawable's own bounds through the matrix to find where the picture sits on
        // screen now.
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(bounds);
        matrix.postTranslate(edgeShift(bounds.left, bounds.right, getWidth()),
                edgeShift(bounds.top, bounds.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private static float edgeShift(float start, float end, float size) {
        // The picture fits within the view, so the shift centres it: with size 100, start 10 and
        // end 70 the shift is (100-70-10)/2 = 10, which moves it to 20..80.
        if (end - start <= size)
            return (size - end - start) / 2f;
        // The picture is larger than the view: a gap at the start pulls it back to 0 (start 15
        // returns -15), and a gap at the end pushes it out to the edge (end 90 in 100 returns 10).
        if (start > 0)
            return -start;
        if (end < size)
            return size - end;
        return 0;
    }
}
