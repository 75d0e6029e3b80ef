/*
 * Pairs a WeatherInfo with a list of WeatherDay entries as public fields, with no logic of its
 * own.
 */
package cn.ralvitor.ecalendar.bean.net.calendar;

import cn.ralvitor.ecalendar.bean.WeatherDay;
import cn.ralvitor.ecalendar.bean.WeatherInfo;

import java.util.List;

public class CalendarCardTrendBean {

    public WeatherInfo weatherBean;
    public List<WeatherDay> weatherList;
}
