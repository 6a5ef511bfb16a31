// Stand-in for the support library's LinearLayoutManager: makes RecyclerView show its rows in a framework ListView.
package android.support.v7.widget;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

public class LinearLayoutManager {

    AbsListView list;

    public LinearLayoutManager(Context context) {
    }

    AbsListView makeList(Context context) {
        return new ListView(context);
    }

    /** findFirstVisibleItemPosition */
    public int m() {
        return list.getFirstVisiblePosition();
    }

    /** findLastVisibleItemPosition */
    public int n() {
        return list.getLastVisiblePosition();
    }
}
