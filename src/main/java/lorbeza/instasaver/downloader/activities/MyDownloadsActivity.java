/*
 * Sets up the toolbar with a recoloured title and a back arrow, and wires a two-page
 * TabPagerAdapter to the tab strip. The static instance gives the hosted pages an activity to
 * build dialogs on. Both viewer-opening hooks lead to the same single MyApplication call.
 */
package lorbeza.instasaver.downloader.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;

import lorbeza.instasaver.downloader.R;
import lorbeza.instasaver.downloader.adapters.TabPagerAdapter;

/**
 * "My Downloads": the saved pictures (page 0) and saved videos (page 1) in a ViewPager linked to
 * the tab strip. The fragments add their own menus to the toolbar.
 */
public class MyDownloadsActivity extends AppCompatActivity {

    /**
     * The fragments build their dialogs on this activity. It is replaced on each onCreate.
     */
    public static MyDownloadsActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_downloads);
        instance = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // This needs setSupportActionBar first, which makes getSupportActionBar return the
        // toolbar's bar and its title; the span colours the whole title, from 0 to its length.
        Spannable text = new SpannableString(getSupportActionBar().getTitle());
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#252525")), 0, text.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        getSupportActionBar().setTitle(text);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // PICTURES and VIDEOS are the titles of pages 0 and 1.
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), new CharSequence[]{"PICTURES", "VIDEOS"}, 2, false));
        // After the adapter is set, so the tabs take their titles from it.
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    /**
     * Called by the saved-pictures grid when it opens the picture viewer.
     */
    public void onViewerOpened() {
        MyApplication.getInstance().showInterstitialAd();
    }

    /**
     * Called by the saved-videos grid when it opens the video player; same as a picture viewer.
     */
    public void onVideoOpened() {
        onViewerOpened();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow arrives as android.R.id.home once setDisplayHomeAsUpEnabled is
        // on, and it acts like the system back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // super passes the other items on to the fragments' menus.
        return super.onOptionsItemSelected(item);
    }
}
