package cn.ralvitor.ecalendar.sync.event;

/** Posted when the WeChat authorisation has stored its code and token in UserProfile. */
public class LoginSuccessEvent {
}
