/*
 * Lets a RecyclerView's vertical scrolling be switched off and on at run time; everything else is
 * LinearLayoutManager's behaviour.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

import cn.ralvitor.ecalendar.manager.CalendarUtils;

public class MyLinearLayoutManager extends LinearLayoutManager {
    private boolean scrollEnabled = true;
    public MyLinearLayoutManager(Context context) {
        super(context);
    }

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public MyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRest) {
        super(context, attrs, defStyleAttr, defStyleRest);
    }

    public void setScrollEnabled(boolean isScrollEnabled){
        this.scrollEnabled = isScrollEnabled;
        // Logs each change of the flag.
        CalendarUtils.log("MyLinearLayoutManager isScrollEnabled:" + scrollEnabled);
    }

    @Override
    public boolean canScrollVertically() {
        // Returning false stops the RecyclerView from scrolling vertically. A horizontal manager
        // already gets false from super, so the flag changes nothing there.
        return scrollEnabled && super.canScrollVertically();
    }
}
