/*
 * ButterKnife binder for CalendarHistoryTodayCard. The constructor looks up the six bound views
 * and uses the card's container both as a field and as the click target. Clicks go to
 * onViewClicked through a debounced listener, and unbind nulls the fields and detaches that
 * listener.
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

public class CalendarHistoryTodayCard_ViewBinding implements Unbinder {
    private CalendarHistoryTodayCard target;

    /**
     * Holds the container so that unbind can still remove its listener after the target's field
     * has been cleared.
     */
    private View viewHistoryTodayParent;

    public CalendarHistoryTodayCard_ViewBinding(final CalendarHistoryTodayCard target, View source) {
        this.target = target;

        View view;
        target.calendarHistoryTodayDate = Utils.findRequiredViewAsType(source, R.id.calendar_history_today_date, "field 'calendarHistoryTodayDate'", TextView.class);
        target.calendarHistoryTodayMoreTxt = Utils.findRequiredViewAsType(source, R.id.calendar_history_today_more_txt, "field 'calendarHistoryTodayMoreTxt'", TextView.class);
        target.mCalendarHistoryItemParent = Utils.findRequiredViewAsType(source, R.id.calendar_history_item_parent, "field 'mCalendarHistoryItemParent'", LinearLayout.class);
        target.mCalendarHistoryTodayTitleImg = Utils.findRequiredView(source, R.id.calendar_history_today_title_img, "field 'mCalendarHistoryTodayTitleImg'");
        // The container is found once as a plain View for the listener and then cast. The layout
        // must therefore declare it as a ConstraintLayout, or castView fails.
        view = Utils.findRequiredView(source, R.id.calendar_history_today_parent, "field 'mCalendarHistoryTodayParent' and method 'onViewClicked'");
        target.mCalendarHistoryTodayParent = Utils.castView(view, R.id.calendar_history_today_parent, "field 'mCalendarHistoryTodayParent'", ConstraintLayout.class);
        viewHistoryTodayParent = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
        // Binding the title after the listener is harmless, because the listener does nothing
        // until a click.
        target.calendarHistoryTodayTitleTxt = Utils.findRequiredViewAsType(source, R.id.calendar_calendar_history_today_title_tv, "field 'calendarHistoryTodayTitleTxt'", TextView.class);
    }

    @Override
    public void unbind() {
        CalendarHistoryTodayCard target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.calendarHistoryTodayDate = null;
        target.calendarHistoryTodayMoreTxt = null;
        target.mCalendarHistoryItemParent = null;
        target.mCalendarHistoryTodayTitleImg = null;
        target.mCalendarHistoryTodayParent = null;
        target.calendarHistoryTodayTitleTxt = null;

        viewHistoryTodayParent.setOnClickListener(null);
        viewHistoryTodayParent = null;
    }
}
