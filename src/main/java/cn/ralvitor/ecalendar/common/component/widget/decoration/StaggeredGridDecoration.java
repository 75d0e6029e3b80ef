/*
 * Spaces the items of a staggered grid: span 0 gets spacing on its left and any other span gets it
 * on its right. Adapter positions 0 and 1 get a full spacing on top and later items get half of
 * it. Bottom offsets are zero, so the gap between rows comes only from those top offsets.
 */
package cn.ralvitor.ecalendar.common.component.widget.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class StaggeredGridDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public StaggeredGridDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        int column = p.getSpanIndex();
        if (column == 0) {
            if (position == 0 || position == 1) {
                outRect.set(spacing, spacing, 0, 0);
            } else {
                // With spacing 10, later items get a top of 10 / 2 = 5; an odd spacing such as 7
                // rounds down to 3.
                outRect.set(spacing, spacing / 2, 0, 0);
            }
        } else {
            if (position == 0 || position == 1) {
                outRect.set(0, spacing, spacing, 0);
            } else {
                outRect.set(0, spacing / 2, spacing, 0);
            }
        }
    }
}
