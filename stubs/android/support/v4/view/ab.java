// Stand-in for the support library's PagerAdapter (shrunk name ab): the methods ViewPager calls to make, match and drop its pages.
package android.support.v4.view;

import android.os.Parcelable;
import android.view.View;

public abstract class ab {

    public abstract int b();

    public abstract Object a(View container, int position);

    public abstract void a(View container, int position, Object object);

    public abstract boolean a(View view, Object object);

    public Parcelable a() {
        return null;
    }

    public CharSequence c(int position) {
        return null;
    }

    /** Called by the pager with the object of its current page. */
    protected void setPrimaryItem(Object object) {
    }
}
