// Stand-in for the support library's LinearLayoutManager: makes RecyclerView show its rows in a framework ListView.
package android.support.v7.widget;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    @Override
    AbsListView makeList(Context context) {
        return new ListView(context);
    }

    public int findFirstVisibleItemPosition() {
        return list.getFirstVisiblePosition();
    }

    public int findLastVisibleItemPosition() {
        return list.getLastVisiblePosition();
    }
}
