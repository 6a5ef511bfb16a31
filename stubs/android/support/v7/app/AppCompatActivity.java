// Stand-in for the support library's AppCompatActivity, on the framework Activity with its ActionBar and FragmentManager.
package android.support.v7.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {
    private FragmentManager fragments;

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // A window action bar gets the activity's title at once, as the support library gives it.
        if (getActionBar() != null && getActionBar().getTitle() == null)
            getActionBar().setTitle(getTitle());
    }

    public ActionBar getSupportActionBar() {
        return new ActionBar(getActionBar());
    }

    public FragmentManager getSupportFragmentManager() {
        if (fragments == null)
            fragments = new FragmentManager(getFragmentManager());
        return fragments;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pager adapters build their fragments again on recreation, so the hosts are not restored.
        outState.remove("android:fragments");
    }
}
