/*
 * Fills VipGuideDialog's title and content text fields, and sends taps on the close_img and
 * act_txt views to its single onViewClicked(View), passing the tapped view. unbind clears both
 * fields and removes both listeners.
 */
package cn.ralvitor.ecalendar.module.mine.component.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class VipGuideDialog_ViewBinding implements Unbinder {
  private VipGuideDialog target;

  private View closeView;

  private View actView;

  public VipGuideDialog_ViewBinding(final VipGuideDialog target, View source) {
    this.target = target;

    View view;
    target.mTitleTxt = Utils.findRequiredViewAsType(source, R.id.title_txt, "field 'mTitleTxt'", TextView.class);
    target.mContentTxt = Utils.findRequiredViewAsType(source, R.id.content_txt, "field 'mContentTxt'", TextView.class);
    // The clickable views are kept in fields only so unbind can later remove their listeners.
    view = Utils.findRequiredView(source, R.id.close_img, "method 'onViewClicked'");
    closeView = view;
    // Both listeners forward in the same way, so the handler learns which view was tapped only
    // from the View argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.act_txt, "method 'onViewClicked'");
    actView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    VipGuideDialog target = this.target;
    // Calling unbind a second time throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTxt = null;
    target.mContentTxt = null;

    closeView.setOnClickListener(null);
    closeView = null;
    actView.setOnClickListener(null);
    actView = null;
  }
}
