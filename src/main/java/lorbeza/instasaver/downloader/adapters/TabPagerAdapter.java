package lorbeza.instasaver.downloader.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import lorbeza.instasaver.downloader.gallery.SavedPicturesFragment;
import lorbeza.instasaver.downloader.gallery.SavedVideosFragment;

/**
 * Pager with two fixed pages: saved pictures at 0 and saved videos at 1.
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter {
    CharSequence[] titles;
    int count;
    boolean disabled;

    public TabPagerAdapter(FragmentManager fm, CharSequence titles[], int numbOfTabs, boolean disabled) {
        super(fm);
        this.titles=titles;
        this.count=numbOfTabs;
        this.disabled=disabled;
    }
    @Override
    public Fragment getItem(int i) {
        // When disabled, every position returns null. Positions other than 0 and 1 also return
        // null.
        if(!disabled) {
            if (i == 0)
                return new SavedPicturesFragment();
            else if (i == 1)
                return new SavedVideosFragment();
        }
        return null;
    }
    @Override
    public int getCount() {
        // The page count comes from the constructor, not from titles. titles must hold at least
        // that many entries.
        return count;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
