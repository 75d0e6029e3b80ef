package cn.ralvitor.ecalendar.common.component.widget.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Space between the items of a list: horizontal right of each item, vertical below each item. */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int vertical;
    private final int horizontal;

    public SpaceItemDecoration(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, horizontal, vertical);
    }
}
