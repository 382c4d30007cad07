/*
 * Adds spacing between the items of a staggered-grid RecyclerView. Every item gets an 8dp gap
 * below it. The item in span 0 gets a 4dp gap on its right, and items in every other span get 4dp
 * on their left. In a two-column grid this puts the columns 8dp apart and leaves the outer edges
 * flush.
 */
package com.dordenex.ui.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.dordenex.utils.Utils;

public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private int horizontalMargin = Utils.dip2px(8);
    /**
     * Half of the margin goes on each side, so two adjacent columns add up to one full 8dp gap.
     */
    private int horizontalDivision = horizontalMargin / 2;
    private int verticalDivision = Utils.dip2px(8);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
        // The cast requires a StaggeredGridLayoutManager; any other layout manager's params throw
        // ClassCastException.
        StaggeredGridLayoutManager.LayoutParams lp =
                (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
        if (lp.getSpanIndex() == 0) {
            outRect.set(0, 0, horizontalDivision, verticalDivision);
        } else {
            outRect.set(horizontalDivision, 0, 0, verticalDivision);
        }
    }

}
