package cn.ralvitor.ecalendar.event;

/**
 * Event bus message: 黄历数据有更新.
 */
public class AlmanacSlot {
}
