package cn.ralvitor.ecalendar.event;

/**
 * Event bus message: 联系人资料有更新.
 */
public class ContactSlot {
}
