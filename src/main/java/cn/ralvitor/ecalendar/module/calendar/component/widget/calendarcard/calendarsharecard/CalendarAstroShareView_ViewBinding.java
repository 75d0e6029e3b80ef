/*
 * Copies views from the inflated astro card layout into the matching fields of
 * CalendarAstroShareView, and later clears those fields again. The constructor looks up fifteen
 * ids under source and casts each view to its field's type. ButterKnife.bind in the view's
 * constructor is expected to create this object by class name, after the layout has been inflated,
 * so that every id can be found. unbind then nulls the same fields.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard.calendarsharecard;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.customviews.roundimageview.RoundedImageView;
import cn.ralvitor.ecalendar.play.R;

public class CalendarAstroShareView_ViewBinding implements Unbinder {
    /**
     * Held only until unbind; a null value marks the bindings as cleared.
     */
    private CalendarAstroShareView target;

    /**
     * source is the root returned by inflation. Each lookup throws IllegalStateException when an
     * id is missing or its view has another type, and the quoted field name appears in the
     * message.
     */
    public CalendarAstroShareView_ViewBinding(CalendarAstroShareView target, View source) {
        this.target = target;

        target.mCalendarAstroImg = Utils.findRequiredViewAsType(source, R.id.calendar_astro_img, "field 'mCalendarAstroImg'", ImageView.class);
        target.mCalendarAstroChangeImg = Utils.findRequiredViewAsType(source, R.id.calendar_astro_change_img, "field 'mCalendarAstroChangeImg'", ImageView.class);
        target.mCalendarAstroDate = Utils.findRequiredViewAsType(source, R.id.calendar_astro_date_txt, "field 'mCalendarAstroDate'", TextView.class);
        target.mCalendarAstroYsTitleTxt = Utils.findRequiredViewAsType(source, R.id.calendar_astro_ys_title_txt, "field 'mCalendarAstroYsTitleTxt'", TextView.class);
        // setViewData calls setProgress on this field, so the id must point to a RatingBar or the
        // cast check fails here.
        target.mCalendarAstroYsBar = Utils.findRequiredViewAsType(source, R.id.calendar_astro_ys_bar, "field 'mCalendarAstroYsBar'", RatingBar.class);
        target.mCalendarAstroMatchTitleTxt = Utils.findRequiredViewAsType(source, R.id.calendar_astro_match_title_txt, "field 'mCalendarAstroMatchTitleTxt'", TextView.class);
        target.mCalendarAstroMatchContentTxt = Utils.findRequiredViewAsType(source, R.id.calendar_astro_match_content_txt, "field 'mCalendarAstroMatchContentTxt'", TextView.class);
        target.mCalendarAstroEmptyTxt = Utils.findRequiredViewAsType(source, R.id.calendar_astro_empty_txt, "field 'mCalendarAstroEmptyTxt'", TextView.class);
        target.mCalendarAstroColorTitleTxt = Utils.findRequiredViewAsType(source, R.id.calendar_astro_color_title_txt, "field 'mCalendarAstroColorTitleTxt'", TextView.class);
        target.mCalendarAstroColorTxt = Utils.findRequiredViewAsType(source, R.id.calendar_astro_color_txt, "field 'mCalendarAstroColorTxt'", TextView.class);
        target.mCalendarAstroNumTitleTxt = Utils.findRequiredViewAsType(source, R.id.calendar_astro_num_title_txt, "field 'mCalendarAstroNumTitleTxt'", TextView.class);
        target.mCalendarAstroNumTxt = Utils.findRequiredViewAsType(source, R.id.calendar_astro_num_txt, "field 'mCalendarAstroNumTxt'", TextView.class);
        // The whole inflated root is searched, so the first view with this id under source is the
        // one bound.
        target.mTvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'mTvDate'", TextView.class);
        target.mCalendarAstroLoveHintTxt = Utils.findRequiredViewAsType(source, R.id.calendar_astro_love_hint_txt, "field 'mCalendarAstroLoveHintTxt'", TextView.class);
        // The type check requires a RoundedImageView, so a layout that uses a plain ImageView for
        // this id fails at bind time.
        target.mCalendarAstroTypeImg = Utils.findRequiredViewAsType(source, R.id.calendar_astro_type_img, "field 'mCalendarAstroTypeImg'", RoundedImageView.class);
    }

    /**
     * unbind may run only once. Because target is nulled first, a second call finds null and
     * throws IllegalStateException.
     */
    @Override
    public void unbind() {
        // The local copy lets the fields be cleared after this.target has already been set to
        // null.
        CalendarAstroShareView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, every bound field of the view is null. Any later setBindData call would fail
        // on these fields.
        target.mCalendarAstroImg = null;
        target.mCalendarAstroChangeImg = null;
        target.mCalendarAstroDate = null;
        target.mCalendarAstroYsTitleTxt = null;
        target.mCalendarAstroYsBar = null;
        target.mCalendarAstroMatchTitleTxt = null;
        target.mCalendarAstroMatchContentTxt = null;
        target.mCalendarAstroEmptyTxt = null;
        target.mCalendarAstroColorTitleTxt = null;
        target.mCalendarAstroColorTxt = null;
        target.mCalendarAstroNumTitleTxt = null;
        target.mCalendarAstroNumTxt = null;
        target.mTvDate = null;
        target.mCalendarAstroLoveHintTxt = null;
        // This list mirrors the fifteen assignments in the constructor, so a field added there
        // must be cleared here too, or the view keeps that reference after unbind.
        target.mCalendarAstroTypeImg = null;
    }
}
