// Stand-in for Glide's DrawableTypeRequest: the request chain as RequestManager.load starts it.
package com.bumptech.glide;

import android.content.Context;

public class DrawableTypeRequest<ModelType> extends DrawableRequestBuilder<ModelType> {

    DrawableTypeRequest(Context context, ModelType model) {
        super(context, model);
    }
}
