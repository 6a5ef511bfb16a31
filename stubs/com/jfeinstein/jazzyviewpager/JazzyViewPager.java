// Stand-in for JazzyViewPager: a ViewPager that turns its pages with a transition effect.
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

public class JazzyViewPager extends ViewPager {

    /** The transition effects. */
    public enum TransitionEffect {
        /** The pages sit on the outside of a turning cube. */
        CubeOut {
            @Override
            void turn(View page, float position) {
                page.setPivotX(position < 0 ? page.getWidth() : 0);
                page.setPivotY(page.getHeight() * 0.5f);
                page.setRotationY(90f * position);
            }
        };

        /**
         * Only CubeOut is defined here, while the library offers many effects.
         */
        abstract void turn(View page, float position);
    }

    private final HashMap<Integer, Object> objects = new HashMap<>();

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(final TransitionEffect effect) {
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                effect.turn(page, position);
            }
        });
    }

    /** Remembers the adapter's object for a page. */
    public void setObjectForPosition(Object object, int position) {
        objects.put(position, object);
    }

    /** The child that shows the page at this position, or null. */
    public View findViewFromObject(int position) {
        Object object = objects.get(position);
        if (object != null)
            for (int i = 0; i < getChildCount(); i++)
                if (getAdapter().isViewFromObject(getChildAt(i), object))
                    return getChildAt(i);
        return null;
    }
}
