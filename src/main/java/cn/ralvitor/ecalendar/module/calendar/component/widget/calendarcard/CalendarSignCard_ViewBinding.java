/*
 * Looks up the views of a CalendarSignCard by id inside a source view and stores them in the
 * card's fields. Clicks on the calendar_more_tv view and the calendar_sign_body view go to the
 * card's onViewClicked through debouncing listeners. The constructor does all the binding at once.
 * Unbind later nulls the same fields and detaches both listeners, and it works only once per
 * binding, because a second call finds target already null and throws IllegalStateException.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class CalendarSignCard_ViewBinding implements Unbinder {
    /**
     * Card being bound. Unbind sets it to null, which is how a repeated unbind is detected.
     */
    private CalendarSignCard target;
    /**
     * The clickable views are kept here, apart from the card's fields, so unbind can still remove
     * their listeners after those fields are cleared.
     */
    private View viewCalendarMoreTv;
    private View viewCalendarSignBody;

    public CalendarSignCard_ViewBinding(final CalendarSignCard calendarSignCard, View source) {
        this.target = calendarSignCard;
        // Each required lookup throws if the id is absent from source, and the typed lookups also
        // throw if the view is not of the given class. A layout missing any of these ids therefore
        // fails at bind time rather than through a null field later.
        calendarSignCard.calendarSignTitleImg = Utils.findRequiredView(source, R.id.calendar_sign_title_img, "field 'calendarSignTitleImg'");
        calendarSignCard.clSignParent = Utils.findRequiredViewAsType(source, R.id.cl_sign_parent, "field 'clSignParent'", ConstraintLayout.class);
        calendarSignCard.calendarNewsTitleTv = Utils.findRequiredViewAsType(source, R.id.calendar_news_title_tv, "field 'calendarNewsTitleTv'", TextView.class);
        // Looked up once as a plain View, so the same instance is both cast into the field and
        // given the click listener.
        View view = Utils.findRequiredView(source, R.id.calendar_more_tv, "field 'calendarMoreTv' and method 'onViewClicked'");
        calendarSignCard.calendarMoreTv = Utils.castView(view, R.id.calendar_more_tv, "field 'calendarMoreTv'", TextView.class);
        this.viewCalendarMoreTv = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                calendarSignCard.onViewClicked(v);
            }
        });
        calendarSignCard.tvQianci1 = Utils.findRequiredViewAsType(source, R.id.tv_qianci_1, "field 'tvQianci1'", TextView.class);
        calendarSignCard.tvQianci2 = Utils.findRequiredViewAsType(source, R.id.tv_qianci_2, "field 'tvQianci2'", TextView.class);
        calendarSignCard.tvQianci3 = Utils.findRequiredViewAsType(source, R.id.tv_qianci_3, "field 'tvQianci3'", TextView.class);
        calendarSignCard.tvQianci4 = Utils.findRequiredViewAsType(source, R.id.tv_qianci_4, "field 'tvQianci4'", TextView.class);
        calendarSignCard.tvQianci5 = Utils.findRequiredViewAsType(source, R.id.tv_qianci_5, "field 'tvQianci5'", TextView.class);
        calendarSignCard.tvSignType = Utils.findRequiredViewAsType(source, R.id.tv_sign_type, "field 'tvSignType'", TextView.class);
        // The body gets only a click listener and no field. Both listeners call the same
        // onViewClicked, which must tell the two views apart by id.
        View bodyView = Utils.findRequiredView(source, R.id.calendar_sign_body, "method 'onViewClicked'");
        this.viewCalendarSignBody = bodyView;
        bodyView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                calendarSignCard.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        CalendarSignCard calendarSignCard = this.target;
        if (calendarSignCard == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            calendarSignCard.calendarSignTitleImg = null;
            calendarSignCard.clSignParent = null;
            calendarSignCard.calendarNewsTitleTv = null;
            calendarSignCard.calendarMoreTv = null;
            calendarSignCard.tvQianci1 = null;
            calendarSignCard.tvQianci2 = null;
            calendarSignCard.tvQianci3 = null;
            calendarSignCard.tvQianci4 = null;
            calendarSignCard.tvQianci5 = null;
            calendarSignCard.tvSignType = null;
            this.viewCalendarMoreTv.setOnClickListener(null);
            this.viewCalendarMoreTv = null;
            this.viewCalendarSignBody.setOnClickListener(null);
            this.viewCalendarSignBody = null;
        }
    }
}
