/*
 * Shows a card with sunrise, sunset, day length and moon rise, set and name, or hides that content
 * and shows a city text opening AddCityActivity when the app has no weather info. The constructor
 * inflates the layout and binds the views. bindData then fills them from a CalendarCardBean whose
 * data is a CalendarCardWeatherBean, and refresh reloads that data from CalendarCardLoader and
 * binds again. The bean's hasBindData flag stops the same bean from being bound twice, so refresh
 * clears it first. Tapping the share icon records an event and posts the bean on the default
 * EventBus.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.WeatherDay;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardBean;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardWeatherBean;
import cn.ralvitor.ecalendar.bean.net.weather.WeatherMoonBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.calendar.component.card.CalendarCardLoader;
import cn.ralvitor.ecalendar.module.calendar.component.model.CalendarCardItem;
import cn.ralvitor.ecalendar.module.calendar.component.widget.CalendarMoonView;
import cn.ralvitor.ecalendar.module.calendar.component.widget.CalendarSunView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.weather.AddCityActivity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarSunMoonCard extends ETADLayout {
    /**
     * Kept for resources, string formatting and starting the city activity.
     */
    private Context context;
    /**
     * Last bean passed to bindData. Read by refresh, requestCardData and the share click, and null
     * until the first bindData.
     */
    private CalendarCardBean cardBean;
    @BindView(R.id.day_duration_txt)
    TextView mDayDurationTxt;
    @BindView(R.id.moon_layout)
    LinearLayout mMoonLayout;
    @BindView(R.id.moon_rise_day_txt)
    TextView mMoonRiseDayTxt;
    @BindView(R.id.moon_rise_time_txt)
    TextView mMoonRiseTimeTxt;
    @BindView(R.id.moon_rise_txt)
    TextView mMoonRiseTxt;
    @BindView(R.id.moon_set_day_txt)
    TextView mMoonSetDayTxt;
    @BindView(R.id.moon_set_time_txt)
    TextView mMoonSetTimeTxt;
    @BindView(R.id.moon_set_txt)
    TextView mMoonSetTxt;
    @BindView(R.id.moon_type_title_txt)
    TextView mMoonTypeTitleTxt;
    @BindView(R.id.moon_type_txt)
    TextView mMoonTypeTxt;
    @BindView(R.id.moon_view)
    CalendarMoonView mMoonView;
    @BindView(R.id.share_img)
    ImageView mShareImg;
    @BindView(R.id.sun_layout)
    LinearLayout mSunLayout;
    @BindView(R.id.sunrise_time_txt)
    TextView mSunriseTimeTxt;
    @BindView(R.id.sunrise_txt)
    TextView mSunriseTxt;
    @BindView(R.id.sun_view)
    CalendarSunView mSunriseView;
    @BindView(R.id.sunset_time_txt)
    TextView mSunsetTimeTxt;
    @BindView(R.id.sunset_txt)
    TextView mSunsetTxt;
    @BindView(R.id.title_txt)
    TextView mTitleTxt;
    @BindView(R.id.title_view)
    View mTitleView;
    @BindView(R.id.weather_city_txt)
    TextView mWeatherCityTxt;

    public CalendarSunMoonCard(Context context) {
        this(context, null);
    }

    public CalendarSunMoonCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors chain here, so init runs once whichever constructor is used.
     */
    public CalendarSunMoonCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void reportCardView() {
        // Rounds the title view's background with a radius taken from the common_len_3px
        // dimension. It needs mTitleView to be bound already.
        CalendarUtils.setRoundBackground(this.mTitleView, (float) this.context.getResources().getDimensionPixelSize(R.dimen.common_len_3px));
    }

    private void init(Context context) {
        this.context = context;
        // Inflated with attachToRoot true, so the returned view is this card and binding searches
        // the card's own tree. Binding must come before reportCardView, which uses mTitleView.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_calendar_sun_moon_card, this, true);
        ButterKnife.bind(this, view);
        reportCardView();
    }

    public void refresh() {
        // Does nothing before the first bindData, since there is no bean to reuse.
        if (this.cardBean != null) {
            // Cleared first because bindData skips a bean already marked bound.
            this.cardBean.hasBindData = false;
            this.cardBean.data = CalendarCardLoader.getWeatherCard();
            bindData(this.cardBean);
        }
    }

    public void bindData(CalendarCardBean cardBean) {
        if (cardBean != null) {
            this.cardBean = cardBean;
            // A bean already marked bound is stored but leaves the views as they are.
            if (!this.cardBean.hasBindData) {
                // An empty module_name keeps whatever title the layout or an earlier bean set.
                if (!StringUtils.isEmpty(this.cardBean.module_name)) {
                    this.mTitleTxt.setText(this.cardBean.module_name);
                }
                // Data of any other type leaves the sun and moon views untouched. The event
                // parameters are still set and the bean is still marked bound.
                if (cardBean.data instanceof CalendarCardWeatherBean) {
                    CalendarCardWeatherBean weatherBean = (CalendarCardWeatherBean) cardBean.data;
                    // The app-wide weather info, not the bean, decides visibility. With none, the
                    // bean's sun and moon data is not shown even if present.
                    if (ApplicationManager.getInstance().getWeatherInfo() == null) {
                        setWeatherVisible(false);
                    } else {
                        setWeatherVisible(true);
                        bindWeather(weatherBean.weatherBean);
                        bindMoonInfo(weatherBean.weatherMoonBean);
                    }
                }
                requestCardData();
                this.cardBean.hasBindData = true;
            }
        }
    }

    /**
     * Builds a JSON object holding the bean's module_type under "task" and passes it, with the
     * fixed values -1, 88 and 0, to the inherited event parameter setter. Without a bean it uses
     * the variant without extra arguments. A JSONException is only printed.
     */
    private void requestCardData() {
        JSONObject jsonObject = null;
        try {
            if (this.cardBean != null) {
                jsonObject = new JSONObject();
                jsonObject.put("task", this.cardBean.module_type);
            }
            if (jsonObject != null) {
                setEventParamsWithArgs(-1L, 88, 0, jsonObject.toString());
            } else {
                setEventParams(-1L, 88, 0);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * The city text is shown exactly when the sun and moon content is hidden; tapping it opens
     * AddCityActivity.
     */
    private void setWeatherVisible(boolean isVisible) {
        this.mShareImg.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        this.mWeatherCityTxt.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        this.mSunLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        this.mMoonLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        this.mSunriseView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        this.mMoonView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void bindWeather(WeatherDay weatherDay) {
        if (weatherDay != null) {
            // The raw times are shown before parsing, so they still appear if parsing fails below.
            this.mSunriseTimeTxt.setText(weatherDay.sunrise);
            this.mSunsetTimeTxt.setText(weatherDay.sunset);
            try {
                // Times come as "HH:mm"; the day length is computed in minutes
                String[] sunriseTime = weatherDay.sunrise.split(":");
                // Example: sunrise "06:15" gives 6*60+15 = 375 minutes, and sunset "18:40" gives
                // 1120. dayDuration is then 745, shown as 745/60 = 12 hours and 745-720 = 25
                // minutes.
                int sunrise = (Integer.parseInt(sunriseTime[0]) * 60) + Integer.parseInt(sunriseTime[1]);
                String[] sunsetTime = weatherDay.sunset.split(":");
                int dayDuration = (Integer.parseInt(sunsetTime[0]) * 60) + Integer.parseInt(sunsetTime[1]) - sunrise;
                // A zero or negative span, such as a sunset earlier than sunrise, leaves the
                // duration text unchanged.
                if (dayDuration > 0) {
                    int dayDurationHour = dayDuration / 60;
                    this.mDayDurationTxt.setText(this.context.getString(R.string.calendar_day_duration_title, new Object[]{String.valueOf(dayDurationHour), String.valueOf(dayDuration - (dayDurationHour * 60))}));
                }
                this.mSunriseView.setTimeRange(weatherDay.sunrise, weatherDay.sunset);
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
    }

    private void bindMoonInfo(WeatherMoonBean moon) {
        if (moon != null) {
            this.mMoonRiseTimeTxt.setText(moon.rise_time);
            this.mMoonSetTimeTxt.setText(moon.fall_time);
            this.mMoonTypeTxt.setText(moon.name);
            // The day flags go to the moon view with the times. Below, a flag of 0 hides the day
            // label, -1 shows calendar_moon_yesterday and any other value shows
            // calendar_moon_tomorrow.
            this.mMoonView.setTimeRange(moon.rise_time, moon.rise_time_flag, moon.fall_time, moon.fall_time_flag);
            if (moon.rise_time_flag != 0) {
                this.mMoonRiseDayTxt.setVisibility(View.VISIBLE);
                if (moon.rise_time_flag == -1) {
                    this.mMoonRiseDayTxt.setText(R.string.calendar_moon_yesterday);
                } else {
                    this.mMoonRiseDayTxt.setText(R.string.calendar_moon_tomorrow);
                }
            } else {
                this.mMoonRiseDayTxt.setVisibility(View.GONE);
            }
            // The set label follows the same rule, using fall_time_flag.
            if (moon.fall_time_flag != 0) {
                this.mMoonSetDayTxt.setVisibility(View.VISIBLE);
                if (moon.fall_time_flag == -1) {
                    this.mMoonSetDayTxt.setText(R.string.calendar_moon_yesterday);
                } else {
                    this.mMoonSetDayTxt.setText(R.string.calendar_moon_tomorrow);
                }
            } else {
                this.mMoonSetDayTxt.setVisibility(View.GONE);
            }
        }
    }

    @OnClick({R.id.share_img, R.id.weather_city_txt})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.share_img:
                // Stays null when the card was never bound, and the tracked extra is then an empty
                // string.
                JSONObject jsonObject = null;
                try {
                    if (this.cardBean != null) {
                        jsonObject = new JSONObject();
                        jsonObject.put("task", this.cardBean.module_type);
                    }
                    AdEventTracker.trackEvent("share", -3L, 88, 0, "", jsonObject == null ? "" : jsonObject.toString());
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
                // Posts a CalendarCardItem built from 1 and the current bean, which is null if
                // bindData has not run yet.
                EventBus.getDefault().post(new CalendarCardItem(1, this.cardBean));
                return;
            case R.id.weather_city_txt:
                // Started from the view's own context.
                Intent intent = new Intent(this.context, AddCityActivity.class);
                this.context.startActivity(intent);
                return;
            default:
                return;
        }
    }
}
