/*
 * Adds horizontal gaps between RecyclerView items: every item gets offset on its right, and only
 * the item at adapter position 0 also gets firstOffset on its left. With (16, 8), the first item
 * gets (16, 0, 8, 0) and every later item gets (0, 0, 8, 0).
 */
package cn.ralvitor.ecalendar.common.component.widget.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EdgeSpaceDecoration extends RecyclerView.ItemDecoration {
    private int firstOffset;
    private int offset;

    public EdgeSpaceDecoration(int firstOffset, int offset) {
        this.firstOffset = firstOffset;
        this.offset = offset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.set(firstOffset, 0, offset, 0);
        } else {
            outRect.set(0, 0, offset, 0);
        }
    }
}
