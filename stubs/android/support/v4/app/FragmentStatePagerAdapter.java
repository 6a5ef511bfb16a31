// Stand-in for the support library's FragmentStatePagerAdapter: a FragmentPagerAdapter whose pages are removed, not kept, when they leave the pager.
package android.support.v4.app;

public abstract class FragmentStatePagerAdapter extends FragmentPagerAdapter {

    public FragmentStatePagerAdapter(FragmentManager fm) {
        super(fm, false);
    }
}
