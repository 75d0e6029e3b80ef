/*
 * A GridLayoutManager subclass that adds nothing of its own: it lays out spanCount columns exactly
 * as its parent does.
 */
package cn.ralvitor.ecalendar.tools.tag.helper;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * The grid of the channel pages.
 */
public class CustomGridLayoutManager extends GridLayoutManager {

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
