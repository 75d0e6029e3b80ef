/*
 * Binds the views of CalendarSunMoonShareView, the card built by ButterKnife.bind in that view's
 * constructor. The constructor looks up each annotated view by id in the inflated layout and
 * assigns it to the matching field. unbind clears those fields again and can be called only once.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard.calendarsharecard;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.module.calendar.component.widget.CalendarMoonView;
import cn.ralvitor.ecalendar.module.calendar.component.widget.CalendarSunView;
import cn.ralvitor.ecalendar.play.R;

public class CalendarSunMoonShareView_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses it to detect a second call.
   */
  private CalendarSunMoonShareView target;

  public CalendarSunMoonShareView_ViewBinding(CalendarSunMoonShareView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, so a layout
    // change that drops or retypes one of these views fails at bind time rather than later in
    // setBindData.
    target.mSunriseTimeTxt = Utils.findRequiredViewAsType(source, R.id.sunrise_time_txt, "field 'mSunriseTimeTxt'", TextView.class);
    target.mSunsetTimeTxt = Utils.findRequiredViewAsType(source, R.id.sunset_time_txt, "field 'mSunsetTimeTxt'", TextView.class);
    target.mDayDurationTxt = Utils.findRequiredViewAsType(source, R.id.day_duration_txt, "field 'mDayDurationTxt'", TextView.class);
    target.mMoonRiseTimeTxt = Utils.findRequiredViewAsType(source, R.id.moon_rise_time_txt, "field 'mMoonRiseTimeTxt'", TextView.class);
    target.mMoonSetTimeTxt = Utils.findRequiredViewAsType(source, R.id.moon_set_time_txt, "field 'mMoonSetTimeTxt'", TextView.class);
    target.mMoonTypeTxt = Utils.findRequiredViewAsType(source, R.id.moon_type_txt, "field 'mMoonTypeTxt'", TextView.class);
    target.mSunriseView = Utils.findRequiredViewAsType(source, R.id.sun_view, "field 'mSunriseView'", CalendarSunView.class);
    target.mMoonView = Utils.findRequiredViewAsType(source, R.id.moon_view, "field 'mMoonView'", CalendarMoonView.class);
    target.mMoonRiseDayTxt = Utils.findRequiredViewAsType(source, R.id.moon_rise_day_txt, "field 'mMoonRiseDayTxt'", TextView.class);
    target.mMoonSetDayTxt = Utils.findRequiredViewAsType(source, R.id.moon_set_day_txt, "field 'mMoonSetDayTxt'", TextView.class);
    target.mTvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'mTvDate'", TextView.class);
  }

  @Override
  public void unbind() {
    CalendarSunMoonShareView target = this.target;
    // A second unbind throws instead of silently clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every view reference is set to null, so setBindData must not run on this target after
    // unbind.
    target.mSunriseTimeTxt = null;
    target.mSunsetTimeTxt = null;
    target.mDayDurationTxt = null;
    target.mMoonRiseTimeTxt = null;
    target.mMoonSetTimeTxt = null;
    target.mMoonTypeTxt = null;
    target.mSunriseView = null;
    target.mMoonView = null;
    target.mMoonRiseDayTxt = null;
    target.mMoonSetDayTxt = null;
    target.mTvDate = null;
  }
}
