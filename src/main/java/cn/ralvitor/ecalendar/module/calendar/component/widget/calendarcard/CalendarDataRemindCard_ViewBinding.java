/*
 * Connects CalendarDataRemindCard's annotated fields to views in its inflated layout and routes
 * taps on the more-link to onViewClicked. The constructor runs when the card calls
 * ButterKnife.bind. It looks each id up under source and writes the result straight into the
 * card's package-private fields, which is why those fields cannot be private. unbind undoes this:
 * it clears each field it set and detaches the one listener it added, and a second call throws.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class CalendarDataRemindCard_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, which is how a second unbind is detected.
   */
  private CalendarDataRemindCard target;

  /**
   * The only view given a listener here, kept so unbind can remove it. The row containers'
   * listeners are set by the card itself and are not touched by this class.
   */
  private View clickView;

  public CalendarDataRemindCard_ViewBinding(CalendarDataRemindCard target, View source) {
    this.target = target;

    // findRequiredView throws if the id is absent under source, so a layout missing any of these
    // ids fails at bind time rather than later through a null field. The string argument only
    // feeds that error message.
    target.mCalendarDataRemindTitleImg = Utils.findRequiredView(source, R.id.calendar_data_remind_title_img, "field 'mCalendarDataRemindTitleImg'");
    target.mCalendarDataRemindTitleTv = Utils.findRequiredViewAsType(source, R.id.calendar_data_remind_title_tv, "field 'mCalendarDataRemindTitleTv'", TextView.class);
    // This id backs both a field and a click method, so it is looked up once without a type. The
    // same instance is then cast and given the listener.
    View view = Utils.findRequiredView(source, R.id.calendar_more_tv, "field 'mCalendarMoreTv' and method 'onViewClicked'");
    target.mCalendarMoreTv = Utils.castView(view, R.id.calendar_more_tv, "field 'mCalendarMoreTv'", TextView.class);
    clickView = view;
    // ButterKnife's debouncing listener drops taps that arrive in quick succession, so a double
    // tap does not start the list activity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    // findRequiredViewAsType also throws if the found view is not of the given class. The lookups
    // are independent, so their order does not matter.
    target.mTvDateOne = Utils.findRequiredViewAsType(source, R.id.tv_date_one, "field 'mTvDateOne'", TextView.class);
    target.mTvMonthOne = Utils.findRequiredViewAsType(source, R.id.tv_month_one, "field 'mTvMonthOne'", TextView.class);
    target.mTvNameOne = Utils.findRequiredViewAsType(source, R.id.tv_name_one, "field 'mTvNameOne'", TextView.class);
    target.mTvDetailDateOne = Utils.findRequiredViewAsType(source, R.id.tv_detail_date_one, "field 'mTvDetailDateOne'", TextView.class);
    target.mTvNextTimeOne = Utils.findRequiredViewAsType(source, R.id.tv_next_time_one, "field 'mTvNextTimeOne'", TextView.class);
    target.mLlContentOne = Utils.findRequiredViewAsType(source, R.id.ll_content_one, "field 'mLlContentOne'", LinearLayout.class);
    target.mTvDateTwo = Utils.findRequiredViewAsType(source, R.id.tv_date_two, "field 'mTvDateTwo'", TextView.class);
    target.mTvMonthTwo = Utils.findRequiredViewAsType(source, R.id.tv_month_two, "field 'mTvMonthTwo'", TextView.class);
    target.mTvNameTwo = Utils.findRequiredViewAsType(source, R.id.tv_name_two, "field 'mTvNameTwo'", TextView.class);
    target.mTvDetailDateTwo = Utils.findRequiredViewAsType(source, R.id.tv_detail_date_two, "field 'mTvDetailDateTwo'", TextView.class);
    target.mTvNextTimeTwo = Utils.findRequiredViewAsType(source, R.id.tv_next_time_two, "field 'mTvNextTimeTwo'", TextView.class);
    target.mLlContentTwo = Utils.findRequiredViewAsType(source, R.id.ll_content_two, "field 'mLlContentTwo'", LinearLayout.class);
    target.mTvDateThree = Utils.findRequiredViewAsType(source, R.id.tv_date_three, "field 'mTvDateThree'", TextView.class);
    target.mTvMonthThree = Utils.findRequiredViewAsType(source, R.id.tv_month_three, "field 'mTvMonthThree'", TextView.class);
    target.mTvNameThree = Utils.findRequiredViewAsType(source, R.id.tv_name_three, "field 'mTvNameThree'", TextView.class);
    target.mTvDetailDateThree = Utils.findRequiredViewAsType(source, R.id.tv_detail_date_three, "field 'mTvDetailDateThree'", TextView.class);
    target.mTvNextTimeThree = Utils.findRequiredViewAsType(source, R.id.tv_next_time_three, "field 'mTvNextTimeThree'", TextView.class);
    target.mLlContentThree = Utils.findRequiredViewAsType(source, R.id.ll_content_three, "field 'mLlContentThree'", LinearLayout.class);
    target.mTvDateFour = Utils.findRequiredViewAsType(source, R.id.tv_date_four, "field 'mTvDateFour'", TextView.class);
    target.mTvMonthFour = Utils.findRequiredViewAsType(source, R.id.tv_month_four, "field 'mTvMonthFour'", TextView.class);
    target.mTvNameFour = Utils.findRequiredViewAsType(source, R.id.tv_name_four, "field 'mTvNameFour'", TextView.class);
    target.mTvDetailDateFour = Utils.findRequiredViewAsType(source, R.id.tv_detail_date_four, "field 'mTvDetailDateFour'", TextView.class);
    target.mTvNextTimeFour = Utils.findRequiredViewAsType(source, R.id.tv_next_time_four, "field 'mTvNextTimeFour'", TextView.class);
    target.mLlContentFour = Utils.findRequiredViewAsType(source, R.id.ll_content_four, "field 'mLlContentFour'", LinearLayout.class);
    // Looked up as a ConstraintLayout. The card's hideCard and showCard cast its layout params.
    target.mLifeAlmanacLayout = Utils.findRequiredViewAsType(source, R.id.life_almanac_layout, "field 'mLifeAlmanacLayout'", ConstraintLayout.class);
    target.mTvFlagOne = Utils.findRequiredViewAsType(source, R.id.tv_flag_one, "field 'mTvFlagOne'", TextView.class);
    target.mTvFlagTwo = Utils.findRequiredViewAsType(source, R.id.tv_flag_two, "field 'mTvFlagTwo'", TextView.class);
    target.mTvFlagThree = Utils.findRequiredViewAsType(source, R.id.tv_flag_three, "field 'mTvFlagThree'", TextView.class);
    target.mTvFlagFour = Utils.findRequiredViewAsType(source, R.id.tv_flag_four, "field 'mTvFlagFour'", TextView.class);
  }

  @Override
  public void unbind() {
    // A local copy lets the field be nulled first while the clearing below still reaches the card.
    CalendarDataRemindCard target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any access to these card fields throws a NullPointerException, and the card no
    // longer holds the views.
    target.mCalendarDataRemindTitleImg = null;
    target.mCalendarDataRemindTitleTv = null;
    target.mCalendarMoreTv = null;
    target.mTvDateOne = null;
    target.mTvMonthOne = null;
    target.mTvNameOne = null;
    target.mTvDetailDateOne = null;
    target.mTvNextTimeOne = null;
    target.mLlContentOne = null;
    target.mTvDateTwo = null;
    target.mTvMonthTwo = null;
    target.mTvNameTwo = null;
    target.mTvDetailDateTwo = null;
    target.mTvNextTimeTwo = null;
    target.mLlContentTwo = null;
    target.mTvDateThree = null;
    target.mTvMonthThree = null;
    target.mTvNameThree = null;
    target.mTvDetailDateThree = null;
    target.mTvNextTimeThree = null;
    target.mLlContentThree = null;
    target.mTvDateFour = null;
    target.mTvMonthFour = null;
    target.mTvNameFour = null;
    target.mTvDetailDateFour = null;
    target.mTvNextTimeFour = null;
    target.mLlContentFour = null;
    target.mLifeAlmanacLayout = null;
    target.mTvFlagOne = null;
    target.mTvFlagTwo = null;
    target.mTvFlagThree = null;
    target.mTvFlagFour = null;

    // Removing the listener drops the anonymous class's hold on the card.
    clickView.setOnClickListener(null);
    clickView = null;
  }
}
