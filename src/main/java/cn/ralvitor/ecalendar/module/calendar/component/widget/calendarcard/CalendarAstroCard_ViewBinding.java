/*
 * Connects a CalendarAstroCard to the views in its inflated layout and routes clicks on four of
 * those views to the card's onViewClicked handler. The constructor looks up each id under source,
 * casts the result to the field's type, and stores it on the card. Four clickable views are also
 * kept in this object so that unbind can detach their listeners later. unbind clears every field
 * it set on the card and removes those listeners. It may run only once, because target is set to
 * null on the first call.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.customviews.roundimageview.RoundedImageView;
import cn.ralvitor.ecalendar.play.R;

public class CalendarAstroCard_ViewBinding implements Unbinder {
  /**
   * The card whose fields this object fills. It becomes null after unbind, which is how a second
   * unbind call is detected.
   */
  private CalendarAstroCard target;

  /**
   * Holds the clickable view only so unbind can remove its click listener. The three view fields
   * below serve the same purpose.
   */
  private View viewCalendarAstroImg;

  private View viewCalendarAstroChangeImg;

  private View viewLifeAlmanacLayout;

  private View viewImgShare;

  public CalendarAstroCard_ViewBinding(final CalendarAstroCard target, View source) {
    this.target = target;

    View view;
    // The description string names the field and the handler method. With ButterKnife's Utils it
    // is used only to build the error message when the id is absent from source or has the wrong
    // type.
    view = Utils.findRequiredView(source, R.id.calendar_astro_img, "field 'mCalendarAstroImg' and method 'onViewClicked'");
    target.mCalendarAstroImg = Utils.castView(view, R.id.calendar_astro_img, "field 'mCalendarAstroImg'", ImageView.class);
    viewCalendarAstroImg = view;
    // DebouncingOnClickListener ignores a click that follows another too closely. Each of the four
    // listeners passes the clicked view on, so onViewClicked can tell them apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // This lookup has no castView step, so the view is stored as a plain View with no type check.
    target.mCalendarAstroTitleImg = Utils.findRequiredView(source, R.id.calendar_astro_title_img, "field 'mCalendarAstroTitleImg'");
    view = Utils.findRequiredView(source, R.id.calendar_astro_change_img, "field 'mCalendarAstroChangeImg' and method 'onViewClicked'");
    target.mCalendarAstroChangeImg = Utils.castView(view, R.id.calendar_astro_change_img, "field 'mCalendarAstroChangeImg'", ImageView.class);
    viewCalendarAstroChangeImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mCalendarAstroYsTitleTxt = Utils.findRequiredViewAsType(source, R.id.calendar_astro_ys_title_txt, "field 'mCalendarAstroYsTitleTxt'", TextView.class);
    target.mCalendarAstroYsBar = Utils.findRequiredViewAsType(source, R.id.calendar_astro_ys_bar, "field 'mCalendarAstroYsBar'", RatingBar.class);
    target.mCalendarAstroMatchTitleTxt = Utils.findRequiredViewAsType(source, R.id.calendar_astro_match_title_txt, "field 'mCalendarAstroMatchTitleTxt'", TextView.class);
    target.mCalendarAstroMatchContentTxt = Utils.findRequiredViewAsType(source, R.id.calendar_astro_match_content_txt, "field 'mCalendarAstroMatchContentTxt'", TextView.class);
    target.mCalendarAstroEmptyTxt = Utils.findRequiredViewAsType(source, R.id.calendar_astro_empty_txt, "field 'mCalendarAstroEmptyTxt'", TextView.class);
    target.mCalendarAstroColorTitleTxt = Utils.findRequiredViewAsType(source, R.id.calendar_astro_color_title_txt, "field 'mCalendarAstroColorTitleTxt'", TextView.class);
    target.mCalendarAstroColorTxt = Utils.findRequiredViewAsType(source, R.id.calendar_astro_color_txt, "field 'mCalendarAstroColorTxt'", TextView.class);
    target.mCalendarAstroNumTitleTxt = Utils.findRequiredViewAsType(source, R.id.calendar_astro_num_title_txt, "field 'mCalendarAstroNumTitleTxt'", TextView.class);
    target.mCalendarAstroNumTxt = Utils.findRequiredViewAsType(source, R.id.calendar_astro_num_txt, "field 'mCalendarAstroNumTxt'", TextView.class);
    target.mCalendarAstroLoveHintTxt = Utils.findRequiredViewAsType(source, R.id.calendar_astro_love_hint_txt, "field 'mCalendarAstroLoveHintTxt'", TextView.class);
    target.mCalendarAstroTypeImg = Utils.findRequiredViewAsType(source, R.id.calendar_astro_type_img, "field 'mCalendarAstroTypeImg'", RoundedImageView.class);
    // The layout id calendar_astro_date differs from the field name mCalendarAstroDateTxt.
    // Renaming either one requires updating this line.
    target.mCalendarAstroDateTxt = Utils.findRequiredViewAsType(source, R.id.calendar_astro_date, "field 'mCalendarAstroDateTxt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.life_almanac_layout, "field 'lifeAlmanacLayout' and method 'onViewClicked'");
    target.lifeAlmanacLayout = Utils.castView(view, R.id.life_almanac_layout, "field 'lifeAlmanacLayout'", ConstraintLayout.class);
    viewLifeAlmanacLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mCalendarAstroTitleTv = Utils.findRequiredViewAsType(source, R.id.calendar_astro_title_tv, "field 'mCalendarAstroTitleTv'", TextView.class);
    // img_share has no field on the card. It is looked up only to attach the click handler, so the
    // error text mentions just the method.
    view = Utils.findRequiredView(source, R.id.img_share, "method 'onViewClicked'");
    viewImgShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CalendarAstroCard target = this.target;
    // Guards against a second unbind. Without it, the listener cleanup below would fail on the
    // view fields, which are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCalendarAstroImg = null;
    target.mCalendarAstroTitleImg = null;
    target.mCalendarAstroChangeImg = null;
    target.mCalendarAstroYsTitleTxt = null;
    target.mCalendarAstroYsBar = null;
    target.mCalendarAstroMatchTitleTxt = null;
    target.mCalendarAstroMatchContentTxt = null;
    target.mCalendarAstroEmptyTxt = null;
    target.mCalendarAstroColorTitleTxt = null;
    target.mCalendarAstroColorTxt = null;
    target.mCalendarAstroNumTitleTxt = null;
    target.mCalendarAstroNumTxt = null;
    target.mCalendarAstroLoveHintTxt = null;
    target.mCalendarAstroTypeImg = null;
    target.mCalendarAstroDateTxt = null;
    target.lifeAlmanacLayout = null;
    target.mCalendarAstroTitleTv = null;

    // Removing each listener keeps the views from holding the anonymous listeners, which reference
    // the card, after unbind.
    viewCalendarAstroImg.setOnClickListener(null);
    viewCalendarAstroImg = null;
    viewCalendarAstroChangeImg.setOnClickListener(null);
    viewCalendarAstroChangeImg = null;
    viewLifeAlmanacLayout.setOnClickListener(null);
    viewLifeAlmanacLayout = null;
    viewImgShare.setOnClickListener(null);
    viewImgShare = null;
  }
}
