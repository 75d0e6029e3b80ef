package cn.ralvitor.ecalendar.tools.record;

import android.widget.AbsListView;

import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;

/**
 * The fragment expects its hosting activity to implement this.
 */
public interface RecordListCallback {

    public PullToRefreshRelativeLayout getPullToRefreshLayout();

    public void onListScrolled(AbsListView absListView);

    public void setRefreshEnabled(boolean enabled);

    /** The note list's lock screen is shown (true) or removed (false). */
    public void setLockShown(boolean shown);
}
