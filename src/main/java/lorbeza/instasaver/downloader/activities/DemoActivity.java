/*
 * Shows a toolbar screen with two tabs, "Auto Download" and "Batch Download", each page being a
 * PlaceholderFragment that reveals one of two panels of a shared layout. onCreate sets the layout,
 * recolours the title, enables the up arrow, builds the pager adapter and only then links the
 * TabLayout, which takes its tab titles from that adapter. The adapter stores titles in the
 * activity's tabTitles list. The options menu offers back navigation and a YouTube video, opened
 * in the YouTube app when one is installed and in a browser otherwise.
 */
package lorbeza.instasaver.downloader.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import lorbeza.instasaver.downloader.R;

import java.util.ArrayList;
import java.util.List;

public class DemoActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Filled by SectionsPagerAdapter.addFragment and read by getPageTitle, so the order of
     * additions is the tab order.
     */
    List<String> tabTitles = new ArrayList<>();


    /**
     * Registers two pages, so getCount reports 2 from the fragments list.
     */
    private void setupViewPager(ViewPager viewPager) {
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new PlaceholderFragment(), "Auto Download");
        adapter.addFragment(new PlaceholderFragment(), "Batch Download");

        viewPager.setAdapter(adapter);
    }

    public void openYoutubeVideo(String ytVideoId) {
        // The "vnd.youtube:" scheme is handled by the YouTube app when installed; the web URL
        // below is the fallback.
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + ytVideoId));
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + ytVideoId));

        // When nothing can handle the app URI, startActivity throws ActivityNotFoundException and
        // the web intent is started instead.
        try {
            startActivity(appIntent);
        } catch (ActivityNotFoundException ex) {
            startActivity(webIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_use);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // getSupportActionBar is available only after setSupportActionBar above; the current title
        // is wrapped so a span can recolour it.
        Spannable text = new SpannableString(getSupportActionBar().getTitle());
        // The span covers the whole title, and the inclusive flags make text inserted at either
        // end take the same colour.
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#252525")), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        getSupportActionBar().setTitle(text);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        viewPager = (ViewPager) findViewById(R.id.container);
        // Must run before setupWithViewPager below, which reads the tab titles from the adapter
        // already attached.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_how_to_use, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate, handled like the back button.
            case android.R.id.home:
                super.onBackPressed();
                break;
            case R.id.Watch:
                openYoutubeVideo("lXxptsTIvqQ");
                break;
        }

        // True is returned for every item, recognised or not, so no other handler gets the event.
        return true;
    }

    /**
     * An inner class rather than static, so addFragment can write the activity's tabTitles.
     */
    class SectionsPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a fresh fragment numbered position + 1, so position 0 shows section 1 (auto)
            // and position 1 shows section 2 (batch); the fragments given to addFragment only set
            // the page count.
            return PlaceholderFragment.newInstance(position + 1);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            tabTitles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * This method returns the title of the tab according to the position.
         */

        @Override
        public CharSequence getPageTitle(int position) {
            // The index lines up with addFragment order, e.g. position 1 gives "Batch Download".
            return tabTitles.get(position);
        }
    }

    /**
     * Static, with its section number kept in the arguments bundle, so the system can recreate it
     * through the no-argument constructor and keep the number.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_quick_use, container, false);
            // Relies on arguments set by newInstance; section 1 shows the auto panel, section 2
            // the batch panel, and any other number leaves both at their layout visibility.
            switch (getArguments().getInt("section_number")){
                case 1:
                    rootView.findViewById(R.id.LLAuto).setVisibility(View.VISIBLE);
                    break;
                case 2:
                    rootView.findViewById(R.id.LLBatch).setVisibility(View.VISIBLE);
                    break;
            }
            return rootView;
        }
    }
}
