/*
 * Pairs one WeatherDay with a WeatherMoonBean as public fields, holding no logic of its own.
 */
package cn.ralvitor.ecalendar.bean.net.calendar;

import cn.ralvitor.ecalendar.bean.WeatherDay;
import cn.ralvitor.ecalendar.bean.net.weather.WeatherMoonBean;

public class CalendarCardWeatherBean {

    public WeatherDay weatherBean;
    public WeatherMoonBean weatherMoonBean;
}
