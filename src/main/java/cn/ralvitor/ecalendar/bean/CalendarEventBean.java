/*
 * Models one calendar day: its solar and lunar date parts, display strings for the lunar calendar,
 * festivals and weather, and the record occurrences that fall on it. addOccurrence clones a source
 * record and stamps it with this day's date and with this bean's note, location and tag. It drops
 * the clone if its stop date has passed, computes a repeat offset for cycle records, and appends
 * the rest to records. addCategory collects category objects that pickCategory later ranks by
 * sub_catid, and sortByTime orders a record list by start time. The lunar converter is one static
 * instance, shared by all beans and created on first need.
 */
package cn.ralvitor.ecalendar.bean;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.EcalendarDateHelper;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataRecordBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarEventBean {
    public int year = 0;
    public int month = 0;
    public int day = 0;
    public String title = "";
    public int type = 0;
    public int hour = 0;
    public int minute = 0;
    public int repeatType = 0;
    public String subtitle = "";
    public String location = "";
    public String tag = "";
    public String note = "";
    public String remark = "";
    public String link = "";
    public boolean hasAlarm = false;
    public String ringtone = "";
    public String eventType = "";
    public String lunarDate;
    public int lunarYear;
    public int lunarMonth;
    public int lunarDay;
    public String solarDate;
    public ArrayList<JSONObject> categories = null;
    public String extra = "";
    public String extraData = "";
    public int recordId = -1;
    public int count = 0;
    public int position = -1;
    public int dayIndex = -1;
    public int weekIndex = -1;
    public int monthIndex = -1;

    /**
     * Filled by addOccurrence with one entry per accepted record, in call order.
     */
    public ArrayList<EcalendarTableDataBean> records = new ArrayList<EcalendarTableDataBean>();
    public int sortMinute = 0;
    public int sortIndex = -1;

    public boolean isLeapMonth;
    public String lunarYearText = "";
    public String lunarMonthText = "";
    public String animalYear = "";
    public String ganzhiYear = "";
    public String ganzhiMonth = "";
    public String ganzhiDay = "";
    public int ganzhiYearIndex;
    public int ganzhiMonthIndex;
    public int ganzhiDayIndex;
    public int weekDay;
    public String weekName = "";
    public int holidayFlag;
    public String solarTerm = "";
    public String lunarFestival = "";
    public String shuJiuName = "";
    public String shuJiuDay = "";
    public ArrayList<JSONObject> festivals = null;
    public int weatherIconRes;
    public int weatherIconIndex;
    public String weatherSummary = "";
    /**
     * Created lazily on the lunar branch of addOccurrence. Being static, one converter serves
     * every bean.
     */
    private static CnNongLiManager mCnl = null;
    /**
     * Captured once when the bean is constructed, and its first three entries are passed as
     * today's date in addOccurrence. A bean kept alive past midnight therefore still measures
     * offsets from the earlier day.
     */
    private int[] todayDate = CalendarUtils.getCurrentDateTime();

    /**
     * Adds at most one entry per call. The entry is a clone carrying this day's date as both start
     * and next date, with its next time taken from the source record's start hour and minute.
     */
    public void addOccurrence(EcalendarTableDataBean record) {
        boolean isAdd;
        EcalendarTableDataBean occRecord = (EcalendarTableDataBean) record.clone();
        occRecord.startYear = year;
        occRecord.startMonth = month;
        occRecord.startDate = day;
        occRecord.note = note;
        occRecord.location = location;
        occRecord.tag = tag;
        occRecord.nextYear = year;
        occRecord.nextMonth = month;
        occRecord.nextDate = day;
        occRecord.nextHour = record.startHour;
        occRecord.nextMinute = record.startMinute;
        occRecord.extraText = record.extraText;
        isAdd = true;
        // For lineType 8 with non-empty data, the clone is skipped when stop_date is positive and
        // not later than this day in milliseconds. A missing or zero stop_date, or unparsable
        // data, keeps the record.
        if (occRecord.lineType == 8 && !TextUtils.isEmpty(occRecord.data)) {
            try {
                JSONObject obj = new JSONObject(occRecord.data);
                long endDate = obj.optLong("stop_date", 0);

                if (endDate > 0) {
                    Calendar calendar = Calendar.getInstance();
                    // month is 1-based here, so one is subtracted for Calendar. Hour, minute and
                    // second keep the current clock time. So a stop_date earlier today, such as
                    // 08:00 checked at 10:00, already removes today's entry.
                    calendar.set(year, month - 1, day);
                    if (endDate <= calendar.getTimeInMillis()) {
                        isAdd = false;
                    }
                }
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        } else {
            // Records with subCatId 5017 have their next time recomputed from the current minute
            // of day: 14:30 gives 14*60+30 = 870. The clone must be an
            // EcalendarTableDataRecordBean here, or the cast throws.
            if (record.subCatId == 5017) {
                Calendar c = Calendar.getInstance();
                int chaZhi = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);

                ((EcalendarTableDataRecordBean) occRecord).setNextTimeFrom(chaZhi);
                occRecord.nextHour = occRecord.startHour;
                occRecord.nextMinute = occRecord.startMinute;
            }
        }

        if (isAdd) {
            // 周期类数据计算过滤日
            if (occRecord.lineType == 2) {
                if (occRecord.cycle == 0) {
                    // 无周期
                    int[] date = EcalendarDateHelper.calcRepeatDate(true, todayDate[0], todayDate[1], todayDate[2], false, year, month, day, 0, 0);
                    occRecord.nextOffset = date[0];
                } else {
                    if (occRecord.lunarDateParts != null) {
                        // isNormal 1 passes the stored date parts and today's date with the first
                        // flag true. The offset is kept only when the returned date equals this
                        // bean's day; otherwise nextOffset keeps whatever the clone carried.
                        if (occRecord.isNormal == 1) {
                            int[] date = EcalendarDateHelper.calcRepeatDate(true, todayDate[0], todayDate[1], todayDate[2], false, occRecord.lunarDateParts[0],
                                    occRecord.lunarDateParts[1], occRecord.lunarDateParts[2], occRecord.cycle, occRecord.cycleWeek);

                            if (date[1] == year && date[2] == month && date[3] == day) {
                                occRecord.nextOffset = date[0];
                            }
                        } else {
                            // Otherwise today is converted with calGongliToNongli, and its element
                            // 6 equal to 1 sets the leap flag. The repeat date is computed from
                            // those values, then converted back with nongliToGongli before being
                            // compared with this day.
                            if (mCnl == null) {
                                mCnl = new CnNongLiManager();
                            }
                            long[] todaydata = mCnl.calGongliToNongli(todayDate[0], todayDate[1], todayDate[2]);
                            int[] date = EcalendarDateHelper.calcRepeatDate(false, (int) todaydata[0], (int) todaydata[1], (int) todaydata[2], (todaydata[6] == 1), occRecord.lunarDateParts[0],
                                    occRecord.lunarDateParts[1], occRecord.lunarDateParts[2], occRecord.cycle, occRecord.cycleWeek);
                            long[] gl = mCnl.nongliToGongli(date[1], date[2], date[3], false);
                            if (gl[0] == year && gl[1] == month && gl[2] == day) {
                                occRecord.nextOffset = date[0];
                            }
                        }
                    }
                }
            }
            records.add(occRecord);
        }
    }

    /**
     * Creates the list on first use. Entries are not checked for duplicates, so the same category
     * can be stored twice.
     */
    public void addCategory(String catName, int sub_catid, int cat_id) {
        if (categories == null) {
            categories = new ArrayList<JSONObject>();
        }

        JSONObject jCat = new JSONObject();
        try {
            jCat.put("title", catName);
            jCat.put("sub_catid", sub_catid);
            jCat.put("id", cat_id);
            categories.add(jCat);
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Scans once and remembers the first index seen for sub_catid 999, for 1003 to 1005, and for
     * 998. Entries without a readable sub_catid are skipped. 999 always wins. From search only 998
     * may follow; otherwise 1003 to 1005 come before 998. For example, [998, 1004] gives the 1004
     * entry normally and the 998 entry from search. Returns null when the list is null, empty or
     * has no match.
     */
    public JSONObject pickCategory(boolean fromSearch) {
        JSONObject result = null;
        if (categories != null && categories.size() > 0) {
            int sysLabelIndex = -1;
            int sysProLabelIndex = -1;
            int anniLabelIndex = -1;
            for (int i = 0; i < categories.size(); i++) {
                try {
                    int sub_catid = categories.get(i).getInt("sub_catid");
                    if (sub_catid == 999 && sysLabelIndex == -1) {
                        sysLabelIndex = i;
                    } else if ((sub_catid == 1003 || sub_catid == 1004 || sub_catid == 1005) && sysProLabelIndex == -1) {
                        sysProLabelIndex = i;
                    } else if (sub_catid == 998 && anniLabelIndex == -1) {
                        anniLabelIndex = i;
                    }
                } catch (Exception e) {
                }
            }
            try {
                if (sysLabelIndex != -1) {
                    result = categories.get(sysLabelIndex);
                } else {
                    if (fromSearch) {
                        if (anniLabelIndex != -1) {
                            result = categories.get(anniLabelIndex);
                        }
                    } else {
                        if (sysProLabelIndex != -1) {
                            result = categories.get(sysProLabelIndex);
                        } else if (anniLabelIndex != -1) {
                            result = categories.get(anniLabelIndex);
                        }
                    }
                }
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }

        }
        return result;
    }

    /**
     * Sorts the list in place. Collections.sort is stable, so records with equal start times keep
     * their insertion order.
     */
    public void sortByTime(ArrayList<EcalendarTableDataBean> recordList) {
        if (recordList.size() > 0) {
            Collections.sort(recordList, new TimeComparator());
        }
    }

    class TimeComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareTime((EcalendarTableDataBean) lhs, (EcalendarTableDataBean) rhs);
        }

        public int compareTime(EcalendarTableDataBean lhs, EcalendarTableDataBean rhs) {
            // Compares minutes since midnight and ignores seconds: 9:05 is 545 and 10:00 is 600,
            // so the pair returns -1.
            int lhm = lhs.startHour * 60 + lhs.startMinute;
            int rhm = rhs.startHour * 60 + rhs.startMinute;
            if (lhm < rhm) {
                return -1;
            } else if (lhm > rhm) {
                return 1;
            }
            return 0;
        }
    }

}
