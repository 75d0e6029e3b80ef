/*
 * Attaches UGCDataAddActivity's fields and click methods to views found under a source view. It
 * binds the top bar and title bar layouts, the confirm text that calls onAddOkClick, the back
 * image that calls onBackClick, and the tab RecyclerView. The views with listeners are kept so
 * unbind can detach them. unbind nulls all five fields and throws if called a second time.
 */
package cn.ralvitor.ecalendar.tools.ugc;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class UGCDataAddActivity_ViewBinding implements Unbinder {
  private UGCDataAddActivity target;

  private View addOkView;

  private View backView;


  public UGCDataAddActivity_ViewBinding(UGCDataAddActivity target, View source) {
    this.target = target;

    target.mTopBarLayout = Utils.findRequiredViewAsType(source, R.id.ugc_top_layout, "field 'mTopBarLayout'", RelativeLayout.class);
    target.mTitleBarLayout = Utils.findRequiredViewAsType(source, R.id.ugc_title_bar_layout, "field 'mTitleBarLayout'", RelativeLayout.class);
    View view;
    // The confirm text is both a field and a click target; its clicks are debounced before
    // reaching onAddOkClick.
    view = Utils.findRequiredView(source, R.id.ugc_add_ok_txt, "field 'mAddOkTxt' and method 'onAddOkClick'");
    target.mAddOkTxt = Utils.castView(view, R.id.ugc_add_ok_txt, "field 'mAddOkTxt'", TextView.class);
    addOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddOkClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'mBackImg' and method 'onBackClick'");
    // The view under btn_back must be an ImageView; castView fails at bind time if the layout
    // holds another type under that id.
    target.mBackImg = Utils.castView(view, R.id.btn_back, "field 'mBackImg'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    // The RecyclerView is only assigned; no listener is attached here.
    target.mUgcTabRecyclerView = Utils.findRequiredViewAsType(source, R.id.ugc_tab_recycler_view, "field 'mUgcTabRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    UGCDataAddActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBarLayout = null;
    target.mTitleBarLayout = null;
    target.mAddOkTxt = null;
    target.mBackImg = null;
    target.mUgcTabRecyclerView = null;

    // Clearing the listeners drops the anonymous listeners, which capture the activity, from the
    // views.
    addOkView.setOnClickListener(null);
    addOkView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
