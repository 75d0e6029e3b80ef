/*
 * Connects CalendarWeatherTrendCard to its inflated layout, and is found by ButterKnife.bind
 * through the class name. The constructor looks up every annotated view in source, assigns each
 * one to the card's field, and installs click listeners on the two views that route to
 * onViewClicked, keeping references to both. unbind reverses this once by clearing the card's
 * fields and both listeners; a second call throws.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class CalendarWeatherTrendCard_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled by unbind; a null value marks the bindings as already
     * cleared.
     */
    private CalendarWeatherTrendCard target;

    /**
     * Held only so that unbind can remove the listener; the card's own fields are cleared
     * separately.
     */
    private View weatherCityTxtView;
    private View weatherMoreTxtView;

    public CalendarWeatherTrendCard_ViewBinding(CalendarWeatherTrendCard target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent from source, and the typed variants also throw if
        // the view has another class. The quoted text names the field or method for that error
        // message.
        target.mTitleView = Utils.findRequiredView(source, R.id.title_view, "field 'mTitleView'");
        target.mTitleTxt = Utils.findRequiredViewAsType(source, R.id.title_txt, "field 'mTitleTxt'", TextView.class);
        target.mWeatherCityFirstTxt = Utils.findRequiredViewAsType(source, R.id.weather_city_first_txt, "field 'mWeatherCityFirstTxt'", TextView.class);
        target.mWeatherIconFirstImg = Utils.findRequiredViewAsType(source, R.id.weather_icon_first_img, "field 'mWeatherIconFirstImg'", ImageView.class);
        target.mWeatherTempFirstTxt = Utils.findRequiredViewAsType(source, R.id.weather_temp_first_txt, "field 'mWeatherTempFirstTxt'", TextView.class);
        target.mWeatherCitySecondTxt = Utils.findRequiredViewAsType(source, R.id.weather_city_second_txt, "field 'mWeatherCitySecondTxt'", TextView.class);
        target.mWeatherIconSecondImg = Utils.findRequiredViewAsType(source, R.id.weather_icon_second_img, "field 'mWeatherIconSecondImg'", ImageView.class);
        target.mWeatherTempSecondTxt = Utils.findRequiredViewAsType(source, R.id.weather_temp_second_txt, "field 'mWeatherTempSecondTxt'", TextView.class);
        target.mWeatherCityThirdTxt = Utils.findRequiredViewAsType(source, R.id.weather_city_third_txt, "field 'mWeatherCityThirdTxt'", TextView.class);
        target.mWeatherIconThirdImg = Utils.findRequiredViewAsType(source, R.id.weather_icon_third_img, "field 'mWeatherIconThirdImg'", ImageView.class);
        target.mWeatherTempThirdTxt = Utils.findRequiredViewAsType(source, R.id.weather_temp_third_txt, "field 'mWeatherTempThirdTxt'", TextView.class);
        target.mWeatherCityForthTxt = Utils.findRequiredViewAsType(source, R.id.weather_city_forth_txt, "field 'mWeatherCityForthTxt'", TextView.class);
        target.mWeatherIconForthImg = Utils.findRequiredViewAsType(source, R.id.weather_icon_forth_img, "field 'mWeatherIconForthImg'", ImageView.class);
        target.mWeatherTempForthTxt = Utils.findRequiredViewAsType(source, R.id.weather_temp_forth_txt, "field 'mWeatherTempForthTxt'", TextView.class);
        target.mWeatherCityFifthTxt = Utils.findRequiredViewAsType(source, R.id.weather_city_fifth_txt, "field 'mWeatherCityFifthTxt'", TextView.class);
        target.mWeatherIconFifthImg = Utils.findRequiredViewAsType(source, R.id.weather_icon_fifth_img, "field 'mWeatherIconFifthImg'", ImageView.class);
        target.mWeatherTempFifthTxt = Utils.findRequiredViewAsType(source, R.id.weather_temp_fifth_txt, "field 'mWeatherTempFifthTxt'", TextView.class);
        View view;
        // weather_city_txt is both a field and a click target, so it is found once, then cast and
        // stored, and the same view receives the listener.
        view = Utils.findRequiredView(source, R.id.weather_city_txt, "field 'mWeatherCityTxt' and method 'onViewClicked'");
        target.mWeatherCityTxt = Utils.castView(view, R.id.weather_city_txt, "field 'mWeatherCityTxt'", TextView.class);
        weatherCityTxtView = view;
        // DebouncingOnClickListener ignores clicks that follow a handled one too closely, then
        // calls doClick, which forwards the view to onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.mWeatherTrendLayout = Utils.findRequiredViewAsType(source, R.id.weather_trend_layout, "field 'mWeatherTrendLayout'", LinearLayout.class);
        // weather_more_txt has no field on the card, so only its view is kept, for unbind.
        view = Utils.findRequiredView(source, R.id.weather_more_txt, "method 'onViewClicked'");
        weatherMoreTxtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        // Copying to a local and nulling the field before clearing makes a second unbind fail fast
        // instead of clearing again.
        CalendarWeatherTrendCard target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mTitleView = null;
        target.mTitleTxt = null;
        target.mWeatherCityFirstTxt = null;
        target.mWeatherIconFirstImg = null;
        target.mWeatherTempFirstTxt = null;
        target.mWeatherCitySecondTxt = null;
        target.mWeatherIconSecondImg = null;
        target.mWeatherTempSecondTxt = null;
        target.mWeatherCityThirdTxt = null;
        target.mWeatherIconThirdImg = null;
        target.mWeatherTempThirdTxt = null;
        target.mWeatherCityForthTxt = null;
        target.mWeatherIconForthImg = null;
        target.mWeatherTempForthTxt = null;
        target.mWeatherCityFifthTxt = null;
        target.mWeatherIconFifthImg = null;
        target.mWeatherTempFifthTxt = null;
        target.mWeatherCityTxt = null;
        target.mWeatherTrendLayout = null;

        // Removing the listeners drops the anonymous classes' captured reference to target, so the
        // views no longer keep the card reachable through them.
        weatherCityTxtView.setOnClickListener(null);
        weatherCityTxtView = null;
        weatherMoreTxtView.setOnClickListener(null);
        weatherMoreTxtView = null;
    }
}
