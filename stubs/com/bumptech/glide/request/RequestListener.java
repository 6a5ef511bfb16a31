// Stand-in for Glide's RequestListener: told when a load is ready or fails.
package com.bumptech.glide.request;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.Target;

public interface RequestListener<T, R extends Drawable> {

    /** The resource is ready; returning true means the listener has shown it itself. */
    boolean onResourceReady(R resource, T model, Target<R> target, boolean isFromMemoryCache, boolean isFirstResource);

    /** The load failed; returning true means the listener has handled the failure. */
    boolean onException(Exception e, T model, Target<R> target, boolean isFirstResource);
}
