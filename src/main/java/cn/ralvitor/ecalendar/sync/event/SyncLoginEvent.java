package cn.ralvitor.ecalendar.sync.event;

/** Posted when a login finished on another screen (e.g. after a phone registration). */
public class SyncLoginEvent {
}
