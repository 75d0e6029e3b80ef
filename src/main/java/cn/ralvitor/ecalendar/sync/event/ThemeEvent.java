package cn.ralvitor.ecalendar.sync.event;

/** Posted when the theme colour or mode changed, so open screens repaint their title bars. */
public class ThemeEvent {
}
