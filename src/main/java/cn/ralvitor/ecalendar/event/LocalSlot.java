package cn.ralvitor.ecalendar.event;

/**
 * Event bus message: 本地数据有变化.
 */
public class LocalSlot {
}
