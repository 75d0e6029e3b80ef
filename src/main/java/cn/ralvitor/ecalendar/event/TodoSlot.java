package cn.ralvitor.ecalendar.event;

/**
 * Event bus message: 待办有变化.
 */
public class TodoSlot {
}
