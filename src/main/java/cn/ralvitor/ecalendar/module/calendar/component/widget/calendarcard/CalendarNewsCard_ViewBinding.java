/*
 * ButterKnife binding for CalendarNewsCard that looks up each bound view in the inflated source,
 * stores it in the card's fields, and sends clicks on the "more" label and the change layout to
 * onViewClicked. unbind undoes all of this and can run only once.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

/**
 * Created by ButterKnife.bind in the card's constructor.
 */
public class CalendarNewsCard_ViewBinding implements Unbinder {
    private CalendarNewsCard target;

    /**
     * The clickable views are kept so unbind can detach their listeners after the card's fields
     * are cleared.
     */
    private View viewCalendarMoreTv;
    private View viewNewsChangeLayout;

    public CalendarNewsCard_ViewBinding(CalendarNewsCard target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws if the id is missing from the inflated layout, and the
        // quoted text names the field in that error.
        target.calendarNewsTitleImg = Utils.findRequiredView(source, R.id.calendar_news_title_img, "field 'calendarNewsTitleImg'");
        target.newsRefreshImg = Utils.findRequiredViewAsType(source, R.id.news_refresh_img, "field 'newsRefreshImg'", ImageView.class);
        target.mCalendarNewsContentList = Utils.findRequiredViewAsType(source, R.id.calendar_news_content_list, "field 'mCalendarNewsContentList'", LinearLayout.class);
        // The same view fills the field and receives the click handler, so it is found once and
        // then cast.
        view = Utils.findRequiredView(source, R.id.calendar_more_tv, "field 'mCalendarMoreTv' and method 'onViewClicked'");
        target.mCalendarMoreTv = Utils.castView(view, R.id.calendar_more_tv, "field 'mCalendarMoreTv'", TextView.class);
        viewCalendarMoreTv = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.mCalendarNewsParent = Utils.findRequiredViewAsType(source, R.id.calendar_news_parent, "field 'mCalendarNewsParent'", ConstraintLayout.class);
        target.mCalendarNewsTitleTv = Utils.findRequiredViewAsType(source, R.id.calendar_news_title_tv, "field 'mCalendarNewsTitleTv'", TextView.class);
        // The change layout has no field in the card and is looked up only to attach the click
        // handler.
        view = Utils.findRequiredView(source, R.id.news_change_layout, "method 'onViewClicked'");
        viewNewsChangeLayout = view;
        // The debouncing listener drops rapid repeated taps before they reach onViewClicked, which
        // would otherwise start overlapping reloads.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        CalendarNewsCard target = this.target;
        // A second unbind fails fast, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.calendarNewsTitleImg = null;
        target.newsRefreshImg = null;
        target.mCalendarNewsContentList = null;
        target.mCalendarMoreTv = null;
        target.mCalendarNewsParent = null;
        target.mCalendarNewsTitleTv = null;

        // Listeners are removed so the detached views no longer point back to the card.
        viewCalendarMoreTv.setOnClickListener(null);
        viewCalendarMoreTv = null;
        viewNewsChangeLayout.setOnClickListener(null);
        viewNewsChangeLayout = null;
    }
}
