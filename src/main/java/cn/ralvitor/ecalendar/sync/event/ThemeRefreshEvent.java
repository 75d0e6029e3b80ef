package cn.ralvitor.ecalendar.sync.event;

/** Posted when the remote config brought a new theme, so screens reload it. */
public class ThemeRefreshEvent {
}
