// Stand-in for the support library's FragmentPagerAdapter: each page is a fragment added to the pager through the FragmentManager; only the current page's fragment shows its menu.
package android.support.v4.app;

import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;

public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    /** True: a page that leaves the pager keeps its fragment (detached); false: it is removed (FragmentStatePagerAdapter). */
    private final boolean keep;
    private final SparseArray<Fragment> kept = new SparseArray<>();
    private Fragment primary;

    public FragmentPagerAdapter(FragmentManager fm) {
        this(fm, true);
    }

    FragmentPagerAdapter(FragmentManager fm, boolean keep) {
        this.fragmentManager = fm;
        this.keep = keep;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(View container, int position) {
        FragmentTransaction transaction = fragmentManager.manager.beginTransaction();
        Fragment fragment = kept.get(position);
        if (fragment != null) {
            transaction.attach(fragment.host);
        } else {
            fragment = getItem(position);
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
        Fragment.Host host = ((Fragment) object).host;
        (keep ? transaction.detach(host) : transaction.remove(host)).commitNowAllowingStateLoss();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void setPrimaryItem(View container, int position, Object object) {
        if (primary != null && primary != object)
            primary.host.setMenuVisibility(false);
        primary = (Fragment) object;
        primary.host.setMenuVisibility(true);
    }
}
