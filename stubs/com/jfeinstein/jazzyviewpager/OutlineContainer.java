// Stand-in for JazzyViewPager's page container, OutlineContainer: a FrameLayout holding one page.
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * No outline is drawn here, unlike the library's container.
 */
public class OutlineContainer extends FrameLayout {

    public OutlineContainer(Context context) {
        super(context);
    }
}
