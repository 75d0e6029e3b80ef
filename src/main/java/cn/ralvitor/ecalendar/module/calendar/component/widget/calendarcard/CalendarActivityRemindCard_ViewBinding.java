/*
 * Connects the card's annotated fields to views in the inflated layout and routes taps on the more
 * text to onViewClicked. unbind reverses this once, clearing the fields and the listener.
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

public class CalendarActivityRemindCard_ViewBinding implements Unbinder {
  private CalendarActivityRemindCard target;

  private View moreView;

  /**
   * Required lookups throw if an id is absent, and the description string names the field in that
   * error.
   */
  public CalendarActivityRemindCard_ViewBinding(CalendarActivityRemindCard target, View source) {
    this.target = target;

    View view;
    target.calendarActivityRemindTitleImg = Utils.findRequiredView(source, R.id.calendar_activity_remind_title_img, "field 'calendarActivityRemindTitleImg'");
    target.calendarRemindParent = Utils.findRequiredViewAsType(source, R.id.calendar_remind_parent, "field 'calendarRemindParent'", LinearLayout.class);
    target.mConstraintLayout = Utils.findRequiredViewAsType(source, R.id.cl_parent, "field 'mConstraintLayout'", ConstraintLayout.class);
    target.mConstraintActivityRemindTitle = Utils.findRequiredViewAsType(source, R.id.calendar_activity_remind_title_tv, "field 'mConstraintActivityRemindTitle'", TextView.class);
    // The more text is found once as a View, kept in moreView so unbind can detach its listener,
    // and then cast to TextView.
    view = Utils.findRequiredView(source, R.id.calendar_more_tv, "field 'mCalendarMoreTv' and method 'onViewClicked'");
    target.mCalendarMoreTv = Utils.castView(view, R.id.calendar_more_tv, "field 'mCalendarMoreTv'", TextView.class);
    moreView = view;
    // DebouncingOnClickListener drops taps that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CalendarActivityRemindCard target = this.target;
    // A second unbind throws because target is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.calendarActivityRemindTitleImg = null;
    target.calendarRemindParent = null;
    target.mConstraintLayout = null;
    target.mConstraintActivityRemindTitle = null;
    target.mCalendarMoreTv = null;

    // Removing the listener stops the view from holding a reference to the card.
    moreView.setOnClickListener(null);
    moreView = null;
  }
}
