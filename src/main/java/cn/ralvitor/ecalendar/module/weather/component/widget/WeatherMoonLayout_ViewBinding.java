/*
 * Binds WeatherMoonLayout's seven fields to views of its inflated layout and wires the phase name
 * and the phase image to the same onViewClicked handler, which tells them apart by view id. unbind
 * nulls each field, removes both click listeners and throws if it is called a second time.
 */
package cn.ralvitor.ecalendar.module.weather.component.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class WeatherMoonLayout_ViewBinding implements Unbinder {
  private WeatherMoonLayout target;

  /**
   * Kept, along with typeImgView, so that unbind can remove the listeners set on these views.
   */
  private View typeTxtView;

  private View typeImgView;

  public WeatherMoonLayout_ViewBinding(final WeatherMoonLayout target, View source) {
    this.target = target;

    View view;
    // Fetched as a plain View first because it serves both as a field and as a click source;
    // castView then checks its type.
    view = Utils.findRequiredView(source, R.id.moon_type_txt, "field 'mMoonTypeTxt' and method 'onViewClicked'");
    target.mMoonTypeTxt = Utils.castView(view, R.id.moon_type_txt, "field 'mMoonTypeTxt'", TextView.class);
    typeTxtView = view;
    // The debouncing listener drops taps that come in quick succession before forwarding to
    // onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.moon_type_img, "field 'mMoonTypeImg' and method 'onViewClicked'");
    target.mMoonTypeImg = Utils.castView(view, R.id.moon_type_img, "field 'mMoonTypeImg'", ImageView.class);
    typeImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Each required lookup throws if the id is missing from the layout or belongs to another view
    // type.
    target.mMoonStartTimeTxt = Utils.findRequiredViewAsType(source, R.id.moon_start_time_txt, "field 'mMoonStartTimeTxt'", TextView.class);
    target.mMoonEndTimeTxt = Utils.findRequiredViewAsType(source, R.id.moon_end_time_txt, "field 'mMoonEndTimeTxt'", TextView.class);
    target.mMoonFeatureLayout = Utils.findRequiredViewAsType(source, R.id.moon_feature_layout, "field 'mMoonFeatureLayout'", LinearLayout.class);
    target.mMoonStartDayTxt = Utils.findRequiredViewAsType(source, R.id.moon_start_day_txt, "field 'mMoonStartDayTxt'", TextView.class);
    target.mMoonEndDayTxt = Utils.findRequiredViewAsType(source, R.id.moon_end_day_txt, "field 'mMoonEndDayTxt'", TextView.class);
  }

  @Override
  public void unbind() {
    WeatherMoonLayout target = this.target;
    // Stops a second unbind before it reaches the listener views, which are already null by then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMoonTypeTxt = null;
    target.mMoonTypeImg = null;
    target.mMoonStartTimeTxt = null;
    target.mMoonEndTimeTxt = null;
    target.mMoonFeatureLayout = null;
    target.mMoonStartDayTxt = null;
    target.mMoonEndDayTxt = null;

    typeTxtView.setOnClickListener(null);
    typeTxtView = null;
    typeImgView.setOnClickListener(null);
    typeImgView = null;
  }
}
