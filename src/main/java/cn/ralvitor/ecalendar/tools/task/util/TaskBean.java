package cn.ralvitor.ecalendar.tools.task.util;

import android.content.Context;

import java.util.ArrayList;

/**
 * An event of the phone's calendar as the schedule editor writes it back: times in epoch ms, the
 * repeat as an RRULE and its reminders.
 */
public class TaskBean {

    /** A reminder of an event: minutes before it, and the provider's method (1 alert). */
    public static class TaskReminder {
        private int minutes;
        private int method;

        public static TaskReminder create(int minutes, int method) {
            TaskReminder r = new TaskReminder();
            r.minutes = minutes;
            r.method = method;
            return r;
        }

        public int getMinutes() {
            return minutes;
        }

        public int getMethod() {
            return method;
        }
    }

    public long eventId = -1;
    public long calendarId = -1;
    public String calendarUri;
    public String account;
    public String title;
    public String description;
    public String location;
    public String repeatRule;
    public int repeatType;
    public long startTime;
    public long endTime;
    public long dateStart;
    public long dateEnd;
    public boolean allDay;
    public boolean hasReminder;
    public boolean enabled;
    public boolean showInCalendar;
    public String remark;
    public long completeTime;
    public String serverId;
    public int status;
    public int type;
    public int sequence;
    public ArrayList<TaskReminder> reminders = new ArrayList<>();

    public TaskBean(Context context) {
    }

    /** Clears every field except the event and calendar it belongs to. */
    public void reset() {
        calendarUri = null;
        account = null;
        title = null;
        description = null;
        location = null;
        repeatRule = null;
        repeatType = 0;
        startTime = endTime = dateStart = dateEnd = 0;
        allDay = hasReminder = enabled = showInCalendar = false;
        remark = null;
        completeTime = -1;
        serverId = null;
        status = type = sequence = 0;
        reminders = new ArrayList<>();
    }
}
