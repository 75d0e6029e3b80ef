package cn.ralvitor.ecalendar.event;

/**
 * Event bus message: 记事有更新.
 */
public class NoteSlot {
}
