/*
 * Injects the wheel and the two icon views into SelectCityDialog's fields and routes the cancel
 * and confirm taps to its onViewClicked. Unbind reverses both. The dialog's constructor uses
 * mWvSnooze right after binding, so this injection must complete first.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.wheel.WheelView;

public class SelectCityDialog_ViewBinding implements Unbinder {
  private SelectCityDialog target;

  private View cancelView;

  private View okView;

  public SelectCityDialog_ViewBinding(SelectCityDialog target, View source) {
    this.target = target;

    View view;
    // Typed lookups fail at bind time if an id is missing or its view is not of the expected
    // class.
    target.mWvSnooze = Utils.findRequiredViewAsType(source, R.id.wv_snooze, "field 'mWvSnooze'", WheelView.class);
    target.mDialogIconClose = Utils.findRequiredViewAsType(source, R.id.dialog_icon_close, "field 'mDialogIconClose'", TextView.class);
    target.mDialogIconSure = Utils.findRequiredViewAsType(source, R.id.dialog_icon_sure, "field 'mDialogIconSure'", TextView.class);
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
    // The local copy lets the dialog's fields be cleared after the instance reference has been set
    // to null.
    SelectCityDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind, any dialog code that touches these views finds null.
    target.mWvSnooze = null;
    target.mDialogIconClose = null;
    target.mDialogIconSure = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    okView.setOnClickListener(null);
    okView = null;
  }
}
