/*
 * Connects NewHistoryUploadActivity's four view fields to views found in the source view and sends
 * debounced clicks on login_txt to onLoginTxtClick. unbind nulls those fields, detaches the click
 * listener and throws if it is called a second time.
 */
package cn.ralvitor.ecalendar.tools.album.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.play.R;

public class NewHistoryUploadActivity_ViewBinding implements Unbinder {
  private NewHistoryUploadActivity target;

  /**
   * Kept so unbind can remove the listener it set on the login button.
   */
  private View loginTxtView;

  public NewHistoryUploadActivity_ViewBinding(final NewHistoryUploadActivity target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loadingView, "field 'loadingView'", LoadingView.class);
    target.mLoginLayout = Utils.findRequiredViewAsType(source, R.id.login_layout, "field 'mLoginLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.login_txt, "field 'mLoginTxt' and method 'onLoginTxtClick'");
    target.mLoginTxt = Utils.castView(view, R.id.login_txt, "field 'mLoginTxt'", TextView.class);
    loginTxtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLoginTxtClick();
      }
    });
  }

  @Override
  public void unbind() {
    NewHistoryUploadActivity target = this.target;
    // A null target means unbind already ran; clearing it first makes any repeat call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.loadingView = null;
    target.mLoginLayout = null;
    target.mLoginTxt = null;

    loginTxtView.setOnClickListener(null);
    loginTxtView = null;
  }
}
