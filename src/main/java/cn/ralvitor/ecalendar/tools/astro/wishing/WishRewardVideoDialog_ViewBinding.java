/*
 * ButterKnife binding for WishRewardVideoDialog. The constructor finds the close and reward views
 * in source and attaches debouncing click listeners that call onCancelClick and onRewardClick.
 * unbind detaches both listeners and drops every reference.
 */
package cn.ralvitor.ecalendar.tools.astro.wishing;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class WishRewardVideoDialog_ViewBinding implements Unbinder {
  private WishRewardVideoDialog target;

  private View cancelView;

  private View rewardView;

  public WishRewardVideoDialog_ViewBinding(final WishRewardVideoDialog target, View source) {
    this.target = target;

    // findRequiredView throws when the id is absent; the description names the handler in that
    // error.
    cancelView = Utils.findRequiredView(source, R.id.tv_close, "method 'onCancelClick'");
    cancelView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    rewardView = Utils.findRequiredView(source, R.id.ll_reward, "method 'onRewardClick'");
    rewardView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRewardClick();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    rewardView.setOnClickListener(null);
    rewardView = null;
  }
}
