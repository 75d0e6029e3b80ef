package cn.ralvitor.ecalendar.event;

/**
 * Event bus message: 跳转入口有变化.
 */
public class RouteSlot {
}
