// Stand-in for the support library's AppCompatActivity (shrunk name d), on the framework Activity with its ActionBar and FragmentManager.
package android.support.v7.a;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.b.r;
import android.support.v7.widget.Toolbar;

public class d extends Activity {
    private r fragments;

    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // A window action bar gets the activity's title at once, as the support library gives it.
        if (getActionBar() != null && getActionBar().getTitle() == null)
            getActionBar().setTitle(getTitle());
    }

    public a f() {
        return new a(getActionBar());
    }

    public r e() {
        if (fragments == null)
            fragments = new r(getFragmentManager());
        return fragments;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pager adapters build their fragments again on recreation, so the hosts are not restored.
        outState.remove("android:fragments");
    }
}
