/*
 * Binds the article detail screen's views from the inflated layout into fields of the target
 * activity. It also routes clicks on six of those views to the activity's single onViewClicked
 * handler. The constructor does every lookup and listener wiring up front. unbind later nulls the
 * activity's fields and detaches each listener, and it may run only once per binding.
 */
package cn.ralvitor.ecalendar.tools.article.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.customviews.smartrefresh.WeRefreshRecyclerView;
import cn.ralvitor.ecalendar.play.R;

public class ArticleDetailActivity_ViewBinding implements Unbinder {
  private ArticleDetailActivity target;

  /**
   * These six View fields hold the views that received a click listener. They are kept only so
   * unbind can remove those listeners. Views bound purely as fields, such as the recycler or the
   * action layout, need no such copy.
   */
  private View articleMoreView;

  private View recoveryView;

  private View deleteView;

  private View wxView;

  private View pyqView;

  private View wbView;

  /**
   * Butter Knife's required lookups fail with the given description string if an id is absent from
   * source. That makes the layout and these ids a precondition of construction.
   */
  public ArticleDetailActivity_ViewBinding(final ArticleDetailActivity target, View source) {
    this.target = target;

    View view;
    target.mRefreshRecyclerView = Utils.findRequiredViewAsType(source, R.id.article_recycler_view, "field 'mRefreshRecyclerView'", WeRefreshRecyclerView.class);
    // This view is both stored in an activity field and wired to the click handler. castView
    // checks that it really is a TextView before assigning it.
    view = Utils.findRequiredView(source, R.id.article_more_txt, "field 'mArticleMoreTxt' and method 'onViewClicked'");
    target.mArticleMoreTxt = Utils.castView(view, R.id.article_more_txt, "field 'mArticleMoreTxt'", TextView.class);
    articleMoreView = view;
    // Butter Knife's debouncing listener drops rapid repeat clicks. Every listener here forwards
    // the clicked view v to the same onViewClicked, so one handler serves all six views.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mArticleActionLayout = Utils.findRequiredViewAsType(source, R.id.article_action_layout, "field 'mArticleActionLayout'", RelativeLayout.class);
    target.ugcRecoveryDeleteParent = Utils.findRequiredViewAsType(source, R.id.ugc_recovery_delete_parent, "field 'ugcRecoveryDeleteParent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_recovery, "field 'UgcTvRecovery' and method 'onViewClicked'");
    target.UgcTvRecovery = Utils.castView(view, R.id.tv_recovery, "field 'UgcTvRecovery'", TextView.class);
    recoveryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_delete, "field 'ugcTvDelete' and method 'onViewClicked'");
    target.ugcTvDelete = Utils.castView(view, R.id.tv_delete, "field 'ugcTvDelete'", TextView.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.viewDivider = Utils.findRequiredView(source, R.id.view_divider, "field 'viewDivider'");
    // The three share views get only a listener and no activity field. They are therefore kept
    // solely in wxView, pyqView and wbView for later cleanup.
    view = Utils.findRequiredView(source, R.id.article_wx_txt, "method 'onViewClicked'");
    wxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.article_pyq_txt, "method 'onViewClicked'");
    pyqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.article_wb_txt, "method 'onViewClicked'");
    wbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    ArticleDetailActivity target = this.target;
    // target is read and nulled before anything else. A second call to unbind then finds null and
    // throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshRecyclerView = null;
    target.mArticleMoreTxt = null;
    target.mArticleActionLayout = null;
    target.ugcRecoveryDeleteParent = null;
    target.UgcTvRecovery = null;
    target.ugcTvDelete = null;
    target.viewDivider = null;

    // Each anonymous listener captures target. Clearing them lets the views stop referring to the
    // activity after unbinding.
    articleMoreView.setOnClickListener(null);
    articleMoreView = null;
    recoveryView.setOnClickListener(null);
    recoveryView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    wxView.setOnClickListener(null);
    wxView = null;
    pyqView.setOnClickListener(null);
    pyqView = null;
    wbView.setOnClickListener(null);
    wbView = null;
  }
}
