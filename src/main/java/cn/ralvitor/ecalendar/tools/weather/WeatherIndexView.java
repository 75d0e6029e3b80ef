/*
 * Shows three to five rows from the AirQualityBean: index and grade, main pollutant, two lines of
 * readings and the advice.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.AirQualityBean;
import cn.ralvitor.ecalendar.bean.WeatherInfo;
import cn.ralvitor.ecalendar.play.R;

/**
 * The air quality of the reply: AQI and its grade, the main pollutant and the measured values.
 */
public class WeatherIndexView extends WeatherCardView {

    public WeatherIndexView(Context context) {
        super(context, R.string.weather_air_title);
    }

    @Override
    boolean bind(WeatherInfo info) {
        AirQualityBean air = info.airQuality;
        // Without air data or an AQI value the card hides.
        if (air == null || TextUtils.isEmpty(air.aqi)) {
            return false;
        }
        addRow("AQI " + air.aqi + "  " + nonEmpty(air.quality));
        // The pollutant and advice rows appear only when they have text.
        if (!TextUtils.isEmpty(air.mainPollutant)) {
            addRow(context.getString(R.string.weather_main_pollutant) + nonEmpty(air.mainPollutant));
        }
        // Both reading rows are always added; a missing reading leaves only its label, e.g. "PM2.5
        // ".
        addRow("PM2.5 " + nonEmpty(air.pm25) + "   PM10 " + nonEmpty(air.pm10) + "   O3 " + nonEmpty(air.o3));
        addRow("SO2 " + nonEmpty(air.so2) + "   NO2 " + nonEmpty(air.no2) + "   CO " + nonEmpty(air.co));
        if (!TextUtils.isEmpty(air.suggest)) {
            addRow(air.suggest);
        }
        return true;
    }
}
