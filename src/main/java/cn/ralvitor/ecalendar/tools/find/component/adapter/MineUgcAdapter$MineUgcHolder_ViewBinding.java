/*
 * Wires the nine views of a MineUgcAdapter.MineUgcHolder card into its fields and clears them
 * again. The constructor stores the holder, then looks up each id in the source view through
 * Utils.findRequiredViewAsType, which throws when a view is absent or of another type and names
 * the field in its message. unbind nulls the same nine fields and can succeed only once per
 * instance, because it clears target first.
 */
package cn.ralvitor.ecalendar.tools.find.component.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.find.component.widget.CountNumberView;

public class MineUgcAdapter$MineUgcHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled. unbind sets it to null, which is how a second unbind is detected.
   */
  private MineUgcAdapter.MineUgcHolder target;

  public MineUgcAdapter$MineUgcHolder_ViewBinding(MineUgcAdapter.MineUgcHolder target,
      View source) {
    this.target = target;

    target.mUgcLayout = Utils.findRequiredViewAsType(source, R.id.ugc_item_layout, "field 'mUgcLayout'", RelativeLayout.class);
    target.mUgcTitleTxt = Utils.findRequiredViewAsType(source, R.id.ugc_title_txt, "field 'mUgcTitleTxt'", TextView.class);
    target.mUgcLeftTxt = Utils.findRequiredViewAsType(source, R.id.ugc_left_txt, "field 'mUgcLeftTxt'", TextView.class);
    target.mUgcLeftNumView = Utils.findRequiredViewAsType(source, R.id.ugc_left_num_view, "field 'mUgcLeftNumView'", CountNumberView.class);
    target.mUgcCenterTxt = Utils.findRequiredViewAsType(source, R.id.ugc_center_txt, "field 'mUgcCenterTxt'", TextView.class);
    target.mUgcRightNumView = Utils.findRequiredViewAsType(source, R.id.ugc_right_num_view, "field 'mUgcRightNumView'", CountNumberView.class);
    target.mUgcRightTxt = Utils.findRequiredViewAsType(source, R.id.ugc_right_txt, "field 'mUgcRightTxt'", TextView.class);
    target.mUgcEmptyLayout = Utils.findRequiredViewAsType(source, R.id.ugc_empty_layout, "field 'mUgcEmptyLayout'", RelativeLayout.class);
    target.mUgcContentLayout = Utils.findRequiredViewAsType(source, R.id.ugc_content_layout, "field 'mUgcContentLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MineUgcAdapter.MineUgcHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so any later unbind call fails the check above.
    this.target = null;

    target.mUgcLayout = null;
    target.mUgcTitleTxt = null;
    target.mUgcLeftTxt = null;
    target.mUgcLeftNumView = null;
    target.mUgcCenterTxt = null;
    target.mUgcRightNumView = null;
    target.mUgcRightTxt = null;
    target.mUgcEmptyLayout = null;
    target.mUgcContentLayout = null;
  }
}
