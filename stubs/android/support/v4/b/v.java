// Stand-in for the support library's FragmentPagerAdapter (shrunk name v): each page is a fragment added to the pager through r; only the current page's fragment shows its menu.
package android.support.v4.b;

import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;

public abstract class v extends PagerAdapter {
    private final r fragmentManager;
    /** True: a page that leaves the pager keeps its fragment (detached); false: it is removed (x). */
    private final boolean keep;
    private final SparseArray<m> kept = new SparseArray<>();
    private m primary;

    public v(r fm) {
        this(fm, true);
    }

    v(r fm, boolean keep) {
        this.fragmentManager = fm;
        this.keep = keep;
    }

    public abstract m a(int position);

    @Override
    public Object instantiateItem(View container, int position) {
        FragmentTransaction transaction = fragmentManager.manager.beginTransaction();
        m fragment = kept.get(position);
        if (fragment != null) {
            transaction.attach(fragment.host);
        } else {
            fragment = a(position);
            if (keep)
                kept.put(position, fragment);
            transaction.add(container.getId(), fragment.host);
        }
        fragment.host.setMenuVisibility(false);
        transaction.commitNowAllowingStateLoss();
        return fragment;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        FragmentTransaction transaction = fragmentManager.manager.beginTransaction();
        m.Host host = ((m) object).host;
        (keep ? transaction.detach(host) : transaction.remove(host)).commitNowAllowingStateLoss();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((m) object).p() == view;
    }

    @Override
    public void setPrimaryItem(View container, int position, Object object) {
        if (primary != null && primary != object)
            primary.host.setMenuVisibility(false);
        primary = (m) object;
        primary.host.setMenuVisibility(true);
    }
}
