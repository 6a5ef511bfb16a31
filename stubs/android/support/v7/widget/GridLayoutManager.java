// Stand-in for the support library's GridLayoutManager: makes RecyclerView show its rows in a framework GridView of spanCount columns.
package android.support.v7.widget;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.GridView;

public class GridLayoutManager extends LinearLayoutManager {

    private final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        this.spanCount = spanCount;
    }

    @Override
    AbsListView makeList(Context context) {
        GridView grid = new GridView(context);
        grid.setNumColumns(spanCount);
        return grid;
    }
}
