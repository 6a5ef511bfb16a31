// Stand-in for the image loader's loaded bitmap drawable (shrunk name b_2), a framework BitmapDrawable.
package com.a.a.d.d.b;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class b_2 extends BitmapDrawable {

    public b_2(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }
}
