/*
 * Fills MedalInfoDialog's three view fields from a given root view and sends taps on its button to
 * onViewClicked, then undoes both in unbind. ButterKnife.bind(this, view) in the dialog reaches
 * this class by its name.
 */
package cn.ralvitor.ecalendar.module.mine.component.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class MedalInfoDialog_ViewBinding implements Unbinder {
  private MedalInfoDialog target;

  private View knowView;

  public MedalInfoDialog_ViewBinding(final MedalInfoDialog target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.imgMedal = Utils.findRequiredViewAsType(source, R.id.img_medal, "field 'imgMedal'", ImageView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    // The button is kept in a field only so unbind can later detach its listener.
    view = Utils.findRequiredView(source, R.id.tv_i_konw, "method 'onViewClicked'");
    knowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    MedalInfoDialog target = this.target;
    // A second unbind throws rather than doing nothing, because the fields and listener are
    // already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.imgMedal = null;
    target.tvDesc = null;

    knowView.setOnClickListener(null);
    knowView = null;
  }
}
