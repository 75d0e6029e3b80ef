package cn.ralvitor.ecalendar.event;

/**
 * Event bus message: 主题有变化.
 */
public class ThemeSlot {
}
