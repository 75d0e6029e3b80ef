package cn.ralvitor.ecalendar.event;

/**
 * Event bus message: 设置有变化.
 */
public class SettingSlot {
}
