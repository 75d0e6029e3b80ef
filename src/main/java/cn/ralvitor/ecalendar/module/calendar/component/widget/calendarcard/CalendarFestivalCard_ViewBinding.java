/*
 * ButterKnife binder for CalendarFestivalCard. The constructor fills the four bound view fields
 * from the source view and sends clicks on the share image to onViewClicked through a debounced
 * listener; unbind undoes both.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class CalendarFestivalCard_ViewBinding implements Unbinder {
    private CalendarFestivalCard target;

    /**
     * Kept so that unbind can detach the click listener.
     */
    private View viewImgShare;

    /**
     * The lookups fail with an error naming the described field or method when an id is missing or
     * has the wrong type, so the layout must contain all five ids.
     */
    public CalendarFestivalCard_ViewBinding(final CalendarFestivalCard target, View source) {
        this.target = target;

        View view;
        target.mCalendarTimeYijiTitleImg = Utils.findRequiredView(source, R.id.calendar_time_yiji_title_img, "field 'mCalendarTimeYijiTitleImg'");
        target.mCalendarFestivalParent = Utils.findRequiredViewAsType(source, R.id.calendar_festival_parent, "field 'mCalendarFestivalParent'", LinearLayout.class);
        target.llParent = Utils.findRequiredViewAsType(source, R.id.ll_parent, "field 'llParent'", LinearLayout.class);
        target.calendarAstroTitleTv = Utils.findRequiredViewAsType(source, R.id.calendar_astro_title_tv, "field 'calendarAstroTitleTv'", TextView.class);

        view = Utils.findRequiredView(source, R.id.img_share, "method 'onViewClicked'");
        viewImgShare = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        CalendarFestivalCard target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCalendarTimeYijiTitleImg = null;
        target.mCalendarFestivalParent = null;
        target.llParent = null;
        target.calendarAstroTitleTv = null;

        viewImgShare.setOnClickListener(null);
        viewImgShare = null;
    }
}
