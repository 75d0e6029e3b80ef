package cn.ralvitor.ecalendar.event;

/**
 * Event bus message: 消息入口有更新.
 */
public class ChatSlot {
}
