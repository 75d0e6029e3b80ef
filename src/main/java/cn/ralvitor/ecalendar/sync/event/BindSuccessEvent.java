package cn.ralvitor.ecalendar.sync.event;

/** Posted when a phone number was bound to the account. */
public class BindSuccessEvent {
}
