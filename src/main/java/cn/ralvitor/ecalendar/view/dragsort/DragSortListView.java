package cn.ralvitor.ecalendar.view.dragsort;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list whose rows can be dragged to a new place by their handle (see
 * {@link DragSortController}); the drop listener is told where a row moved from and to.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);

        /** While a row is dragged over another place. */
        default void drag(int from, int to) {
        }

        /** When a row is dragged out of the list. */
        default void remove(int which) {
        }
    }

    private DropListener dropListener;
    private DragSortController controller;
    private boolean dragEnabled = true;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragSortListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setFloatViewManager(DragSortController controller) {
        this.controller = controller;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    void onDrop(int from, int to) {
        if (dropListener != null && from != to) {
            dropListener.drop(from, to);
        }
    }
}
