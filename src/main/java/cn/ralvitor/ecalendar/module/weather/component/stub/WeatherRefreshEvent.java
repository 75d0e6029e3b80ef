/*
 * An empty event type that carries no data, only its class.
 */
package cn.ralvitor.ecalendar.module.weather.component.stub;

public class WeatherRefreshEvent {
}
