/*
 * Binds and releases the holder's luck text view: the constructor looks up the required view by id
 * and stores it on the holder, and unbind clears it.
 */
package cn.ralvitor.ecalendar.module.main.component.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class LuckSelectAdapter$LuckHolder_ViewBinding implements Unbinder {
  private LuckSelectAdapter.LuckHolder target;

  public LuckSelectAdapter$LuckHolder_ViewBinding(LuckSelectAdapter.LuckHolder target, View view) {
    this.target = target;

    target.mLuckTxt = Utils.findRequiredViewAsType(view, R.id.luck_txt, "field 'mLuckTxt'", TextView.class);
  }

  @Override
  public void unbind() {
    LuckSelectAdapter.LuckHolder target = this.target;
    // A second unbind throws, because the first call clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLuckTxt = null;
  }
}
