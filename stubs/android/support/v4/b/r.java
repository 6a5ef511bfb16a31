// Stand-in for the support library's FragmentManager (shrunk name r), over the activity's framework FragmentManager.
package android.support.v4.b;

import android.app.FragmentManager;

public class r {
    final FragmentManager manager;

    public r(FragmentManager manager) {
        this.manager = manager;
    }
}
