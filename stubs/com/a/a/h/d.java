// Stand-in for the image loader's request listener (shrunk name d): told when a load is ready or fails.
package com.a.a.h;

import android.graphics.drawable.Drawable;

import com.a.a.h.b.j;

public interface d<T, R extends Drawable> {

    /** The resource is ready; returning true means the listener has shown it itself. */
    boolean a(R resource, T model, j<R> target, boolean isFromMemoryCache, boolean isFirstResource);

    /** The load failed; returning true means the listener has handled the failure. */
    boolean a(Exception e, T model, j<R> target, boolean isFirstResource);
}
