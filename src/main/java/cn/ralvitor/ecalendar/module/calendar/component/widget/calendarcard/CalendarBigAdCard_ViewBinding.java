/*
 * Connects CalendarBigAdCard to its inflated layout and routes clicks on the close image to the
 * card's onViewClicked. The constructor finds, casts and assigns seven view fields on the card.
 * unbind nulls those fields and detaches the listener, and it may run only once because target is
 * cleared on the first call.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;

public class CalendarBigAdCard_ViewBinding implements Unbinder {
  private CalendarBigAdCard target;

  /**
   * The close image has no field on the card. It is kept here only so unbind can remove its
   * listener.
   */
  private View viewBigAdCloseImg;

  public CalendarBigAdCard_ViewBinding(final CalendarBigAdCard target, View source) {
    this.target = target;

    View view;
    target.mNativeAdContainer = Utils.findRequiredViewAsType(source, R.id.native_ad_container, "field 'mNativeAdContainer'", FrameLayout.class);
    target.mBigAdLayout = Utils.findRequiredViewAsType(source, R.id.big_ad_layout, "field 'mBigAdLayout'", ETADLayout.class);
    target.mBigAdTxt = Utils.findRequiredViewAsType(source, R.id.big_ad_title_txt, "field 'mBigAdTxt'", TextView.class);
    target.mBigAdImg = Utils.findRequiredViewAsType(source, R.id.big_ad_img, "field 'mBigAdImg'", ETNetworkImageView.class);
    target.mBigAdLogoImg = Utils.findRequiredViewAsType(source, R.id.big_ad_logo_img, "field 'mBigAdLogoImg'", ETNetworkImageView.class);
    target.mBigAdSourceTxt = Utils.findRequiredViewAsType(source, R.id.big_ad_source_txt, "field 'mBigAdSourceTxt'", TextView.class);
    target.mBigAdTagTxt = Utils.findRequiredViewAsType(source, R.id.big_ad_tag_txt, "field 'mBigAdTagTxt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.big_ad_close_img, "method 'onViewClicked'");
    viewBigAdCloseImg = view;
    // Clicks are debounced and passed on with the clicked view, which onViewClicked checks against
    // the close image id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CalendarBigAdCard target = this.target;
    // Guards against a second unbind, which would otherwise fail on the already-null
    // viewBigAdCloseImg.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNativeAdContainer = null;
    target.mBigAdLayout = null;
    target.mBigAdTxt = null;
    target.mBigAdImg = null;
    target.mBigAdLogoImg = null;
    target.mBigAdSourceTxt = null;
    target.mBigAdTagTxt = null;

    viewBigAdCloseImg.setOnClickListener(null);
    viewBigAdCloseImg = null;
  }
}
