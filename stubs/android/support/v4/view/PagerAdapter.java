// Stand-in for the support library's PagerAdapter: the methods ViewPager calls to make, match and drop its pages.
package android.support.v4.view;

import android.os.Parcelable;
import android.view.View;

public abstract class PagerAdapter {

    public abstract int getCount();

    public abstract Object instantiateItem(View container, int position);

    public abstract void destroyItem(View container, int position, Object object);

    public abstract boolean isViewFromObject(View view, Object object);

    public Parcelable saveState() {
        return null;
    }

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /** Called by the pager with the object of its current page. */
    public void setPrimaryItem(View container, int position, Object object) {
    }
}
