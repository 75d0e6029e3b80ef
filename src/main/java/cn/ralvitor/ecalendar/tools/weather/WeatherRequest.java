package cn.ralvitor.ecalendar.tools.weather;

/**
 * A weather request of the detail page; its callback has nothing to report beyond the reload the
 * page does itself.
 */
public class WeatherRequest {
    public interface Callback {
    }
}
