/*
 * Looks up the fragment's list, loading view and pull-to-refresh layout by id and stores them in
 * its fields; a missing or mistyped view fails at once with the field name. unbind() nulls those
 * fields so callers must check for null afterwards, and a second call throws.
 */
package cn.ralvitor.ecalendar.module.main.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.ETBaseListView;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.play.R;

public class PicFragment_ViewBinding implements Unbinder {
    private PicFragment target;

    public PicFragment_ViewBinding(PicFragment target, View source) {
        this.target = target;

        target.mLvPost = Utils.findRequiredViewAsType(source, R.id.lv_post, "field 'mLvPost'", ETBaseListView.class);
        target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loadingView, "field 'mLoadingView'", LoadingView.class);
        target.mRlPullRefresh = Utils.findRequiredViewAsType(source, R.id.rl_pull_refresh, "field 'mRlPullRefresh'", PullToRefreshRelativeLayout.class);
    }

    @Override
    public void unbind() {
        // The target is copied to a local first so its fields can still be cleared after
        // this.target is set to null.
        PicFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLvPost = null;
        target.mLoadingView = null;
        target.mRlPullRefresh = null;
    }
}
