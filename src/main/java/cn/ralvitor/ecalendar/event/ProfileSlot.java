package cn.ralvitor.ecalendar.event;

/**
 * Event bus message: 个人资料有更新.
 */
public class ProfileSlot {
}
