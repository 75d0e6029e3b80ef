/*
 * Routes taps on the views with ids pay_wx_method_txt, pay_zfb_method_txt and pay_cancel_txt to
 * PayMethodDialog's single onViewClicked(View). The tapped view is passed along so the handler can
 * tell the three apart, and unbind removes all three listeners.
 */
package cn.ralvitor.ecalendar.module.mine.component.widget;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class PayMethodDialog_ViewBinding implements Unbinder {
  private PayMethodDialog target;

  private View wxMethodView;

  private View zfbMethodView;

  private View cancelView;

  public PayMethodDialog_ViewBinding(final PayMethodDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.pay_wx_method_txt, "method 'onViewClicked'");
    wxMethodView = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier click from any bound
    // view is still pending, so a quick double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pay_zfb_method_txt, "method 'onViewClicked'");
    zfbMethodView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pay_cancel_txt, "method 'onViewClicked'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Target needs no local copy here because none of its fields are cleared; only the three
    // listeners are removed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    wxMethodView.setOnClickListener(null);
    wxMethodView = null;
    zfbMethodView.setOnClickListener(null);
    zfbMethodView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
