/*
 * Declares what a calendar card host offers its card: observers, title, refresh, paging and
 * scrolling, date, style, theme, selection, edit and lock flags, messages and a container view. It
 * also declares a lifecycle of start, pause, stop, reload, recycle and release, with behavior left
 * to each implementation.
 */
package cn.ralvitor.ecalendar.module.calendar.component.card;

import android.view.ViewGroup;

import java.util.Observer;

public interface CalendarCardHost {
    void addObserver2(Observer observer);

    void setTitle(String title);

    void setRefreshing(boolean refreshing);

    void setLimit(int size);

    void setPosition(int position);

    void setCollapsed(boolean collapsed);

    void setDate(int year, int month, int day, boolean isFromNotice);

    void setStyle(int style);

    void setTheme(int theme);

    void stop();

    void start();

    boolean isShowing();

    void setClickable(boolean clickable);

    void setPageCount(int count);

    void setScrollable(boolean scrollable, int position, int resPageSize);

    void showMessage(String title, String content, boolean show);

    void pause();

    ViewGroup getContainer();

    void setSelected(int position, boolean selected);

    void reload();

    void recycle();

    void release();

    void setEditable(boolean editable);

    boolean isLocked();

    void setLocked(boolean locked);
}
