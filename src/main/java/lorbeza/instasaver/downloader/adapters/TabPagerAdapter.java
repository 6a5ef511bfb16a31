/*
 * Supplies pages and titles from values fixed at construction, so titles needs at least count
 * entries. Position 0 yields the saved pictures page and position 1 the saved videos page, but
 * only while disabled is false. The state adapter can destroy pages and call getItem again, so
 * each call builds a new fragment.
 */
package lorbeza.instasaver.downloader.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import lorbeza.instasaver.downloader.gallery.SavedPicturesFragment;
import lorbeza.instasaver.downloader.gallery.SavedVideosFragment;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    CharSequence[] titles;
    int count;
    boolean disabled;

    public TabPagerAdapter(FragmentManager fm, CharSequence titles[], int tabCount, boolean disabled) {
        super(fm);
        this.titles=titles;
        this.count=tabCount;
        this.disabled=disabled;
    }
    @Override
    public Fragment getItem(int position) {
        if(!disabled) {
            if (position == 0)
                return new SavedPicturesFragment();
            else if (position == 1)
                return new SavedVideosFragment();
        }
        return null;
    }
    @Override
    public int getCount() {
        return count;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
