package cn.ralvitor.ecalendar.tools.tag.helper;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A grid whose vertical scrolling can be switched off (while an item is dragged).
 */
public class CustomGridLayoutManager extends GridLayoutManager {
    private boolean scrollEnabled = true;

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
