// Stand-in for the ad SDK's banner view: an empty view built from XML; nothing is loaded or shown.
package com.pelmeno.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Load an ad: nothing is requested. */
    public void a(c_2 request) {
    }

    /** Resume. */
    public void a() {
    }

    /** Pause. */
    public void b() {
    }

    /** Destroy. */
    public void c() {
    }
}
