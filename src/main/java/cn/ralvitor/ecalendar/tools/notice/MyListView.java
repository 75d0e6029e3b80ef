/*
 * Passes both standard view constructors straight to ETBaseListView and adds nothing else, so it
 * can be built in code or from layout XML.
 */
package cn.ralvitor.ecalendar.tools.notice;

import android.content.Context;
import android.util.AttributeSet;

import cn.ralvitor.ecalendar.common.ETBaseListView;

/**
 * The app's list view with up/down scroll reports.
 */
public class MyListView extends ETBaseListView {

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
