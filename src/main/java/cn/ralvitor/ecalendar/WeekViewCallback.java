/*
 * Declares calls for driving a week view (refresh, reload, filters, mode, position, release,
 * scrolling to today) and for receiving its date and event selections.
 */
package cn.ralvitor.ecalendar;

import cn.ralvitor.ecalendar.bean.CalendarEventBean;

public interface WeekViewCallback {
    void refresh();

    void setYiFilter(String item);

    void setCalendarMode(int mode);

    void onDateSelected(int twType, int type, int year, int month, int date, String week, String sizhu, String buyi);

    void onEventSelected(CalendarEventBean bean);

    void release();

    void setPosition(int pos);

    void reload();

    void scrollToToday();
}
