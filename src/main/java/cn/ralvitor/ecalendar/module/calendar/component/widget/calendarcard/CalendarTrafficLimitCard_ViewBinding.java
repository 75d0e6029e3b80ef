/*
 * Connects a CalendarTrafficLimitCard to the views inside its inflated layout. The constructor
 * looks up each view by resource id and stores it in a field of the card. Four containers get
 * click listeners that all call the card's onViewClicked. unbind reverses this: it clears the
 * card's fields, removes the four listeners and drops its own references. The constructor must
 * therefore run before the card uses its view fields, and unbind may run only once.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.play.R;

/**
 * Keeps the four clickable views as its own fields, apart from the card's fields, so unbind can
 * still remove their listeners after it has nulled the card's references.
 */
public class CalendarTrafficLimitCard_ViewBinding implements Unbinder {
    /**
     * Holds the bound card until unbind. A null value here marks the bindings as already cleared.
     */
    private CalendarTrafficLimitCard target;
    /**
     * Each of these four fields holds a view that has a click listener, so unbind can detach that
     * listener later.
     */
    private View todayParentView;
    private View tomorrowParentView;
    private View noCityView;
    private View settingTxtView;

    public CalendarTrafficLimitCard_ViewBinding(CalendarTrafficLimitCard target, View source) {
        this.target = target;

        // findRequiredView fails with an exception naming the quoted field when the layout has no
        // view with this id. The card's constructor therefore fails early if its layout is missing
        // a part.
        target.mCalendarTrafficlimitTitleImg = Utils.findRequiredView(source, R.id.calendar_trafficlimit_title_img, "field 'mCalendarTrafficlimitTitleImg'");
        target.mCalendarTrafficLimitTitleTv = Utils.findRequiredViewAsType(source, R.id.calendar_trafficlimit_title_tv, "field 'mCalendarTrafficLimitTitleTv'", TextView.class);
        target.mCalendarTrafficlimitTodayTxt = Utils.findRequiredViewAsType(source, R.id.calendar_trafficlimit_today_txt, "field 'mCalendarTrafficlimitTodayTxt'", TextView.class);
        target.mCalendarTrafficlimitTodayNumberTxt = Utils.findRequiredViewAsType(source, R.id.calendar_trafficlimit_today_number_txt, "field 'mCalendarTrafficlimitTodayNumberTxt'", TextView.class);
        target.mCalendarTrafficlimitTodayStatusTxt = Utils.findRequiredViewAsType(source, R.id.calendar_trafficlimit_today_status_txt, "field 'mCalendarTrafficlimitTodayStatusTxt'", TextView.class);
        target.mCalendarTrafficlimitTomorrowTxt = Utils.findRequiredViewAsType(source, R.id.calendar_trafficlimit_tomorrow_txt, "field 'mCalendarTrafficlimitTomorrowTxt'", TextView.class);
        target.mCalendarTrafficlimitTomorrowNumberTxt = Utils.findRequiredViewAsType(source, R.id.calendar_trafficlimit_tomorrow_number_txt, "field 'mCalendarTrafficlimitTomorrowNumberTxt'", TextView.class);
        target.mCalendarTrafficlimitTomorrowStatusTxt = Utils.findRequiredViewAsType(source, R.id.calendar_trafficlimit_tomorrow_status_txt, "field 'mCalendarTrafficlimitTomorrowStatusTxt'", TextView.class);
        target.mCalendarCardLoadingView = Utils.findRequiredViewAsType(source, R.id.calendar_card_loading_view, "field 'mCalendarCardLoadingView'", LoadingView.class);
        View view;
        // The single local view variable is reused for each clickable container. Each one is
        // looked up, cast into the card's field, remembered here, and then given a listener, in
        // that order.
        view = Utils.findRequiredView(source, R.id.calendar_trafficlimit_today_parent, "field 'mCalendarTrafficlimitTodayParent' and method 'onViewClicked'");
        target.mCalendarTrafficlimitTodayParent = Utils.castView(view, R.id.calendar_trafficlimit_today_parent, "field 'mCalendarTrafficlimitTodayParent'", RelativeLayout.class);
        todayParentView = view;
        // All four listeners call the same onViewClicked, so the card must tell the today,
        // tomorrow, no-city and setting views apart by their ids. ButterKnife's debouncing
        // listener drops a second click that arrives before the first one has been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.calendar_trafficlimit_tomorrow_parent, "field 'mCalendarTrafficlimitTomorrowParent' and method 'onViewClicked'");
        target.mCalendarTrafficlimitTomorrowParent = Utils.castView(view, R.id.calendar_trafficlimit_tomorrow_parent, "field 'mCalendarTrafficlimitTomorrowParent'", RelativeLayout.class);
        tomorrowParentView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.calendar_trafficlimit_no_city, "field 'mCalendarTrafficlimitNoCity' and method 'onViewClicked'");
        target.mCalendarTrafficlimitNoCity = Utils.castView(view, R.id.calendar_trafficlimit_no_city, "field 'mCalendarTrafficlimitNoCity'", RelativeLayout.class);
        noCityView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.calendar_trafficLimit_setting_txt, "field 'mCalendarTrafficlimitSettingTxt' and method 'onViewClicked'");
        target.mCalendarTrafficlimitSettingTxt = Utils.castView(view, R.id.calendar_trafficLimit_setting_txt, "field 'mCalendarTrafficlimitSettingTxt'", TextView.class);
        settingTxtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The outer ConstraintLayout is bound last and has no listener.
        target.mCalendarTrafficlimitParent = Utils.findRequiredViewAsType(source, R.id.calendar_traffic_limit_parent, "field 'mCalendarTrafficlimitParent'", ConstraintLayout.class);
    }

    @Override
    public void unbind() {
        // Takes the target into a local and nulls the field before clearing anything, so a
        // repeated call is caught by the null check.
        CalendarTrafficLimitCard target = this.target;
        if(target == null) {
            // A second unbind throws IllegalStateException instead of silently doing nothing.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.mCalendarTrafficlimitTitleImg = null;
            target.mCalendarTrafficLimitTitleTv = null;
            target.mCalendarTrafficlimitTodayTxt = null;
            target.mCalendarTrafficlimitTodayNumberTxt = null;
            target.mCalendarTrafficlimitTodayStatusTxt = null;
            target.mCalendarTrafficlimitTomorrowTxt = null;
            target.mCalendarTrafficlimitTomorrowNumberTxt = null;
            target.mCalendarTrafficlimitTomorrowStatusTxt = null;
            target.mCalendarCardLoadingView = null;
            target.mCalendarTrafficlimitTodayParent = null;
            target.mCalendarTrafficlimitTomorrowParent = null;
            target.mCalendarTrafficlimitNoCity = null;
            target.mCalendarTrafficlimitSettingTxt = null;
            target.mCalendarTrafficlimitParent = null;
            // Removing each listener stops the view from keeping a reference to the card through
            // its anonymous listener. Nulling the field afterwards makes this object drop the view
            // as well.
            this.todayParentView.setOnClickListener(null);
            this.todayParentView = null;
            this.tomorrowParentView.setOnClickListener(null);
            this.tomorrowParentView = null;
            this.noCityView.setOnClickListener(null);
            this.noCityView = null;
            this.settingTxtView.setOnClickListener(null);
            this.settingTxtView = null;
        }
    }
}
