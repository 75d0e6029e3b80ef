/*
 * Connects CollectVideoFragment's annotated fields to views in its inflated layout and routes
 * clicks on the empty layout to onCollectEmptyClick; unbind reverses both. The constructor runs
 * when ButterKnife.bind is called. Each lookup throws if its view id is absent and uses the quoted
 * description in the message.
 */
package cn.ralvitor.ecalendar.module.video.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.customviews.smartrefresh.WeRefreshRecyclerView;
import cn.ralvitor.ecalendar.play.R;

public class CollectVideoFragment_ViewBinding implements Unbinder {
  private CollectVideoFragment target;

  /**
   * Kept only so that unbind can remove the click listener it installs.
   */
  private View collectEmptyLayoutView;

  public CollectVideoFragment_ViewBinding(final CollectVideoFragment target, View source) {
    this.target = target;

    View view;
    target.mRefreshRecyclerView = Utils.findRequiredViewAsType(source, R.id.collect_recycler_view, "field 'mRefreshRecyclerView'", WeRefreshRecyclerView.class);
    target.mCollectEmptyTxt = Utils.findRequiredViewAsType(source, R.id.collect_empty_txt, "field 'mCollectEmptyTxt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.collect_empty_layout, "field 'mCollectEmptyLayout' and method 'onCollectEmptyClick'");
    target.mCollectEmptyLayout = Utils.castView(view, R.id.collect_empty_layout, "field 'mCollectEmptyLayout'", LinearLayout.class);
    collectEmptyLayoutView = view;
    // A debouncing listener drops a second click that arrives right after the first, so one quick
    // double tap cannot start two retries.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCollectEmptyClick();
      }
    });
  }

  @Override
  public void unbind() {
    CollectVideoFragment target = this.target;
    // A second unbind throws instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshRecyclerView = null;
    target.mCollectEmptyTxt = null;
    target.mCollectEmptyLayout = null;

    collectEmptyLayoutView.setOnClickListener(null);
    collectEmptyLayoutView = null;
  }
}
