/*
 * Tabbed screen with two pages, detected-video tasks and downloads, shown in a ViewPager whose
 * tabs follow the pager. onCreate builds the pager adapter through setupViewPager, then binds the
 * TabLayout, which reads the titles from that adapter. The adapter keeps its fragments in its own
 * list but puts titles in the activity's tabTitles, so the two lists grow together and share
 * indices.
 */
package lorbeza.instasaver.downloader.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;

import lorbeza.instasaver.downloader.R;
import lorbeza.instasaver.downloader.gallery.DetectedVideosFragment;
import lorbeza.instasaver.downloader.gallery.DownloadListFragment;

import java.util.ArrayList;
import java.util.List;

public class VideoListActivity extends AppCompatActivity {

	/**
	 * Static fields expose the context, pager and tabs to other classes. They are replaced on each
	 * onCreate, and the pager and tabs are let go at onDestroy, so they do not keep a closed screen.
	 */
	public static Context appContext;
	public static ViewPager viewPager;
	public static TabLayout tabLayout;
	List<String> tabTitles = new ArrayList<>();

	/**
	 * The order of addFragment calls sets the tab order: position 0 is TASKS, 1 is DOWNLOADS.
	 */
	private void setupViewPager(ViewPager viewPager) {

		SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager());
		adapter.addFragment(new DetectedVideosFragment(), "TASKS");
		adapter.addFragment(new DownloadListFragment(), "DOWNLOADS");

		viewPager.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_downloads);

		// The application context is stored, so this static field does not hold the activity
		// itself.
		appContext=getApplicationContext();

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		Spannable title = new SpannableString(getSupportActionBar().getTitle());
		title.setSpan(new ForegroundColorSpan(Color.parseColor("#252525")), 0, title.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		getSupportActionBar().setTitle(title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

		tabLayout = (TabLayout) findViewById(R.id.tabs);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// Set up the ViewPager with the sections adapter.
		setupViewPager(viewPager);
		// Must follow setupViewPager, because the tabs are built from the adapter's page count and
		// titles.
		tabLayout.setupWithViewPager(viewPager);
	}

	@Override
	protected void onDestroy() {
		viewPager = null;
		tabLayout = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Home is treated as back, and the item is still passed on to super.
		if (id == android.R.id.home) {
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

	class SectionsPagerAdapter extends FragmentPagerAdapter {

		private final List<Fragment> fragments = new ArrayList<>();

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		/**
		 * Adds to both lists in one step so getItem and getPageTitle agree; e.g. the second call
		 * puts DOWNLOADS at index 1 of each.
		 */
		public void addFragment(Fragment fragment, String title) {
			fragments.add(fragment);
			tabTitles.add(title);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles.get(position);
		}

	}
}
