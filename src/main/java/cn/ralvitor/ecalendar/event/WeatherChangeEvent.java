package cn.ralvitor.ecalendar.event;

/**
 * Event bus message: the weather cities changed, with a state code.
 */
public class WeatherChangeEvent {
    public int code;
}
