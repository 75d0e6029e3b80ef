/*
 * Binds WeatherBigAdLayout's fields to the views of its inflated layout and routes taps on the
 * close image to onViewClicked. ButterKnife.bind creates this binding in the layout's constructor.
 * unbind nulls every bound field and detaches the listener, and it may run only once.
 */
package cn.ralvitor.ecalendar.module.weather.component.widget;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;

public class WeatherBigAdLayout_ViewBinding implements Unbinder {
  private WeatherBigAdLayout target;

  /**
   * Kept so that unbind can remove the click listener set on it.
   */
  private View adCloseView;

  public WeatherBigAdLayout_ViewBinding(final WeatherBigAdLayout target, View source) {
    this.target = target;

    // Throws when the id is missing or the view has another type, so a layout change that drops a
    // view fails at bind time.
    target.mAdImg = Utils.findRequiredViewAsType(source, R.id.ad_img, "field 'mAdImg'", ETNetworkImageView.class);
    target.mAdLogoImg = Utils.findRequiredViewAsType(source, R.id.ad_logo_img, "field 'mAdLogoImg'", ETNetworkImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ad_close_img, "field 'mAdCloseImg' and method 'onViewClicked'");
    target.mAdCloseImg = Utils.castView(view, R.id.ad_close_img, "field 'mAdCloseImg'", ImageView.class);
    adCloseView = view;
    // The debouncing listener drops taps that arrive in quick succession before forwarding to
    // onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mAdTxt = Utils.findRequiredViewAsType(source, R.id.ad_txt, "field 'mAdTxt'", TextView.class);
    target.mAdLayout = Utils.findRequiredViewAsType(source, R.id.ad_layout, "field 'mAdLayout'", ETADLayout.class);
    target.mNativeAdContainer = Utils.findRequiredViewAsType(source, R.id.native_ad_container, "field 'mNativeAdContainer'", FrameLayout.class);
    target.mAdTagTxt = Utils.findRequiredViewAsType(source, R.id.ad_tag_txt, "field 'mAdTagTxt'", TextView.class);
  }

  @Override
  public void unbind() {
    WeatherBigAdLayout target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAdImg = null;
    target.mAdLogoImg = null;
    target.mAdCloseImg = null;
    target.mAdTxt = null;
    target.mAdLayout = null;
    target.mNativeAdContainer = null;
    target.mAdTagTxt = null;

    adCloseView.setOnClickListener(null);
    adCloseView = null;
  }
}
