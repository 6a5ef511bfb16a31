// Stand-in for the support library's PagerAdapter under its real name: its real-named methods are what the pager calls through ab.
package android.support.v4.view;

import android.os.Parcelable;
import android.view.View;

public abstract class PagerAdapter extends ab {

    public abstract int getCount();

    public abstract Object instantiateItem(View container, int position);

    public abstract void destroyItem(View container, int position, Object object);

    public abstract boolean isViewFromObject(View view, Object object);

    public Parcelable saveState() {
        return null;
    }

    @Override
    public int b() {
        return getCount();
    }

    @Override
    public Object a(View container, int position) {
        return instantiateItem(container, position);
    }

    @Override
    public void a(View container, int position, Object object) {
        destroyItem(container, position, object);
    }

    @Override
    public boolean a(View view, Object object) {
        return isViewFromObject(view, object);
    }

    @Override
    public Parcelable a() {
        return saveState();
    }
}
