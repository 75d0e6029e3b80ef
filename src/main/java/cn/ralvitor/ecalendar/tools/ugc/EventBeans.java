/*
 * Loads one event row by id from the calendar database into a record, festival or alarm bean, and
 * copies a record bean into a TaskBean. The three loaders read the cursor by position, so each
 * assignment order must match the query's column order. Each loader adjusts some fields, then
 * calls applyExtraData on the data string, and returns null when the query yields no row.
 * fillTaskFromRecord converts the record bean's split date fields and reminder offset into the
 * millisecond times and reminder list the task uses.
 */
package cn.ralvitor.ecalendar.tools.ugc;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataAlarmBean;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataFestivalBean;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataRecordBean;
import cn.ralvitor.ecalendar.tools.task.util.RepeatRuleBuilder;
import cn.ralvitor.ecalendar.tools.task.util.TaskBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class EventBeans {

    /**
     * Uses queryUnfinishedTableDataById, while the festival and alarm loaders use
     * queryTableDataById. Only the first row is read, and the cursor is closed on both the found
     * and empty paths.
     */
    public static EcalendarTableDataRecordBean loadRecordBean(Context context, int id) {
        CalendarDatabase db = CalendarDatabase.getInstance(context);
        Cursor cursor = db.queryUnfinishedTableDataById(id);
        EcalendarTableDataRecordBean bean = null;
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                bean = new EcalendarTableDataRecordBean();
                // Columns are read strictly by position, so inserting or removing a read shifts
                // every later field onto the wrong column.
                int column = 0;
                bean.eventId = cursor.getInt(column++);
                bean.serverId = cursor.getString(column++);
                bean.flag = cursor.getInt(column++);
                bean.isSync = cursor.getInt(column++);
                bean.txTime = cursor.getLong(column++);
                bean.lineType = cursor.getInt(column++);
                bean.title = cursor.getString(column++);
                bean.note = cursor.getString(column++);
                bean.catId = cursor.getInt(column++);
                bean.isRing = cursor.getInt(column++);
                // Skips the ring column without storing it, which keeps isNormal and every field
                // after it on the right index.
                column++;//ring
                bean.isNormal = cursor.getInt(column++);
                bean.startYear = cursor.getInt(column++);
                bean.startMonth = cursor.getInt(column++);
                bean.startDate = cursor.getInt(column++);
                bean.startHour = cursor.getInt(column++);
                bean.startMinute = cursor.getInt(column++);
                bean.nextYear = cursor.getInt(column++);
                bean.nextMonth = cursor.getInt(column++);
                bean.nextDate = cursor.getInt(column++);
                bean.nextHour = cursor.getInt(column++);
                bean.nextMinute = cursor.getInt(column++);
                bean.advanceMillis = cursor.getInt(column++);
                bean.cycle = cursor.getInt(column++);
                bean.cycleWeek = cursor.getInt(column++);
                bean.data = cursor.getString(column++);
                bean.otherData = cursor.getString(column++);
                bean.updateTime = cursor.getLong(column++);
                bean.subCatId = cursor.getInt(column++);
                bean.formatVersion = cursor.getInt(column++);
                bean.updateTime = cursor.getLong(column);
                bean.applyExtraData(bean.data);
            }
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return bean;
    }

    public static EcalendarTableDataFestivalBean loadFestivalBean(Context context, int id) {
        CalendarDatabase db = CalendarDatabase.getInstance(context);
        Cursor cursor = db.queryTableDataById(id);
        EcalendarTableDataFestivalBean bean = null;
        if (cursor != null && cursor.moveToFirst()) {
            bean = new EcalendarTableDataFestivalBean();
            int column = 0;
            bean.eventId = cursor.getInt(column++);
            bean.serverId = cursor.getString(column++);
            bean.flag = cursor.getInt(column++);
            bean.isSync = cursor.getInt(column++);
            bean.txTime = cursor.getLong(column++);
            bean.lineType = cursor.getInt(column++);
            // Removes any tag-like "<...>" fragments from the title, so "<b>Feast</b>" becomes
            // "Feast".
            bean.title = cursor.getString(column++).replaceAll("<.*?>", "");
            bean.note = cursor.getString(column++);
            bean.catId = cursor.getInt(column++);
            bean.isRing = cursor.getInt(column++);
            bean.ring = cursor.getString(column++);
            bean.isNormal = cursor.getInt(column++);
            bean.startYear = cursor.getInt(column++);
            bean.startMonth = cursor.getInt(column++);
            bean.startDate = cursor.getInt(column++);
            bean.startHour = cursor.getInt(column++);
            bean.startMinute = cursor.getInt(column++);
            bean.nextYear = cursor.getInt(column++);
            bean.nextMonth = cursor.getInt(column++);
            bean.nextDate = cursor.getInt(column++);
            bean.nextHour = cursor.getInt(column++);
            bean.nextMinute = cursor.getInt(column++);
            bean.advanceMillis = cursor.getLong(column++);
            bean.cycle = cursor.getInt(column++);
            bean.cycleWeek = cursor.getInt(column++);
            bean.data = cursor.getString(column++);
            bean.otherData = cursor.getString(column++);
            bean.updateTime = cursor.getLong(column++);
            bean.subCatId = cursor.getInt(column++);
            bean.formatVersion = cursor.getInt(column++);
            bean.updateTime = cursor.getLong(column);

            // When isNormal is 0, any start day above 30 is capped at 30, so a stored 31 becomes
            // 30.
            if (bean.isNormal == 0 && bean.startDate > 30) {
                bean.startDate = 30;
            }
            bean.applyExtraData(bean.data);
            // A festival with subCatId 1004 and both cycle and startYear at 0 gets cycle 1. The
            // check runs after applyExtraData, so it sees the fields as that call leaves them.
            if (bean.subCatId == 1004 && bean.cycle == 0 && bean.startYear == 0)
                bean.cycle = 1;
        }
        if (cursor != null) {
            cursor.close();
        }
        return bean;
    }

    public static EcalendarTableDataAlarmBean loadAlarmBean(Context context, int id) {
        CalendarDatabase db = CalendarDatabase.getInstance(context);
        Cursor cursor = db.queryTableDataById(id);
        EcalendarTableDataAlarmBean bean = null;
        if (cursor != null && cursor.moveToFirst()) {
            bean = new EcalendarTableDataAlarmBean();
            int column = 0;
            bean.eventId = cursor.getInt(column++);
            bean.serverId = cursor.getString(column++);
            bean.flag = cursor.getInt(column++);
            bean.isSync = cursor.getInt(column++);
            bean.txTime = cursor.getLong(column++);
            bean.lineType = cursor.getInt(column++);
            bean.title = cursor.getString(column++);
            bean.note = cursor.getString(column++);
            bean.catId = cursor.getInt(column++);
            bean.isRing = cursor.getInt(column++);
            bean.ring = cursor.getString(column++);
            bean.isNormal = cursor.getInt(column++);
            bean.startYear = cursor.getInt(column++);
            bean.startMonth = cursor.getInt(column++);
            bean.startDate = cursor.getInt(column++);
            bean.startHour = cursor.getInt(column++);
            bean.startMinute = cursor.getInt(column++);
            bean.nextYear = cursor.getInt(column++);
            bean.nextMonth = cursor.getInt(column++);
            bean.nextDate = cursor.getInt(column++);
            bean.nextHour = cursor.getInt(column++);
            bean.nextMinute = cursor.getInt(column++);

            bean.advanceMillis = cursor.getLong(column++);
            bean.cycle = cursor.getInt(column++);
            bean.cycleWeek = cursor.getInt(column++);
            // A cycleWeek of 0 forces cycle back to 0, even if the row stored a nonzero cycle.
            if (bean.cycleWeek == 0) {
                bean.cycle = 0;
            }

            bean.data = cursor.getString(column++);
            bean.otherData = cursor.getString(column++);
            bean.updateTime = cursor.getLong(column++);
            bean.subCatId = cursor.getInt(column++);
            bean.formatVersion = cursor.getInt(column++);
            bean.updateTime = cursor.getLong(column);
            bean.applyExtraData(bean.data);
        }
        if (cursor != null) {
            cursor.close();
        }
        return bean;
    }

    public static void fillTaskFromRecord(Context context, TaskBean task, EcalendarTableDataRecordBean bean) {
        // A null task or bean leaves the task untouched.
        if (task == null || bean == null) {
            return;
        }
        // Clears any earlier contents first, so fields this method does not set keep their reset
        // values.
        task.reset();
        if (bean.sysCalendarData != null) {
            task.calendarId = bean.sysCalendarData.calendarId;
        }
        task.title = bean.title;
        if (bean.sysCalendarData != null) {
            // A null URI, or one whose string form is empty, is stored as a null calendarUri.
            task.calendarUri = bean.sysCalendarData.mUri == null || TextUtils.isEmpty(bean.sysCalendarData.mUri.toString()) ? null : bean.sysCalendarData.mUri.toString();
        }
        // Dereferences recordData and its place without a null check, so both must already be
        // filled, for example by applyExtraData during loading.
        task.location = bean.recordData.place.address;
        task.repeatRule = RepeatRuleBuilder.buildRepeatRule(context, bean);
        // All-day events build their times in UTC, and timed events use the device's default zone.
        Calendar cal = bean.isAllDay ? Calendar.getInstance(TimeZone.getTimeZone("UTC")) : Calendar.getInstance();
        // Clearing first zeroes the seconds and milliseconds, which set() below does not touch.
        cal.clear();
        // Calendar months start at 0, so a stored startMonth of 3 becomes index 2, which is March.
        cal.set(bean.startYear, bean.startMonth - 1, bean.startDate, bean.startHour, bean.startMinute);
        task.startTime = cal.getTimeInMillis();
        cal.clear();
        // The end time comes straight from the record's end_date in milliseconds, not from the
        // next* fields.
        cal.setTimeInMillis(bean.recordData.end_date);
        // A non-repeating all-day event has its end pushed forward one day, so an end on the 5th
        // becomes the 6th.
        if (bean.isAllDay && TextUtils.isEmpty(task.repeatRule)) {
            cal.add(Calendar.DATE, 1);
        }
        task.endTime = cal.getTimeInMillis();
        task.allDay = bean.isAllDay;
        task.hasReminder = bean.isRing != 0;

        task.repeatType = 0;
        task.enabled = true;
        task.remark = null;
        task.completeTime = -1;
        task.serverId = null;
        // Strips tag-like fragments and newlines from the note, then trims it, so "<p>Hi</p>\n"
        // becomes "Hi".
        task.description = bean.note.replaceAll("(<.*?>)|\n", "").trim();
        task.status = 0;
        task.type = 1;
        task.showInCalendar = true;
        task.sequence = 500;
        if (bean.sysCalendarData != null) {
            task.account = bean.sysCalendarData.calendarAccount;
        }
        // dateStart and dateEnd mirror the computed start and end times.
        task.dateStart = task.startTime;
        task.dateEnd = task.endTime;

        ArrayList<TaskBean.TaskReminder> taskReminders = new ArrayList<>();
        // The cast binds to advanceMillis before the division, so 600 gives a single reminder of
        // 10. Fractions are dropped, so 90 gives 1.
        taskReminders.add(TaskBean.TaskReminder.create((int) bean.advanceMillis / 60, 1));
        task.reminders = taskReminders;
    }

}
