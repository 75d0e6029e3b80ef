/*
 * Connects AddUgcSuccessDialog's annotated fields and click methods to views under a source view.
 * The constructor looks up each required view, assigns it to the dialog's field, and installs
 * debounced click listeners that call onNotShowClick, onOkClick and onCancelClick. The clickable
 * views are kept so unbind can clear their listeners. unbind also nulls the dialog's fields and
 * may run only once.
 */
package cn.ralvitor.ecalendar.tools.ugc;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class AddUgcSuccessDialog_ViewBinding implements Unbinder {
  private AddUgcSuccessDialog target;

  private View notShowView;

  private View okView;

  private View cancelView;


  public AddUgcSuccessDialog_ViewBinding(AddUgcSuccessDialog target, View source) {
    this.target = target;

    // A missing id makes the lookup throw with the quoted description, so a layout mismatch fails
    // at bind time rather than later.
    target.mUgcTitleShowTxt = Utils.findRequiredViewAsType(source, R.id.ugc_title_show_txt, "field 'mUgcTitleShowTxt'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ugc_not_show_txt, "field 'mUgcNotShowTxt' and method 'onNotShowClick'");
    target.mUgcNotShowTxt = Utils.castView(view, R.id.ugc_not_show_txt, "field 'mUgcNotShowTxt'", TextView.class);
    notShowView = view;
    // The debouncing listener suppresses rapid repeat clicks before forwarding to the dialog's
    // method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNotShowClick();
      }
    });
    target.mDialogRootView = Utils.findRequiredViewAsType(source, R.id.dialogRootView, "field 'mDialogRootView'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'mOkBtn' and method 'onOkClick'");
    target.mOkBtn = Utils.castView(view, R.id.btn_ok, "field 'mOkBtn'", Button.class);
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkClick();
      }
    });
    // The cancel button has no field, only a click method, so cancelView is its only reference.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    AddUgcSuccessDialog target = this.target;
    // A second unbind throws instead of failing on the already-nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUgcTitleShowTxt = null;
    target.mUgcNotShowTxt = null;
    target.mDialogRootView = null;
    target.mOkBtn = null;

    notShowView.setOnClickListener(null);
    notShowView = null;
    okView.setOnClickListener(null);
    okView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
