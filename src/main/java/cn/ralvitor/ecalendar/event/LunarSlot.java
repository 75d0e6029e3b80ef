package cn.ralvitor.ecalendar.event;

/**
 * Event bus message: 农历显示设置有变化.
 */
public class LunarSlot {
}
