/*
 * Fills MinePopDialog's five view fields from a root view and clears them in unbind. It attaches
 * no click listeners, because the dialog wires its card click itself in bindData.
 */
package cn.ralvitor.ecalendar.module.mine.component.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class MinePopDialog_ViewBinding implements Unbinder {
  private MinePopDialog target;

  public MinePopDialog_ViewBinding(MinePopDialog target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is absent from the layout or
    // the view is of another type.
    target.mPopLayout = Utils.findRequiredViewAsType(source, R.id.pop_layout, "field 'mPopLayout'", LinearLayout.class);
    target.mPopImg = Utils.findRequiredViewAsType(source, R.id.pop_img, "field 'mPopImg'", ImageView.class);
    target.mPopTitleTxt = Utils.findRequiredViewAsType(source, R.id.pop_title_txt, "field 'mPopTitleTxt'", TextView.class);
    target.mPopDescTxt = Utils.findRequiredViewAsType(source, R.id.pop_desc_txt, "field 'mPopDescTxt'", TextView.class);
    target.mPopGoTxt = Utils.findRequiredViewAsType(source, R.id.pop_go_txt, "field 'mPopGoTxt'", TextView.class);
  }

  @Override
  public void unbind() {
    MinePopDialog target = this.target;
    // Unbinding twice throws rather than doing nothing, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPopLayout = null;
    target.mPopImg = null;
    target.mPopTitleTxt = null;
    target.mPopDescTxt = null;
    target.mPopGoTxt = null;
  }
}
