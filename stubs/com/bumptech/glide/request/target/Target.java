// Stand-in for Glide's Target (here a class, not an interface): the ImageView a loaded drawable goes into.
package com.bumptech.glide.request.target;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class Target<R extends Drawable> {
    private final ImageView view;

    public Target(ImageView view) {
        this.view = view;
    }

    public void onResourceReady(R resource) {
        view.setImageDrawable(resource);
    }
}
