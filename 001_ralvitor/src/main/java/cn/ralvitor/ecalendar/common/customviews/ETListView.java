package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A list inside a scroll view: as tall as all its items, so it never scrolls itself. */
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

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
