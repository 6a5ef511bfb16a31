// Stand-in for the support library's ActionBar (shrunk name a), over the activity's framework ActionBar.
package android.support.v7.a;

import android.app.ActionBar;

public class a {
    private final ActionBar bar;

    a(ActionBar bar) {
        this.bar = bar;
    }

    public void a(CharSequence title) {
        bar.setTitle(title);
    }

    public CharSequence a() {
        return bar.getTitle();
    }

    public void b(boolean homeAsUp) {
        bar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    public void a(int indicatorRes) {
        bar.setHomeAsUpIndicator(indicatorRes);
    }

    public void a(boolean showHome) {
        bar.setDisplayShowHomeEnabled(showHome);
    }
}
