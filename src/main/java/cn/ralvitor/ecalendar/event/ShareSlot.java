package cn.ralvitor.ecalendar.event;

/**
 * Event bus message: 分享完成.
 */
public class ShareSlot {
}
