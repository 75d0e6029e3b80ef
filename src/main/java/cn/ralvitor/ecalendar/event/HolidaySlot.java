package cn.ralvitor.ecalendar.event;

/**
 * Event bus message: 节假日数据有更新.
 */
public class HolidaySlot {
}
