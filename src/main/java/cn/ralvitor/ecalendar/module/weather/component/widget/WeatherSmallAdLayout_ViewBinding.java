/*
 * Looks up the views of a WeatherSmallAdLayout under a source view, stores them in the target's
 * fields, and sends clicks on its two close buttons to target.onViewClicked. The constructor does
 * every lookup at once. ButterKnife's Utils.findRequiredView and findRequiredViewAsType throw if
 * an id is missing or the view has the wrong type, and the error names the field in the
 * description string. unbind() undoes the work: it nulls each bound field and removes both click
 * listeners. It may run only once.
 */
package cn.ralvitor.ecalendar.module.weather.component.widget;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;

public class WeatherSmallAdLayout_ViewBinding implements Unbinder {
  private WeatherSmallAdLayout target;

  /**
   * Keeps the one-picture close view so unbind can detach its listener after target.mAdCloseImg
   * has been nulled.
   */
  private View adCloseImgView;

  /**
   * The three-picture close button has no field on the target, so this is the only reference
   * unbind has for removing its listener.
   */
  private View adCloseThreePicImgView;

  public WeatherSmallAdLayout_ViewBinding(final WeatherSmallAdLayout target, View source) {
    this.target = target;

    View view;
    target.mAdImg = Utils.findRequiredViewAsType(source, R.id.ad_img, "field 'mAdImg'", ETNetworkImageView.class);
    target.mAdLogoImg = Utils.findRequiredViewAsType(source, R.id.ad_logo_img, "field 'mAdLogoImg'", ETNetworkImageView.class);
    // The description names both the field and the click method, so a missing ad_close_img fails
    // with a message covering both uses.
    view = Utils.findRequiredView(source, R.id.ad_close_img, "field 'mAdCloseImg' and method 'onViewClicked'");
    // Checks that the view found above is an ImageView before assigning it; any other type fails
    // with the field name in the message.
    target.mAdCloseImg = Utils.castView(view, R.id.ad_close_img, "field 'mAdCloseImg'", ImageView.class);
    adCloseImgView = view;
    // DebouncingOnClickListener ignores further clicks until its posted reset runs, so a quick
    // double tap on the close button calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mAdTxt = Utils.findRequiredViewAsType(source, R.id.ad_txt, "field 'mAdTxt'", TextView.class);
    target.mAdLayout = Utils.findRequiredViewAsType(source, R.id.ad_layout, "field 'mAdLayout'", ETADLayout.class);
    target.mNativeAdContainer = Utils.findRequiredViewAsType(source, R.id.native_ad_container, "field 'mNativeAdContainer'", FrameLayout.class);
    target.mAdOnePicLayout = Utils.findRequiredViewAsType(source, R.id.ad_one_pic_layout, "field 'mAdOnePicLayout'", RelativeLayout.class);
    target.mLlThreePicParent = Utils.findRequiredViewAsType(source, R.id.ll_three_pic_parent, "field 'mLlThreePicParent'", LinearLayout.class);
    target.mTvThreePicAdTitle = Utils.findRequiredViewAsType(source, R.id.tv_three_pic_ad_title, "field 'mTvThreePicAdTitle'", TextView.class);
    target.mEtImg1 = Utils.findRequiredViewAsType(source, R.id.et_img_1, "field 'mEtImg1'", ETNetworkImageView.class);
    target.mEtImg2 = Utils.findRequiredViewAsType(source, R.id.et_img_2, "field 'mEtImg2'", ETNetworkImageView.class);
    target.mEtImg3 = Utils.findRequiredViewAsType(source, R.id.et_img_3, "field 'mEtImg3'", ETNetworkImageView.class);
    target.mAdLogoThreePicImg = Utils.findRequiredViewAsType(source, R.id.ad_logo_three_pic_img, "field 'mAdLogoThreePicImg'", ETNetworkImageView.class);
    target.mAdTagTxt = Utils.findRequiredViewAsType(source, R.id.ad_tag_txt, "field 'mAdTagTxt'", TextView.class);
    target.mBigAdTagTxt = Utils.findRequiredViewAsType(source, R.id.big_ad_txt, "field 'mBigAdTagTxt'", TextView.class);
    // Only a click handler is wired here; no target field receives this view.
    view = Utils.findRequiredView(source, R.id.ad_close_three_pic_img, "method 'onViewClicked'");
    adCloseThreePicImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    WeatherSmallAdLayout target = this.target;
    // Clearing target makes unbind one-shot: a second call finds null and throws instead of
    // nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAdImg = null;
    target.mAdLogoImg = null;
    target.mAdCloseImg = null;
    target.mAdTxt = null;
    target.mAdLayout = null;
    target.mNativeAdContainer = null;
    target.mAdOnePicLayout = null;
    target.mLlThreePicParent = null;
    target.mTvThreePicAdTitle = null;
    target.mEtImg1 = null;
    target.mEtImg2 = null;
    target.mEtImg3 = null;
    target.mAdLogoThreePicImg = null;
    target.mAdTagTxt = null;
    target.mBigAdTagTxt = null;

    // The anonymous listeners capture the target, so removing them stops the views from holding
    // the layout after unbinding.
    adCloseImgView.setOnClickListener(null);
    adCloseImgView = null;
    adCloseThreePicImgView.setOnClickListener(null);
    adCloseThreePicImgView = null;
  }
}
