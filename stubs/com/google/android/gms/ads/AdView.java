// Stand-in for the Google Mobile Ads SDK's banner view (the real SDK is not served here): an empty view built from XML; nothing is loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Resume, pause and destroy do nothing here, unlike the SDK's view.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Load an ad: nothing is requested. */
    public void loadAd(AdRequest request) {
    }

    /** Resume. */
    public void resume() {
    }

    /** Pause. */
    public void pause() {
    }

    /** Destroy. */
    public void destroy() {
    }
}
