/*
 * Wires and clears the two views of a tool-entry holder. The constructor finds the ad layout and
 * the network image view by id and assigns them to the holder, and unbind nulls both after
 * checking that it has not already run.
 */
package cn.ralvitor.ecalendar.module.main.component.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;

public class ToolEnterAdapter$EnterHolder_ViewBinding implements Unbinder {
  private ToolEnterAdapter.EnterHolder target;

  public ToolEnterAdapter$EnterHolder_ViewBinding(ToolEnterAdapter.EnterHolder target, View view) {
    this.target = target;

    target.mAdLayout = Utils.findRequiredViewAsType(view, R.id.tool_ad_layout, "field 'mAdLayout'", ETADLayout.class);
    target.mImageView = Utils.findRequiredViewAsType(view, R.id.tool_img, "field 'mImageView'", ETNetworkImageView.class);
  }

  @Override
  public void unbind() {
    ToolEnterAdapter.EnterHolder target = this.target;
    // Clearing the target first makes any later unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAdLayout = null;
    target.mImageView = null;
  }
}
