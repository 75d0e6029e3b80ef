/*
 * Connects CalendarAdCard's annotated fields to the inflated layout by looking each view up by id
 * in source, casting it to the field's type and assigning it to the target. The two close views
 * get debounced click listeners that forward to target.onViewClicked. unbind reverses all of this
 * once, clearing the fields and listeners.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard;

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

public class CalendarAdCard_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  private CalendarAdCard target;

  /**
   * Kept so unbind can remove the listener that was set on this view.
   */
  private View viewAdCloseImg;

  private View viewAdCloseThreePicImg;

  /**
   * Every lookup uses the "required" helpers, so a layout lacking one of these ids fails here
   * instead of leaving a field null. The description strings are used only in those failure
   * messages.
   */
  public CalendarAdCard_ViewBinding(final CalendarAdCard target, View source) {
    this.target = target;

    View view;
    target.mAdImg = Utils.findRequiredViewAsType(source, R.id.ad_img, "field 'mAdImg'", ETNetworkImageView.class);
    target.mAdLogoImg = Utils.findRequiredViewAsType(source, R.id.ad_logo_img, "field 'mAdLogoImg'", ETNetworkImageView.class);
    // This view serves as both a field and a click source, so it is found once as a plain View and
    // then cast for the field.
    view = Utils.findRequiredView(source, R.id.ad_close_img, "field 'mAdCloseImg' and method 'onViewClicked'");
    target.mAdCloseImg = Utils.castView(view, R.id.ad_close_img, "field 'mAdCloseImg'", ImageView.class);
    viewAdCloseImg = view;
    // DebouncingOnClickListener drops rapid repeat taps, so a double tap on close calls
    // onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mAdTxt = Utils.findRequiredViewAsType(source, R.id.ad_txt, "field 'mAdTxt'", TextView.class);
    target.mAdSourceTxt = Utils.findRequiredViewAsType(source, R.id.ad_source_txt, "field 'mAdSourceTxt'", TextView.class);
    target.mNativeAdContainer = Utils.findRequiredViewAsType(source, R.id.native_ad_container, "field 'mNativeAdContainer'", FrameLayout.class);
    target.mAdOnePicLayout = Utils.findRequiredViewAsType(source, R.id.ad_one_pic_layout, "field 'mAdOnePicLayout'", ETADLayout.class);
    target.mLlThreePicParent = Utils.findRequiredViewAsType(source, R.id.ll_three_pic_parent, "field 'mLlThreePicParent'", ETADLayout.class);
    target.mTvThreePicAdTitle = Utils.findRequiredViewAsType(source, R.id.tv_three_pic_ad_title, "field 'mTvThreePicAdTitle'", TextView.class);
    target.mEtImg1 = Utils.findRequiredViewAsType(source, R.id.et_img_1, "field 'mEtImg1'", ETNetworkImageView.class);
    target.mEtImg2 = Utils.findRequiredViewAsType(source, R.id.et_img_2, "field 'mEtImg2'", ETNetworkImageView.class);
    target.mEtImg3 = Utils.findRequiredViewAsType(source, R.id.et_img_3, "field 'mEtImg3'", ETNetworkImageView.class);
    target.mAdLogoThreePicImg = Utils.findRequiredViewAsType(source, R.id.ad_logo_three_pic_img, "field 'mAdLogoThreePicImg'", ETNetworkImageView.class);
    target.mThreeAdSourceTxt = Utils.findRequiredViewAsType(source, R.id.three_ad_source_txt, "field 'mThreeAdSourceTxt'", TextView.class);
    // This close view has no field on the target; it is found only so that its clicks reach
    // onViewClicked.
    view = Utils.findRequiredView(source, R.id.ad_close_three_pic_img, "method 'onViewClicked'");
    viewAdCloseThreePicImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * A second call throws IllegalStateException because target was cleared on the first.
   */
  @Override
  public void unbind() {
    CalendarAdCard target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAdImg = null;
    target.mAdLogoImg = null;
    target.mAdCloseImg = null;
    target.mAdTxt = null;
    target.mAdSourceTxt = null;
    target.mNativeAdContainer = null;
    target.mAdOnePicLayout = null;
    target.mLlThreePicParent = null;
    target.mTvThreePicAdTitle = null;
    target.mEtImg1 = null;
    target.mEtImg2 = null;
    target.mEtImg3 = null;
    target.mAdLogoThreePicImg = null;
    target.mThreeAdSourceTxt = null;

    // Removing listeners keeps the removed views from calling back into a card whose fields are
    // now null.
    viewAdCloseImg.setOnClickListener(null);
    viewAdCloseImg = null;
    viewAdCloseThreePicImg.setOnClickListener(null);
    viewAdCloseThreePicImg = null;
  }
}
