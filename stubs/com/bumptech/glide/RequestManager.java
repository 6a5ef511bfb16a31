// Stand-in for Glide's RequestManager: starts a request for a model.
package com.bumptech.glide;

import android.content.Context;

import java.io.File;

public class RequestManager {
    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    /** Loads a URL (http/https), a content:// or file:// URI, or a plain file path. */
    public DrawableTypeRequest<String> load(String model) {
        return new DrawableTypeRequest<>(context, model);
    }

    public DrawableTypeRequest<File> load(File model) {
        return new DrawableTypeRequest<>(context, model);
    }

    /** Loads a drawable resource. */
    public DrawableTypeRequest<Integer> load(Integer model) {
        return new DrawableTypeRequest<>(context, model);
    }
}
