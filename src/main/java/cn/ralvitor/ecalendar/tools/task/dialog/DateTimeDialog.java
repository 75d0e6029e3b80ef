/*
 * setData must come before show, because show reads the bean straight away. show opens a date
 * picker seeded from either the start or the end fields. For an all-day schedule it applies the
 * date at once with that side's current hour and minute; otherwise it opens a time picker first.
 * apply writes into the caller's bean in place and then notifies the listener.
 */
package cn.ralvitor.ecalendar.tools.task.dialog;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import cn.ralvitor.ecalendar.bean.DateTimeBean;

import java.util.Calendar;

/**
 * Picks the start (or, with isEnd, the end) date and time of a schedule: a date, then a time
 * unless the schedule is all-day. The result is reported with action 1; a start moved to or past
 * the end pushes the end to one hour after it.
 */
public class DateTimeDialog {

    public interface DateTimeListener {
        void onDateTimeChanged(int action, DateTimeBean bean, boolean needEndTime);
    }

    private final Context context;
    private DateTimeListener listener;
    private DateTimeBean bean;
    private boolean isEnd;

    public DateTimeDialog(Context context) {
        this.context = context;
    }

    public void setListener(DateTimeListener listener) {
        this.listener = listener;
    }

    public void setData(DateTimeBean bean, boolean isEnd) {
        this.bean = bean;
        this.isEnd = isEnd;
    }

    public void show() {
        // The bean stores 1-based months while the picker uses 0-based ones, hence the m - 1 below
        // and month + 1 in the callback.
        int y = isEnd ? bean.endYear : bean.year;
        int m = isEnd ? bean.endMonth : bean.month;
        int d = isEnd ? bean.endDay : bean.day;
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                if (bean.isAllDay) {
                    apply(year, month + 1, dayOfMonth, isEnd ? bean.endHour : bean.hour, isEnd ? bean.endMinute : bean.minute);
                } else {
                    pickTime(year, month + 1, dayOfMonth);
                }
            }
        }, y, m - 1, d).show();
    }

    /**
     * The month arrives here already 1-based, as apply expects.
     */
    private void pickTime(final int year, final int month, final int day) {
        new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                apply(year, month, day, hourOfDay, minute);
            }
        }, isEnd ? bean.endHour : bean.hour, isEnd ? bean.endMinute : bean.minute, true).show();
    }

    /**
     * Changing the end is not checked against the start. Only a start change can move the end.
     */
    void apply(int year, int month, int day, int hour, int minute) {
        if (isEnd) {
            bean.endYear = year;
            bean.endMonth = month;
            bean.endDay = day;
            bean.endHour = hour;
            bean.endMinute = minute;
        } else {
            bean.year = year;
            bean.month = month;
            bean.day = day;
            bean.hour = hour;
            bean.minute = minute;
            // Both Calendars use the default time zone with seconds set to 0, so the two are
            // compared to the minute.
            Calendar start = Calendar.getInstance();
            start.set(year, month - 1, day, hour, minute, 0);
            Calendar end = Calendar.getInstance();
            end.set(bean.endYear, bean.endMonth - 1, bean.endDay, bean.endHour, bean.endMinute, 0);
            // An end equal to or before the new start becomes start plus one hour, and Calendar
            // carries over the day. For example, a start of 23:30 with an end of 22:00 moves the
            // end to 00:30 on the next day.
            if (!end.after(start)) {
                start.add(Calendar.HOUR_OF_DAY, 1);
                bean.endYear = start.get(Calendar.YEAR);
                bean.endMonth = start.get(Calendar.MONTH) + 1;
                bean.endDay = start.get(Calendar.DAY_OF_MONTH);
                bean.endHour = start.get(Calendar.HOUR_OF_DAY);
                bean.endMinute = start.get(Calendar.MINUTE);
            }
        }
        if (listener != null) {
            // The third argument carries isEnd, so the listener can tell which side changed.
            listener.onDateTimeChanged(1, bean, isEnd);
        }
    }
}
