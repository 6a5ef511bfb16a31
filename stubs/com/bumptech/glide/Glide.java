// Stand-in for Glide's entry point: hands out a RequestManager for an activity or a context.
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;

public class Glide {

    public static RequestManager with(Activity activity) {
        return new RequestManager(activity);
    }

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
