// Stand-in for the design library's Snackbar: a short message in a bar at the bottom of the activity's content view.
package android.support.design.widget;

import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Snackbar {
    public static final int LENGTH_LONG = 0;
    private static final int LONG_MILLIS = 2750;

    private final View view;
    private final CharSequence text;

    private Snackbar(View view, CharSequence text) {
        this.view = view;
        this.text = text;
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        return new Snackbar(view, text);
    }

    /** The bar goes into the content view (or the outermost FrameLayout above the view). */
    public void show() {
        FrameLayout parent = null;
        for (ViewParent p = view.getParent(); p instanceof View; p = p.getParent()) {
            if (p instanceof FrameLayout)
                parent = (FrameLayout) p;
            if (((View) p).getId() == android.R.id.content)
                break;
        }
        if (parent == null) {
            Toast.makeText(view.getContext(), text, Toast.LENGTH_LONG).show();
            return;
        }
        final FrameLayout container = parent;
        final TextView bar = new TextView(view.getContext());
        bar.setText(text);
        bar.setTextColor(0xFFFFFFFF);
        bar.setBackgroundColor(0xFF323232);
        int padding = (int) (16 * view.getResources().getDisplayMetrics().density);
        bar.setPadding(padding, padding, padding, padding);
        container.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bar.postDelayed(new Runnable() {
            @Override
            public void run() {
                container.removeView(bar);
            }
        }, LONG_MILLIS);
    }
}
