package cn.ralvitor.ecalendar.event;

/**
 * Event bus message: 天气有更新.
 */
public class WeatherSlot {
}
