/*
 * Chooses one reminder to show as a light notice and works out when it next falls due.
 * getNoticeLightBean first calls loadToday, which fills the shared today fields that every later
 * step reads. It then loads the item named by the AppSettings display mode: a database row for a
 * positive id, or a holiday notice from HolidayManager for a negative one. fillNoticeDate computes
 * the next occurrence against today and, when a same-day time has already passed, again against
 * tomorrow. The bean is returned only if that occurrence lies on a later day or later today;
 * otherwise the result is null.
 */
package cn.ralvitor.ecalendar.tools.record;

import android.content.Context;
import android.database.Cursor;

import cn.ralvitor.ecalendar.bean.EcalendarNoticeLightBean;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.EcalendarDateHelper;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.HolidayManager;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class NoticeLightLoader {
    /**
     * These fields hold today's date in both calendars. loadToday overwrites them on each call,
     * and getNoticeLightBean and the holiday lookup read them afterwards.
     */
    private boolean isLeapMonth = false;
    int solarYear = 0;
    int solarMonth = 0;
    int solarDay = 0;
    int lunarYear = 0;
    int lunarMonth = 0;
    int lunarDay = 0;

    private void loadToday() {
        Date now = new Date();
        // Date counts years from 1900 and months from 0, so getMonth 0 becomes solarMonth 1.
        solarYear = now.getYear() + 1900;
        solarMonth = now.getMonth() + 1;
        solarDay = now.getDate();
        // The first three entries of the result give the lunar year, month and day, and entry 6
        // equal to 1 sets isLeapMonth.
        long[] r = new CnNongLiManager().calGongliToNongli(solarYear, solarMonth, solarDay);
        lunarYear = (int) r[0];
        lunarMonth = (int) r[1];
        lunarDay = (int) r[2];
        isLeapMonth = r[6] == 1;
    }

    public EcalendarNoticeLightBean getNoticeLightBean(Context context) {
        loadToday();
        EcalendarNoticeLightBean item = null;
        // A positive id selects a stored record and a negative one a holiday notice. With 0, item
        // stays null and the method returns null.
        int id_tmp = AppSettings.getInstance(context).getDisplayMode();
        if (id_tmp > 0) {
            Cursor c = null;
            c = CalendarDatabase.getInstance(context).queryUnfinishedTableDataById(id_tmp);

            if (c != null && c.moveToFirst()) {
                item = new EcalendarNoticeLightBean();
                // Columns are read by position, 0 to 28, so this order must match the column order
                // returned by queryUnfinishedTableDataById.
                item.eventId = c.getInt(0);
                item.serverId = c.getString(1);
                item.flag = c.getInt(2);
                item.isSync = c.getInt(3);
                item.txTime = c.getLong(4);
                item.lineType = c.getInt(5);
                item.title = c.getString(6);
                item.note = c.getString(7);
                item.catId = c.getInt(8);
                item.isRing = c.getInt(9);
                item.ring = c.getString(10);
                item.isNormal = c.getInt(11);
                // 初始日期
                item.startYear = c.getInt(12);
                item.startMonth = c.getInt(13);
                item.startDate = c.getInt(14);
                item.startHour = c.getInt(15);
                item.startMinute = c.getInt(16);
                // 下次时间
                item.nextYear = c.getInt(17);
                item.nextMonth = c.getInt(18);
                item.nextDate = c.getInt(19);
                item.nextHour = c.getInt(20);
                item.nextMinute = c.getInt(21);
                // 其他数据
                item.advanceMillis = c.getLong(22);
                item.cycle = c.getInt(23);
                item.cycleWeek = c.getInt(24);
                item.data = c.getString(25);
                item.otherData = c.getString(26);
                item.time = c.getLong(27);
                item.sourceType = c.getInt(28);

                // Items with isNormal 0 are computed from the lunar fields, and a stored day above
                // 30 is clamped, so 31 becomes 30.
                if (item.isNormal == 0 && item.startDate > 30) {
                    item.startDate = 30;
                }
                // For sourceType 1003, a month or day stored as 0 takes today's solar value, so
                // month 0 read on a day in March becomes 3.
                if (item.sourceType == 1003) {
                    if (item.startMonth == 0) {
                        item.startMonth = solarMonth;
                    }
                    if (item.startDate == 0) {
                        item.startDate = solarDay;
                    }
                }
                // Titles over 12 characters are cut. sourceType 1003 or 1004 keeps 8 characters
                // plus "...", giving 11; other types keep 12, giving 15.
                if (item.title.length() > 12) {
                    if (item.sourceType == 1003 || item.sourceType == 1004) {
                        item.title = item.title.substring(0, 8) + "...";
                    } else {
                        item.title = item.title.substring(0, 12) + "...";
                    }
                }
            }
            // The cursor is closed whether or not a row was read.
            if (c != null) {
                c.close();
            }
        } else if (id_tmp < 0) {
            item = HolidayManager.buildHolidayNotice(context, id_tmp, solarYear);
        }

        Date now = new Date();
        int hours = now.getHours();
        int minutes = now.getMinutes();

        if (item != null) {
            CnNongLiManager nongLiManager = new CnNongLiManager();
            fillNoticeDate(item, solarYear, solarMonth, solarDay, lunarYear, lunarMonth, lunarDay, isLeapMonth, false);
            // In fillNoticeDate, lineType2 0 goes with today's date. If that time is at or before
            // now (a 14:30 reminder checked at 14:30), the date is recomputed from tomorrow with
            // isNext set, and this overwrites the today result.
            if (item.lineType2 == 0 && (item.startHour2 < hours || (item.startHour2 == hours && item.startMinute2 <= minutes))) {
                int[] tomorrow = RecordListBuilder.tomorrowDate();
                long[] r = nongLiManager.calGongliToNongli(tomorrow[0], tomorrow[1], tomorrow[2]);
                fillNoticeDate(item, tomorrow[0], tomorrow[1], tomorrow[2], (int) r[0], (int) r[1], (int) r[2], r[6] == 1, true);
            }
            // With isNormal 1, the computed date is copied into the bean's lunarYear, lunarMonth
            // and lunarDate. Otherwise those fields take nongliToGongli's result for the computed
            // date and ringOn.
            if (item.isNormal == 1) {
                item.lunarYear = item.startYear2;
                item.lunarMonth = item.startMonth2;
                item.lunarDate = item.startDate2;
            } else {
                long[] solarDate = nongLiManager.nongliToGongli(item.startYear2, item.startMonth2, item.startDate2, item.ringOn);
                item.lunarYear = (int) solarDate[0];
                item.lunarMonth = (int) solarDate[1];
                item.lunarDate = (int) solarDate[2];
            }

            // A later day is returned whatever its time. A same-day occurrence is returned only if
            // it is strictly after the current minute; everything else ends in null.
            if (item.lineType2 > 0) {
                return item;
            } else if (item.lineType2 == 0 && (item.startHour2 > hours || (item.startHour2 == hours && item.startMinute2 > minutes))) {
                return item;
            }
        }
        return null;
    }

    /**
     * Writes the next occurrence into lineType2 and startYear2 to startMinute2. calcRepeatDate
     * works from the given solar date when isNormal is 1, and from the given lunar date and leap
     * flag otherwise.
     */
    private void fillNoticeDate(EcalendarNoticeLightBean item, int solarYear, int solarMonth, int solarDay, int lunarYear, int lunarMonth, int lunarDay, boolean leapMonth, boolean isNext) {
        int[] result;
        if (item.isNormal == 1) {
            result = EcalendarDateHelper.calcRepeatDate(true, solarYear, solarMonth, solarDay, false, item.startYear, item.startMonth, item.startDate, item.cycle, item.cycleWeek);
            // Cycle 6 due today takes its time from the item's list of times. If no time is left
            // today, r[0] is -1 and lineType2 becomes 1, with tomorrow's date and the first listed
            // time.
            if (item.cycle == 6 && result[0] == 0) {
                int[] r = findNextTimeSlot(item);
                if (r[0] == -1) {
                    int[] tomorrow = RecordListBuilder.tomorrowDate();
                    item.lineType2 = 1;
                    item.startYear2 = tomorrow[0];
                    item.startMonth2 = tomorrow[1];
                    item.startDate2 = tomorrow[2];
                    item.startHour2 = r[1] / 60;
                    item.startMinute2 = r[1] % 60;
                } else {
                    item.lineType2 = 0;
                    item.startYear2 = solarYear;
                    item.startMonth2 = solarMonth;
                    item.startDate2 = solarDay;
                    item.startHour2 = r[1] / 60;
                    item.startMinute2 = r[1] % 60;
                }
            } else {
                // result holds lineType2, year, month and day in entries 0 to 3, while hour and
                // minute stay as stored on the item.
                item.lineType2 = result[0];
                item.startYear2 = result[1];
                item.startMonth2 = result[2];
                item.startDate2 = result[3];
                item.startHour2 = item.startHour;
                item.startMinute2 = item.startMinute;
            }
        } else {
            result = EcalendarDateHelper.calcRepeatDate(false, lunarYear, lunarMonth, lunarDay, leapMonth, item.startYear, item.startMonth, item.startDate, item.cycle, item.cycleWeek);
            item.lineType2 = result[0];
            item.startYear2 = result[1];
            item.startMonth2 = result[2];
            item.startDate2 = result[3];
            item.startHour2 = item.startHour;
            item.startMinute2 = item.startMinute;
            // A year of 0 from calcRepeatDate is replaced by the lunarYear passed in.
            if (item.startYear2 == 0) {
                item.startYear2 = lunarYear;
            }
        }
        // On the tomorrow pass, enabled is true only for cycle 0. lineType2 rises by one because
        // the date base is one day later, so a result of 0 becomes 1.
        if (isNext) {
            if (item.cycle == 0) {
                item.enabled = true;
            } else {
                item.enabled = false;
            }
            item.lineType2++;
        }
    }

    /**
     * Returns {0, minutes} for the first listed time after the current minute, or {-1, first
     * listed minutes} when none is later. The JSON "times" entries are minutes of the day, scanned
     * in listed order. With times 480,600,900 at 9:05 (545) it returns 600, which is 10:00; at
     * 16:00 (960) it returns -1 and 480.
     */
    private int[] findNextTimeSlot(EcalendarNoticeLightBean item) {
        Calendar cal = Calendar.getInstance();
        Date now = cal.getTime();
        int c = now.getHours() * 60 + now.getMinutes();
        int[] r = new int[2];
        r[0] = 0;
        // If the JSON cannot be read, times stays null and r is left as {0, 0}.
        String[] times = null;
        try {
            JSONObject obj = new JSONObject(item.data);
            times = obj.getString("times").split(",");
            for (String time : times) {
                int i = Integer.parseInt(time);
                if (i > c) {
                    r[1] = i;
                    return r;
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (times != null) {
            r[0] = -1;
            r[1] = Integer.parseInt(times[0]);
        }
        return r;
    }
}
