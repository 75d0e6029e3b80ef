/*
 * Lists each hour of hourForecasts as one row, in the reply's order.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.HourForecastBean;
import cn.ralvitor.ecalendar.bean.WeatherInfo;
import cn.ralvitor.ecalendar.play.R;

/**
 * The hour-by-hour forecast: time, temperature and weather of each hour in the reply.
 */
public class WeatherHourlyView extends WeatherCardView {

    public WeatherHourlyView(Context context) {
        super(context, R.string.weather_hourly_title);
    }

    @Override
    boolean bind(WeatherInfo info) {
        for (HourForecastBean hour : info.hourForecasts) {
            // Time "14:00", temp "25" and weather "Cloudy" give "14:00   25°   Cloudy"; a null
            // part becomes empty but the degree sign stays.
            addRow(nonEmpty(hour.time) + "   " + nonEmpty(hour.temp) + "°   " + nonEmpty(hour.weather));
        }
        // No hours hides the card.
        return !info.hourForecasts.isEmpty();
    }
}
