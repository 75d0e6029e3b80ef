package cn.ralvitor.ecalendar.tools.notice;

import android.content.Context;
import android.util.AttributeSet;

import cn.ralvitor.ecalendar.common.ETBaseListView;

/**
 * The app's list view with up/down scroll reports and a pull-to-refresh listener slot; the only
 * caller that sets one clears it, so no refresh gesture is drawn.
 */
public class MyListView extends ETBaseListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener refreshListener;

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }
}
