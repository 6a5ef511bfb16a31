/*
 * Adds half the spacing on the left and right and the full spacing above and below each item;
 * spacing 10 gives 5 + 5 = 10 between neighbours and 10 + 10 = 20 between rows.
 */
package lorbeza.instasaver.downloader.adapters;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration{

    private int spacing;

    public GridSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state){
        outRect.left = spacing / 2;
        outRect.right = spacing / 2;
        outRect.bottom = spacing;
        outRect.top = spacing;
    }
}
