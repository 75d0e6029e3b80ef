/*
 * Looks up each of the 21 @BindView views of a CalendarSunMoonCard by id inside a source view and
 * stores them in the card's fields. Clicks on weather_city_txt and share_img go to the card's
 * onViewClicked through debouncing listeners, which drop repeat clicks that arrive in quick
 * succession. Everything is bound in the constructor. Unbind nulls all those fields and detaches
 * both listeners, and it can succeed only once, since a second call finds target null and throws
 * IllegalStateException.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.module.calendar.component.widget.CalendarMoonView;
import cn.ralvitor.ecalendar.module.calendar.component.widget.CalendarSunView;
import cn.ralvitor.ecalendar.play.R;

public class CalendarSunMoonCard_ViewBinding implements Unbinder {
    /**
     * Null after unbind; the check on it guards against clearing twice.
     */
    private CalendarSunMoonCard target;
    /**
     * The two clickable views are held here, apart from the card's fields, so unbind can remove
     * their listeners after nulling those fields.
     */
    private View viewShareImg;
    private View viewWeatherCityTxt;

    public CalendarSunMoonCard_ViewBinding(final CalendarSunMoonCard calendarSunMoonCard, View source) {
        this.target = calendarSunMoonCard;
        // Required lookups throw when an id is missing from source, and typed lookups also throw
        // when the view is not of the named class. A layout lacking any of these ids therefore
        // fails here at bind time instead of leaving a null field.
        calendarSunMoonCard.mSunriseTxt = Utils.findRequiredViewAsType(source, R.id.sunrise_txt, "field 'mSunriseTxt'", TextView.class);
        calendarSunMoonCard.mSunriseTimeTxt = Utils.findRequiredViewAsType(source, R.id.sunrise_time_txt, "field 'mSunriseTimeTxt'", TextView.class);
        calendarSunMoonCard.mSunsetTxt = Utils.findRequiredViewAsType(source, R.id.sunset_txt, "field 'mSunsetTxt'", TextView.class);
        calendarSunMoonCard.mSunsetTimeTxt = Utils.findRequiredViewAsType(source, R.id.sunset_time_txt, "field 'mSunsetTimeTxt'", TextView.class);
        calendarSunMoonCard.mDayDurationTxt = Utils.findRequiredViewAsType(source, R.id.day_duration_txt, "field 'mDayDurationTxt'", TextView.class);
        calendarSunMoonCard.mMoonRiseTxt = Utils.findRequiredViewAsType(source, R.id.moon_rise_txt, "field 'mMoonRiseTxt'", TextView.class);
        calendarSunMoonCard.mMoonRiseTimeTxt = Utils.findRequiredViewAsType(source, R.id.moon_rise_time_txt, "field 'mMoonRiseTimeTxt'", TextView.class);
        calendarSunMoonCard.mMoonSetTxt = Utils.findRequiredViewAsType(source, R.id.moon_set_txt, "field 'mMoonSetTxt'", TextView.class);
        calendarSunMoonCard.mMoonSetTimeTxt = Utils.findRequiredViewAsType(source, R.id.moon_set_time_txt, "field 'mMoonSetTimeTxt'", TextView.class);
        calendarSunMoonCard.mMoonTypeTitleTxt = Utils.findRequiredViewAsType(source, R.id.moon_type_title_txt, "field 'mMoonTypeTitleTxt'", TextView.class);
        calendarSunMoonCard.mMoonTypeTxt = Utils.findRequiredViewAsType(source, R.id.moon_type_txt, "field 'mMoonTypeTxt'", TextView.class);
        // Looked up untyped because the field is a plain View. The card's reportCardView rounds
        // its background right after binding.
        calendarSunMoonCard.mTitleView = Utils.findRequiredView(source, R.id.title_view, "field 'mTitleView'");
        calendarSunMoonCard.mTitleTxt = Utils.findRequiredViewAsType(source, R.id.title_txt, "field 'mTitleTxt'", TextView.class);
        // The sun and moon drawing views are checked against the custom view classes, so the
        // layout must declare those exact types or subclasses.
        calendarSunMoonCard.mSunriseView = Utils.findRequiredViewAsType(source, R.id.sun_view, "field 'mSunriseView'", CalendarSunView.class);
        calendarSunMoonCard.mMoonView = Utils.findRequiredViewAsType(source, R.id.moon_view, "field 'mMoonView'", CalendarMoonView.class);
        // Looked up once as a plain View, so one instance serves as both the cast field value and
        // the listener's target. The description string names both uses for the error message.
        View view = Utils.findRequiredView(source, R.id.weather_city_txt, "field 'mWeatherCityTxt' and method 'onViewClicked'");
        calendarSunMoonCard.mWeatherCityTxt = Utils.castView(view, R.id.weather_city_txt, "field 'mWeatherCityTxt'", TextView.class);
        this.viewWeatherCityTxt = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                calendarSunMoonCard.onViewClicked(v);
            }
        });
        calendarSunMoonCard.mSunLayout = Utils.findRequiredViewAsType(source, R.id.sun_layout, "field 'mSunLayout'", LinearLayout.class);
        calendarSunMoonCard.mMoonLayout = Utils.findRequiredViewAsType(source, R.id.moon_layout, "field 'mMoonLayout'", LinearLayout.class);
        View view2 = Utils.findRequiredView(source, R.id.share_img, "field 'mShareImg' and method 'onViewClicked'");
        calendarSunMoonCard.mShareImg = Utils.castView(view2, R.id.share_img, "field 'mShareImg'", ImageView.class);
        this.viewShareImg = view2;
        // Both listeners call the same onViewClicked, which tells the two views apart by id. The
        // card's @OnClick annotation lists the same two ids.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                calendarSunMoonCard.onViewClicked(v);
            }
        });
        calendarSunMoonCard.mMoonRiseDayTxt = Utils.findRequiredViewAsType(source, R.id.moon_rise_day_txt, "field 'mMoonRiseDayTxt'", TextView.class);
        calendarSunMoonCard.mMoonSetDayTxt = Utils.findRequiredViewAsType(source, R.id.moon_set_day_txt, "field 'mMoonSetDayTxt'", TextView.class);
    }

    @Override
    public void unbind() {
        CalendarSunMoonCard calendarSunMoonCard = this.target;
        if (calendarSunMoonCard == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Cleared before the fields, so a later unbind hits the check above.
            this.target = null;
            calendarSunMoonCard.mSunriseTxt = null;
            calendarSunMoonCard.mSunriseTimeTxt = null;
            calendarSunMoonCard.mSunsetTxt = null;
            calendarSunMoonCard.mSunsetTimeTxt = null;
            calendarSunMoonCard.mDayDurationTxt = null;
            calendarSunMoonCard.mMoonRiseTxt = null;
            calendarSunMoonCard.mMoonRiseTimeTxt = null;
            calendarSunMoonCard.mMoonSetTxt = null;
            calendarSunMoonCard.mMoonSetTimeTxt = null;
            calendarSunMoonCard.mMoonTypeTitleTxt = null;
            calendarSunMoonCard.mMoonTypeTxt = null;
            calendarSunMoonCard.mTitleView = null;
            calendarSunMoonCard.mTitleTxt = null;
            calendarSunMoonCard.mSunriseView = null;
            calendarSunMoonCard.mMoonView = null;
            calendarSunMoonCard.mWeatherCityTxt = null;
            calendarSunMoonCard.mSunLayout = null;
            calendarSunMoonCard.mMoonLayout = null;
            calendarSunMoonCard.mShareImg = null;
            calendarSunMoonCard.mMoonRiseDayTxt = null;
            calendarSunMoonCard.mMoonSetDayTxt = null;
            // Listeners are removed through the held views, because the card's matching fields
            // were just set to null.
            this.viewWeatherCityTxt.setOnClickListener(null);
            this.viewWeatherCityTxt = null;
            this.viewShareImg.setOnClickListener(null);
            this.viewShareImg = null;
        }
    }
}
