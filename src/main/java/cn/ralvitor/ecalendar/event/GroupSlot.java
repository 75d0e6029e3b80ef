package cn.ralvitor.ecalendar.event;

/**
 * Event bus message: 分组有变化.
 */
public class GroupSlot {
}
