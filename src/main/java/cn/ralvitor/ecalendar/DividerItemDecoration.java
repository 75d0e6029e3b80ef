/*
 * Draws a divider between RecyclerView items in one orientation and reserves matching space for
 * it. The divider drawable is loaded from a resource at construction, and its intrinsic height
 * sets the thickness. getItemOffsets leaves that gap after each item, and onDraw paints the
 * drawable into it: below each row for vertical lists, or to the right of each column for
 * horizontal ones.
 */
package cn.ralvitor.ecalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    private Paint paint;

    private int orientation;// 分割线的方向

    /**
     * Thickness in pixels, reset from the drawable's intrinsic height; used both for the reserved
     * offset and for the drawn bounds.
     */
    private  int  dividerHeight = 1;

    /**
     * @param orientation 分割线的方向
     */
    public DividerItemDecoration(Context context, int orientation,int colorID) {
        // Validated first, so a bad orientation throws before any drawable is loaded.
        this.setOrientation(orientation);
        divider = ContextCompat.getDrawable(context, colorID);
        dividerHeight = divider.getIntrinsicHeight();
    }

    public void setOrientation(int orientation) {
        if (orientation != LinearLayout.HORIZONTAL && orientation != LinearLayout.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }

        this.orientation = orientation;
    }

    //在RecyclerView 项上和子视图（它们之下）绘制装饰项目。
    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == LinearLayout.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The library default forwards to the two-argument onDraw, which does the actual drawing.
        super.onDraw(c, parent, state);
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            int ChildPos = parent.getChildAdapterPosition(child);
            // No divider is drawn below the item at adapter position 0, though its offset is still
            // reserved.
            if(ChildPos == 0){
                continue;
            }
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip starts just below the child's bottom margin; e.g. bottom 200, margin 8 and
            // height 2 give a strip from y 208 to 210 across the padded width.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerHeight;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            int ChildPos = parent.getChildAdapterPosition(child);
            if(ChildPos == 0){
                continue;
            }
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Same layout turned sideways: the strip starts right of the child's right margin and
            // runs the padded height.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerHeight;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    // 指定item view的top，left，right，bottom的补白大小，用于绘制至RecyclerView上。
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if (orientation == LinearLayout.VERTICAL) {
            // Reserves dividerHeight below each item (vertical) or to its right (horizontal),
            // which is the space the draw methods fill.
            outRect.set(0, 0, 0, dividerHeight);
        } else {
            outRect.set(0, 0, dividerHeight, 0);
        }
    }
}
