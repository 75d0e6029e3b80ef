/*
 * Fills SelectTimeDialog's wheel and its two coloured text fields from the inflated layout. Taps
 * on the cancel and ok ids go to its onViewClicked(View), whose switch tells them apart by id.
 * unbind clears the fields and both listeners.
 */
package cn.ralvitor.ecalendar.module.mine.component.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.wheel.WheelView;

public class SelectTimeDialog_ViewBinding implements Unbinder {
  private SelectTimeDialog target;

  private View cancelView;

  private View okView;

  public SelectTimeDialog_ViewBinding(final SelectTimeDialog target, View source) {
    this.target = target;

    View view;
    // These assignments must be done before setupViews runs in the dialog's constructor, since it
    // calls methods on these fields straight away.
    target.mWvSnooze = Utils.findRequiredViewAsType(source, R.id.wv_snooze, "field 'mWvSnooze'", WheelView.class);
    target.mDialogIconClose = Utils.findRequiredViewAsType(source, R.id.dialog_icon_close, "field 'mDialogIconClose'", TextView.class);
    target.mDialogIconSure = Utils.findRequiredViewAsType(source, R.id.dialog_icon_sure, "field 'mDialogIconSure'", TextView.class);
    // The clickable views have ids separate from the two coloured fields, so they are looked up on
    // their own and kept only so unbind can remove their listeners.
    view = Utils.findRequiredView(source, R.id.dialog_select_city_cancel, "method 'onViewClicked'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_select_city_ok, "method 'onViewClicked'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    SelectTimeDialog target = this.target;
    // A second unbind throws, since every field and listener is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWvSnooze = null;
    target.mDialogIconClose = null;
    target.mDialogIconSure = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    okView.setOnClickListener(null);
    okView = null;
  }
}
