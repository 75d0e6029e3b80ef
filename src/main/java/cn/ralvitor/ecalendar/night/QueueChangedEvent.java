package cn.ralvitor.ecalendar.night;

/** Posted when the last programme of the queue has ended, so the list shows again. */
public class QueueChangedEvent {
}
