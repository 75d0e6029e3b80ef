package cn.ralvitor.ecalendar.view.dragsort;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;


public class DragSortListView extends ListView {
    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragSortListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
