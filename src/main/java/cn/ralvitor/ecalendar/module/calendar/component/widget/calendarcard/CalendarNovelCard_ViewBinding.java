/*
 * ButterKnife binding for CalendarNovelCard that fills the card's view fields from the inflated
 * source and sends clicks on the "more" label to the no-argument onViewClicked. unbind clears the
 * fields and that listener, and fails if it is called twice.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

/**
 * Created by ButterKnife.bind in the card's constructor.
 */
public class CalendarNovelCard_ViewBinding implements Unbinder {
    private CalendarNovelCard target;

    /**
     * Kept only so unbind can remove its click listener.
     */
    private View viewCalendarMoreTv;

    public CalendarNovelCard_ViewBinding(CalendarNovelCard target, View source) {
        this.target = target;

        View view;
        // The field named calendarNewsTitleImg is filled from the calendar_novel_title_img id.
        target.calendarNewsTitleImg = Utils.findRequiredView(source, R.id.calendar_novel_title_img, "field 'calendarNewsTitleImg'");
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        // A missing id throws, and the message names both the field and the click method bound to
        // this view.
        view = Utils.findRequiredView(source, R.id.calendar_more_tv, "field 'mcalendarMoreTv' and method 'onViewClicked'");
        target.mcalendarMoreTv = Utils.castView(view, R.id.calendar_more_tv, "field 'mcalendarMoreTv'", TextView.class);
        viewCalendarMoreTv = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The card's handler takes no view argument because it serves this single id.
                target.onViewClicked();
            }
        });
        target.mcalendarNovelParent = Utils.findRequiredViewAsType(source, R.id.calendar_novel_parent, "field 'mcalendarNovelParent'", ConstraintLayout.class);
        target.mcalendarNewsTitleTv = Utils.findRequiredViewAsType(source, R.id.calendar_news_title_tv, "field 'mcalendarNewsTitleTv'", TextView.class);
    }

    @Override
    public void unbind() {
        CalendarNovelCard target = this.target;
        // target is cleared on the first call, so a repeated unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.calendarNewsTitleImg = null;
        target.mRecyclerView = null;
        target.mcalendarMoreTv = null;
        target.mcalendarNovelParent = null;
        target.mcalendarNewsTitleTv = null;

        // Removing the listener drops the view's reference back to the card.
        viewCalendarMoreTv.setOnClickListener(null);
        viewCalendarMoreTv = null;
    }
}
