/*
 * Binds the VIP center screen's views to a VipCenterActivity and routes clicks on ten of them to
 * its onViewClicked. The constructor looks up each view in the source hierarchy, stores fourteen
 * of them into the activity's fields, and attaches a debouncing click listener to each clickable
 * view. It also keeps each clickable view in a field of this class. unbind reverses that work by
 * clearing the activity fields and detaching every listener, and it may be called only once per
 * binding.
 */
package cn.ralvitor.ecalendar.module.mine.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.customviews.roundimageview.RoundedImageView;
import cn.ralvitor.ecalendar.module.mine.component.widget.VipDropScrollView;
import cn.ralvitor.ecalendar.play.R;

public class VipCenterActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind runs; after that it is null, which is how a second
   * unbind call is detected.
   */
  private VipCenterActivity target;

  /**
   * Each of these ten fields keeps a clickable view only so unbind can remove its listener; six of
   * them (the two pay select layouts and the ys, fw, back and help texts) have no matching field
   * in the activity.
   */
  private View viewVipCardImg;

  private View viewVipFwTxt;

  private View viewVipHelpTxt;

  private View viewVipWxPaySelectLayout;

  private View viewVipAliPaySelectImg;

  private View viewVipWxPaySelectImg;

  private View viewVipBackTxt;

  private View viewVipYsTxt;

  private View viewVipPayTxt;

  private View viewVipAliPaySelectLayout;

  /**
   * Every lookup is required: a missing id makes ButterKnife's Utils throw, and the quoted
   * description names the field or method in that error. target is declared final so the anonymous
   * listeners can capture it.
   */
  public VipCenterActivity_ViewBinding(final VipCenterActivity target, View source) {
    this.target = target;

    View view;
    target.mVipTopLayout = Utils.findRequiredViewAsType(source, R.id.vip_top_layout, "field 'mVipTopLayout'", RelativeLayout.class);
    target.mVipContentView = Utils.findRequiredViewAsType(source, R.id.vip_content_view, "field 'mVipContentView'", VipDropScrollView.class);
    // A view that is both a field and a click source is fetched once as a plain View, then cast
    // for the field and kept in the matching view field, so the listener goes on the same
    // instance.
    view = Utils.findRequiredView(source, R.id.vip_card_img, "field 'mVipCardImg' and method 'onViewClicked'");
    target.mVipCardImg = Utils.castView(view, R.id.vip_card_img, "field 'mVipCardImg'", ImageView.class);
    viewVipCardImg = view;
    // DebouncingOnClickListener drops repeat clicks that arrive before it re-enables itself on the
    // main thread, so a rapid double tap reaches onViewClicked once. All ten listeners pass the
    // clicked view itself, so onViewClicked can tell them apart by its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mVipUserAvatarImg = Utils.findRequiredViewAsType(source, R.id.vip_user_avatar_img, "field 'mVipUserAvatarImg'", RoundedImageView.class);
    target.mVipUserNickTxt = Utils.findRequiredViewAsType(source, R.id.vip_user_nick_txt, "field 'mVipUserNickTxt'", TextView.class);
    target.mVipUserTagImg = Utils.findRequiredViewAsType(source, R.id.vip_user_tag_img, "field 'mVipUserTagImg'", ImageView.class);
    target.mVipUserTimeTxt = Utils.findRequiredViewAsType(source, R.id.vip_user_time_txt, "field 'mVipUserTimeTxt'", TextView.class);
    target.mVipUserTipTxt = Utils.findRequiredViewAsType(source, R.id.vip_user_tip_txt, "field 'mVipUserTipTxt'", TextView.class);
    target.mVipPrivilegeRecyclerView = Utils.findRequiredViewAsType(source, R.id.vip_privilege_view, "field 'mVipPrivilegeRecyclerView'", RecyclerView.class);
    target.mVipGoodsRecyclerView = Utils.findRequiredViewAsType(source, R.id.vip_goods_view, "field 'mVipGoodsRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.vip_pay_txt, "field 'mVipPayTxt' and method 'onViewClicked'");
    target.mVipPayTxt = Utils.castView(view, R.id.vip_pay_txt, "field 'mVipPayTxt'", TextView.class);
    viewVipPayTxt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mCenterTitleTxt = Utils.findRequiredViewAsType(source, R.id.vip_center_title_txt, "field 'mCenterTitleTxt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.vip_wx_pay_select_img, "field 'mVipWxPaySelectImg' and method 'onViewClicked'");
    target.mVipWxPaySelectImg = Utils.castView(view, R.id.vip_wx_pay_select_img, "field 'mVipWxPaySelectImg'", ImageView.class);
    viewVipWxPaySelectImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.vip_ali_pay_select_img, "field 'mVipAliPaySelectImg' and method 'onViewClicked'");
    target.mVipAliPaySelectImg = Utils.castView(view, R.id.vip_ali_pay_select_img, "field 'mVipAliPaySelectImg'", ImageView.class);
    viewVipAliPaySelectImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // From here on the views are only click sources, so the lookup skips castView and no activity
    // field is set.
    view = Utils.findRequiredView(source, R.id.vip_ys_txt, "method 'onViewClicked'");
    viewVipYsTxt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.vip_fw_txt, "method 'onViewClicked'");
    viewVipFwTxt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.vip_back_txt, "method 'onViewClicked'");
    viewVipBackTxt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.vip_help_txt, "method 'onViewClicked'");
    viewVipHelpTxt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.vip_wx_pay_select_layout, "method 'onViewClicked'");
    viewVipWxPaySelectLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.vip_ali_pay_select_layout, "method 'onViewClicked'");
    viewVipAliPaySelectLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    // this.target is cleared before anything else, so any later unbind fails with the "Bindings
    // already cleared." exception.
    VipCenterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the activity no longer holds references to any of the bound views.
    target.mVipTopLayout = null;
    target.mVipContentView = null;
    target.mVipCardImg = null;
    target.mVipUserAvatarImg = null;
    target.mVipUserNickTxt = null;
    target.mVipUserTagImg = null;
    target.mVipUserTimeTxt = null;
    target.mVipUserTipTxt = null;
    target.mVipPrivilegeRecyclerView = null;
    target.mVipGoodsRecyclerView = null;
    target.mVipPayTxt = null;
    target.mCenterTitleTxt = null;
    target.mVipWxPaySelectImg = null;
    target.mVipAliPaySelectImg = null;

    // Listeners are removed through the stored views because each anonymous listener captures the
    // activity; each view field is then nulled as well.
    viewVipCardImg.setOnClickListener(null);
    viewVipCardImg = null;
    viewVipPayTxt.setOnClickListener(null);
    viewVipPayTxt = null;
    viewVipWxPaySelectImg.setOnClickListener(null);
    viewVipWxPaySelectImg = null;
    viewVipAliPaySelectImg.setOnClickListener(null);
    viewVipAliPaySelectImg = null;
    viewVipYsTxt.setOnClickListener(null);
    viewVipYsTxt = null;
    viewVipFwTxt.setOnClickListener(null);
    viewVipFwTxt = null;
    viewVipBackTxt.setOnClickListener(null);
    viewVipBackTxt = null;
    viewVipHelpTxt.setOnClickListener(null);
    viewVipHelpTxt = null;
    viewVipWxPaySelectLayout.setOnClickListener(null);
    viewVipWxPaySelectLayout = null;
    viewVipAliPaySelectLayout.setOnClickListener(null);
    viewVipAliPaySelectLayout = null;
  }
}
