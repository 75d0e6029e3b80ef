package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.WeatherDay;
import cn.ralvitor.ecalendar.bean.WeatherInfo;
import cn.ralvitor.ecalendar.play.R;

/**
 * The daily forecast: date, day and night weather and the temperature range of each day; a tap
 * on a day opens its DayDetailDialog.
 */
public class WeatherForecastListView extends WeatherCardView {

    public WeatherForecastListView(Context context) {
        super(context, R.string.weather_daily_title);
    }

    @Override
    boolean bind(WeatherInfo info) {
        for (final WeatherDay day : info.forecast15) {
            String weather = day.dayWeather.equals(day.nightWeather) || day.nightWeather.isEmpty()
                    ? day.dayWeather : day.dayWeather + "/" + day.nightWeather;
            addRow(nonEmpty(day.date) + "   " + weather + "   " + WeatherInfo.formatTemperature(day.high, day.low))
                    .setOnClickListener(v -> {
                        DayDetailDialog dialog = new DayDetailDialog(context);
                        dialog.setDayData(day, day.sunrise, day.sunset, day.forecastUrl);
                        dialog.show();
                    });
        }
        return !info.forecast15.isEmpty();
    }
}
