package cn.ralvitor.ecalendar.view.dragsort;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drags the rows of a {@link DragSortListView}: a touch that starts on a row's drag handle (or
 * anywhere on the row when no handle is named) lifts the row, which follows the finger; letting
 * go drops it on the row under the finger. The first rows given as fixed stay where they are.
 */
public class DragSortController implements View.OnTouchListener {

    private final DragSortListView listView;
    private int dragHandleId = 0;
    private int dragInitMode;
    private boolean sortEnabled = true;
    private boolean removeEnabled;
    private int backgroundColor;
    private int fixedTopCount;
    private int fromPosition = -1;
    private View draggedRow;
    private Drawable savedBackground;
    private float downY;

    public DragSortController(DragSortListView listView) {
        this.listView = listView;
    }

    /** How a drag starts (kept for the list's settings; a drag starts on touch down). */
    public void setDragInitMode(int mode) {
        dragInitMode = mode;
    }

    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    /** Removing rows by dragging them out is not done by this list. */
    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
    }

    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    /** The colour of a lifted row. */
    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /** How many rows at the top can neither move nor be passed. */
    public void setFixedTopCount(int count) {
        fixedTopCount = count;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!listView.isDragEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                fromPosition = startPosition(event);
                if (fromPosition >= 0) {
                    draggedRow = listView.getChildAt(fromPosition - listView.getFirstVisiblePosition());
                    downY = event.getY();
                    savedBackground = draggedRow == null ? null : draggedRow.getBackground();
                    if (draggedRow != null && backgroundColor != 0) {
                        draggedRow.setBackgroundDrawable(new ColorDrawable(backgroundColor));
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (draggedRow != null) {
                    draggedRow.setTranslationY(event.getY() - downY);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (draggedRow == null) {
                    return false;
                }
                draggedRow.setTranslationY(0);
                draggedRow.setBackgroundDrawable(savedBackground);
                savedBackground = null;
                int to = listView.pointToPosition((int) event.getX(), (int) event.getY());
                if (to < 0) {
                    to = event.getY() < 0 ? listView.getFirstVisiblePosition() : listView.getLastVisiblePosition();
                }
                to = Math.max(to, fixedTopCount);
                int from = fromPosition;
                draggedRow = null;
                fromPosition = -1;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && to >= 0) {
                    listView.onDrop(from, to);
                }
                return true;
            default:
                return false;
        }
    }

    /** The row a drag starts from, or -1 when the touch is not on a movable row's handle. */
    private int startPosition(MotionEvent event) {
        if (!sortEnabled) {
            return -1;
        }
        int position = listView.pointToPosition((int) event.getX(), (int) event.getY());
        if (position < fixedTopCount || position == android.widget.AdapterView.INVALID_POSITION) {
            return -1;
        }
        if (dragHandleId == 0) {
            return position;
        }
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(dragHandleId);
        if (handle == null) {
            return -1;
        }
        Rect rect = new Rect();
        handle.getHitRect(rect);
        View parent = (View) handle.getParent();
        while (parent != null && parent != row) {
            rect.offset(parent.getLeft(), parent.getTop());
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }
        rect.offset(row.getLeft(), row.getTop());
        return rect.contains((int) event.getX(), (int) event.getY()) ? position : -1;
    }
}
