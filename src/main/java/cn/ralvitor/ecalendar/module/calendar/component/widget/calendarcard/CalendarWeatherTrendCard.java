/*
 * Renders a calendar card with a five-slot weather trend. The constructors inflate the layout,
 * bind the view fields and send card clicks to the weather screen. bindData takes a
 * CalendarCardBean, sets the title, and shows either the trend row or a city prompt depending on
 * whether the trend bean carries a list, then records event parameters. The bean's hasBindData
 * flag turns later bindData calls into no-ops until reportCardView clears it, reloads trend data
 * from CalendarCardLoader and binds again. The "more" text and the card itself open the weather
 * screen, and the city prompt opens the add-city screen.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard;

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

import cn.ralvitor.ecalendar.bean.WeatherDay;
import cn.ralvitor.ecalendar.bean.WeatherInfo;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardBean;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardTrendBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.IconResources;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.calendar.component.card.CalendarCardLoader;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.weather.AddCityActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class CalendarWeatherTrendCard extends ETADLayout {

    /**
     * Stored for the click handlers and setTitleCorner, which use it after construction.
     */
    private Context context;
    @BindView(R.id.title_view)
    View mTitleView;
    @BindView(R.id.title_txt)
    TextView mTitleTxt;
    @BindView(R.id.weather_city_first_txt)
    TextView mWeatherCityFirstTxt;
    @BindView(R.id.weather_icon_first_img)
    ImageView mWeatherIconFirstImg;
    @BindView(R.id.weather_temp_first_txt)
    TextView mWeatherTempFirstTxt;
    @BindView(R.id.weather_city_second_txt)
    TextView mWeatherCitySecondTxt;
    @BindView(R.id.weather_icon_second_img)
    ImageView mWeatherIconSecondImg;
    @BindView(R.id.weather_temp_second_txt)
    TextView mWeatherTempSecondTxt;
    @BindView(R.id.weather_city_third_txt)
    TextView mWeatherCityThirdTxt;
    @BindView(R.id.weather_icon_third_img)
    ImageView mWeatherIconThirdImg;
    @BindView(R.id.weather_temp_third_txt)
    TextView mWeatherTempThirdTxt;
    @BindView(R.id.weather_city_forth_txt)
    TextView mWeatherCityForthTxt;
    @BindView(R.id.weather_icon_forth_img)
    ImageView mWeatherIconForthImg;
    @BindView(R.id.weather_temp_forth_txt)
    TextView mWeatherTempForthTxt;
    @BindView(R.id.weather_city_fifth_txt)
    TextView mWeatherCityFifthTxt;
    @BindView(R.id.weather_icon_fifth_img)
    ImageView mWeatherIconFifthImg;
    @BindView(R.id.weather_temp_fifth_txt)
    TextView mWeatherTempFifthTxt;
    @BindView(R.id.weather_city_txt)
    TextView mWeatherCityTxt;
    @BindView(R.id.weather_trend_layout)
    LinearLayout mWeatherTrendLayout;

    /**
     * The last bean passed to bindData. Its hasBindData flag is shared with reportCardView, and
     * its module_type feeds the event parameters.
     */
    private CalendarCardBean cardBean;

    public CalendarWeatherTrendCard(Context context) {
        this(context, null);
    }

    public CalendarWeatherTrendCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarWeatherTrendCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Order matters here. context is stored before binding so that setTitleCorner and the click
     * lambda can use it, and binding must run before setTitleCorner, which reads mTitleView.
     */
    private void init(Context context) {
        this.context= context;
        // inflate attaches the layout to this view and returns this view, so the @BindView fields
        // are looked up inside the card itself.
        ButterKnife.bind(this, LayoutInflater.from(context).inflate(R.layout.layout_calendar_weather_trend_card, this, true));
        setTitleCorner();
        // A click on the card that no child consumes opens the weather screen and logs the same
        // click event as the "more" text.
        setOnClickListener(v -> {
            CalendarUtils.startWeatherActivity(this.context, new Intent());
            AdEventTracker.trackEvent("click", -112, 88, 0, "", "");
        });
    }

    /**
     * A null bean is ignored and leaves the previous bean in place. A bean already marked
     * hasBindData is stored but not redrawn, so binding the same bean again costs nothing; only
     * reportCardView resets the flag.
     */
    public void bindData(CalendarCardBean cardBean) {
        if (cardBean == null) {
            return;
        }
        this.cardBean = cardBean;
        if (this.cardBean.hasBindData) {
            return;
        }
        // An empty or null module_name keeps whatever title the layout or an earlier bind set.
        if (!StringUtils.isEmptyOrNull(this.cardBean.module_name)) {
            this.mTitleTxt.setText(this.cardBean.module_name);
        }
        // Any other data type skips the weather part, but the event params are still set and the
        // bean is still marked bound.
        if (cardBean.data instanceof CalendarCardTrendBean) {
            CalendarCardTrendBean data = (CalendarCardTrendBean) cardBean.data;
            // A null list means there is no trend data, so the row is hidden and the city text is
            // shown instead. A non-null but empty list, or a null weatherBean, leaves the row
            // visible with its old content because bindWeatherTrend returns early.
            if (data.weatherList != null) {
                this.mWeatherTrendLayout.setVisibility(VISIBLE);
                bindWeatherTrend(data.weatherBean, data.weatherList);
            } else {
                this.mWeatherTrendLayout.setVisibility(GONE);
                this.mWeatherCityTxt.setVisibility(VISIBLE);
            }
        }
        requestData();
        this.cardBean.hasBindData = true;
    }

    /**
     * 设置统计事件参数
     */
    private void requestData() {
        // Builds {"task": module_type} and passes it with the fixed ids -1, 88, 0 to the
        // ETADLayout event parameters. Without a bean, the same ids are set with no arguments.
        JSONObject paramObj = null;
        try {
            if (cardBean != null) {
                paramObj = new JSONObject();
                paramObj.put("task", cardBean.module_type);
            }
            if (paramObj != null) {
                setEventParamsWithArgs(-1, 88, 0, paramObj.toString());
            } else {
                setEventParams(-1, 88, 0);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 重新加载天气趋势数据并刷新
     */
    public void reportCardView() {
        // Without a bean from an earlier bindData there is nothing to refresh. Clearing
        // hasBindData first is what lets bindData redraw instead of returning early.
        if (cardBean != null) {
            cardBean.hasBindData = false;
            cardBean.data = CalendarCardLoader.getWeatherTrend();
            bindData(cardBean);
        }
    }

    /**
     * Fills five fixed slots from the first five list entries and ignores any extra entries. Any
     * non-empty list hides the city prompt, but with fewer than five entries the slots keep their
     * previous content.
     */
    private void bindWeatherTrend(WeatherInfo weatherBean, List<WeatherDay> weatherList) {
        if (weatherBean == null || weatherList == null || weatherList.isEmpty()) {
            return;
        }
        mWeatherCityTxt.setVisibility(GONE);
        // For example, a 7-day list fills the slots from indices 0 to 4, while a 3-day list fills
        // none of them.
        if (weatherList.size() >= 5) {
            WeatherDay weatherDay = weatherList.get(0);
            // Only the first slot depends on time of day; the other four always use the daytime
            // type and weather.
            boolean isDayTime = CalendarUtils.isDaytime(weatherDay);

            // The first slot is labelled with the city name, and the rest with a day label that
            // weatherBean derives from each entry's date.
            mWeatherCityFirstTxt.setText(weatherBean.city);
            int icon1;
            // Current conditions in weatherBean take priority for today's icon. If weather is
            // empty, the forecast's day or night fields are chosen by isDayTime.
            if (!StringUtils.isEmptyOrNull(weatherBean.weather)) {
                icon1 = IconResources.getWeatherIconIndex(weatherBean.weatherType, weatherBean.weather, isDayTime);
            } else if (isDayTime) {
                icon1 = IconResources.getWeatherIconIndex(weatherDay.dayType, weatherDay.dayWeather, true);
            } else {
                icon1 = IconResources.getWeatherIconIndex(weatherDay.nightType, weatherDay.nightWeather, false);
            }
            // The index from getWeatherIconIndex selects an entry of IconResources.weatherIcons,
            // so it must fall within that array.
            mWeatherIconFirstImg.setImageResource(IconResources.weatherIcons[icon1]);
            mWeatherTempFirstTxt.setText(WeatherInfo.formatTemperature(weatherDay.high, weatherDay.low));

            WeatherDay secondDay = weatherList.get(1);
            mWeatherCitySecondTxt.setText(weatherBean.getDayLabel(secondDay.date));
            int icon2 = IconResources.getWeatherIconIndex(secondDay.dayType, secondDay.dayWeather, true);
            mWeatherIconSecondImg.setImageResource(IconResources.weatherIcons[icon2]);
            mWeatherTempSecondTxt.setText(WeatherInfo.formatTemperature(secondDay.high, secondDay.low));

            WeatherDay thirdDay = weatherList.get(2);
            mWeatherCityThirdTxt.setText(weatherBean.getDayLabel(thirdDay.date));
            int icon3 = IconResources.getWeatherIconIndex(thirdDay.dayType, thirdDay.dayWeather, true);
            mWeatherIconThirdImg.setImageResource(IconResources.weatherIcons[icon3]);
            mWeatherTempThirdTxt.setText(WeatherInfo.formatTemperature(thirdDay.high, thirdDay.low));

            WeatherDay forthDay = weatherList.get(3);
            mWeatherCityForthTxt.setText(weatherBean.getDayLabel(forthDay.date));
            int icon4 = IconResources.getWeatherIconIndex(forthDay.dayType, forthDay.dayWeather, true);
            mWeatherIconForthImg.setImageResource(IconResources.weatherIcons[icon4]);
            mWeatherTempForthTxt.setText(WeatherInfo.formatTemperature(forthDay.high, forthDay.low));

            WeatherDay fifthDay = weatherList.get(4);
            mWeatherCityFifthTxt.setText(weatherBean.getDayLabel(fifthDay.date));
            int icon5 = IconResources.getWeatherIconIndex(fifthDay.dayType, fifthDay.dayWeather, true);
            mWeatherIconFifthImg.setImageResource(IconResources.weatherIcons[icon5]);
            mWeatherTempFifthTxt.setText(WeatherInfo.formatTemperature(fifthDay.high, fifthDay.low));
        }
    }

    /**
     * Rounds the title view's background using the common_len_3px dimension converted to pixels as
     * the radius.
     */
    public void setTitleCorner() {
        CalendarUtils.setRoundBackground(mTitleView, context.getResources().getDimensionPixelSize(R.dimen.common_len_3px));
    }

    /**
     * Called from the binding class's debounced listeners and told apart by view id. The "more"
     * text repeats the card's own click, and the city prompt, which is shown only when no trend
     * list exists, opens AddCityActivity.
     */
    @OnClick({R.id.weather_more_txt, R.id.weather_city_txt})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.weather_more_txt) {
            CalendarUtils.startWeatherActivity(context, new Intent());
            AdEventTracker.trackEvent("click", -112, 88, 0, "", "");
        } else if (view.getId() == R.id.weather_city_txt) {
            Intent weatherIntent = new Intent(context, AddCityActivity.class);
            context.startActivity(weatherIntent);
        }
    }
}
