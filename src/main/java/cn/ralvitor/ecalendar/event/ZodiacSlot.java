package cn.ralvitor.ecalendar.event;

/**
 * Event bus message: 星座设置有变化.
 */
public class ZodiacSlot {
}
