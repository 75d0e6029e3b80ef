package cn.ralvitor.ecalendar.event;

/**
 * Event bus message: 城市列表有变化.
 */
public class CitySlot {
}
