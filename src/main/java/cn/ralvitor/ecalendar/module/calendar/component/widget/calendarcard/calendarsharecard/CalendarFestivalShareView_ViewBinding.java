/*
 * Binds the festival card's row container and header date text from the inflated layout into
 * CalendarFestivalShareView, and clears both fields on unbind.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard.calendarsharecard;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

/**
 * Sets and clears the two bound fields of CalendarFestivalShareView. unbind may run once; a second
 * call throws IllegalStateException.
 */
public class CalendarFestivalShareView_ViewBinding implements Unbinder {
    private CalendarFestivalShareView target;

    public CalendarFestivalShareView_ViewBinding(CalendarFestivalShareView target, View source) {
        this.target = target;

        // Rows are added to and removed from this container later, so this id must name a
        // LinearLayout in the card layout.
        target.calendarFestivalParent = Utils.findRequiredViewAsType(source, R.id.calendar_festival_parent, "field 'calendarFestivalParent'", LinearLayout.class);
        // Only the header tv_date is bound here. Each row's own tv_date is looked up separately
        // within that row.
        target.mTvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'mTvDate'", TextView.class);
    }

    @Override
    public void unbind() {
        CalendarFestivalShareView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.calendarFestivalParent = null;
        target.mTvDate = null;
    }
}
