/*
 * A WebView subclass with only the two-argument constructor, the one layout inflation calls; it
 * adds no behaviour of its own.
 */
package lorbeza.instasaver.downloader.helperclasses.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The browser's WebView, built from the activity_webview layout.
 */
public class ScrollableWebView extends WebView {

    public ScrollableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
