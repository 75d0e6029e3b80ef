/*
 * Gives every RecyclerView item bottomOffset below it, and adds topOffset above only the item at
 * adapter position 0, with no horizontal offsets. With (12, 8), the first item gets top 12 and
 * bottom 8, and every later item only bottom 8.
 */
package cn.ralvitor.ecalendar.common.component.widget.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VerticalSpaceDecoration extends RecyclerView.ItemDecoration {
    private int topOffset;
    private int bottomOffset;

    public VerticalSpaceDecoration(int topOffset, int bottomOffset) {
        this.topOffset = topOffset;
        this.bottomOffset = bottomOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.set(0, topOffset, 0, bottomOffset);
        } else {
            outRect.set(0, 0, 0, bottomOffset);
        }
    }
}
