package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The app's list view: it scrolls itself, and its callers follow that scrolling. */
public class ETListView extends ListView {

    public ETListView(Context context) {
        super(context);
    }

    public ETListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ETListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
