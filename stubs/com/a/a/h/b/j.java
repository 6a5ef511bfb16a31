// Stand-in for the image loader's target (shrunk name j): the ImageView a loaded drawable goes into.
package com.a.a.h.b;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class j<R extends Drawable> {
    private final ImageView view;

    public j(ImageView view) {
        this.view = view;
    }

    public void a(R resource) {
        view.setImageDrawable(resource);
    }
}
