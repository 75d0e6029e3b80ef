package cn.ralvitor.ecalendar.event;

/**
 * Event bus message: 提醒设置有变化.
 */
public class ReminderSlot {
}
