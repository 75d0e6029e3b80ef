/*
 * Wires the six views of the alarm card into MineAlarmHolder's fields by id, and nulls them again
 * on unbind. findRequiredViewAsType throws if an id is missing or its view is of another type, so
 * the card layout must supply the recycler view, both layouts, the image and both texts with these
 * types.
 */
package cn.ralvitor.ecalendar.tools.find.component.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class MineAlarmHolder_ViewBinding implements Unbinder {
  private MineAlarmHolder target;

  public MineAlarmHolder_ViewBinding(MineAlarmHolder target, View source) {
    this.target = target;

    target.mAlarmMoreTxt = Utils.findRequiredViewAsType(source, R.id.alarm_more_txt, "field 'mAlarmMoreTxt'", TextView.class);
    target.mAlarmNewTxt = Utils.findRequiredViewAsType(source, R.id.alarm_new_txt, "field 'mAlarmNewTxt'", TextView.class);
    // The nested alarm list must be a RecyclerView, because MineAlarmHolder sets its layout
    // manager and adapter right after binding.
    target.mAlarmRecyclerView = Utils.findRequiredViewAsType(source, R.id.alarm_recycler_view, "field 'mAlarmRecyclerView'", RecyclerView.class);
    target.mAlarmNewLayout = Utils.findRequiredViewAsType(source, R.id.alarm_new_layout, "field 'mAlarmNewLayout'", LinearLayout.class);
    target.mAlarmNewImg = Utils.findRequiredViewAsType(source, R.id.alarm_new_img, "field 'mAlarmNewImg'", ImageView.class);
    target.mAlarmEmptyLayout = Utils.findRequiredViewAsType(source, R.id.alarm_empty_new_layout, "field 'mAlarmEmptyLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MineAlarmHolder target = this.target;
    // The first unbind nulls target, so a repeated unbind throws rather than silently clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAlarmMoreTxt = null;
    target.mAlarmNewTxt = null;
    target.mAlarmRecyclerView = null;
    target.mAlarmNewLayout = null;
    target.mAlarmNewImg = null;
    target.mAlarmEmptyLayout = null;
  }
}
