/*
 * Builds the list of records shown for one month and for the months after or before it. Each pass
 * gets a per-day model of one month from EventDataLoader and fills it from the calendar database
 * and, in two filter modes, from the device calendar. It then walks the days, keeps each event
 * once relative to the current date, sorts the picks and appends them, with optional month header
 * rows, to the shared records list. loadOneMonth and collectRecords call each other to chain
 * months until a limit is reached. Dedupe keys, counters and header tracking live in fields and
 * carry over between calls.
 */
package cn.ralvitor.ecalendar.tools.record;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.Time;

import cn.ralvitor.ecalendar.bean.CalendarEventBean;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.EcalendarDateHelper;
import cn.ralvitor.ecalendar.common.EventDataLoader;
import cn.ralvitor.ecalendar.common.SystemCalendarManager;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataRecordBean;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataTodoBean;
import cn.ralvitor.ecalendar.tools.systemcalendar.SystemCalendarEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TimeZone;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONObject;

public class MonthRecordLoader {
    /**
     * Called only from the ascending chain, once maxMonthSpan months have been scanned without
     * accepting any record.
     */
    public interface LoadFinishListener {
        void onLoadFinished();
    }

    private class RecordComparator implements Comparator<Object> {
        public RecordComparator() {
        }

        public int compare(Object lhs, Object rhs) {
            return compareBeans((EcalendarTableDataBean) lhs, (EcalendarTableDataBean) rhs);
        }

        /**
         * Keys in order are start year and month (ascending in both modes), then header rows
         * (rowType 3) first, then day, then lineType 4 rows first, then hour and minute. Day, hour
         * and minute run ascending when sortOrder is 1 and descending when it is 0, so with
         * sortOrder 0 a day 20 entry comes before a day 5 entry of the same month.
         * Collections.sort is stable, so beans that compare as 0 keep their order.
         */
        public int compareBeans(EcalendarTableDataBean bean1, EcalendarTableDataBean bean2) {
            if (bean1.startYear > bean2.startYear) {
                return 1;
            }
            if (bean1.startYear < bean2.startYear) {
                return -1;
            }
            if (bean1.startMonth > bean2.startMonth) {
                return 1;
            }
            if (bean1.startMonth < bean2.startMonth) {
                return -1;
            }
            if (bean1.rowType == 3 && bean2.rowType != 3) {
                return -1;
            }
            if (bean2.rowType == 3 && bean1.rowType != 3) {
                return 1;
            }
            if (bean1.startDate > bean2.startDate) {
                return MonthRecordLoader.this.sortOrder == 0 ? -1 : 1;
            } else {
                if (bean1.startDate < bean2.startDate) {
                    return MonthRecordLoader.this.sortOrder == 0 ? 1 : -1;
                } else {
                    if (bean1.lineType == 4 && bean2.lineType != 4) {
                        return -1;
                    }
                    if (bean2.lineType == 4 && bean1.lineType != 4) {
                        return 1;
                    }
                    if (bean1.startHour > bean2.startHour) {
                        return MonthRecordLoader.this.sortOrder == 0 ? -1 : 1;
                    } else {
                        if (bean1.startHour < bean2.startHour) {
                            return MonthRecordLoader.this.sortOrder == 0 ? 1 : -1;
                        } else {
                            if (bean1.startMinute > bean2.startMinute) {
                                return MonthRecordLoader.this.sortOrder == 0 ? -1 : 1;
                            } else {
                                if (bean1.startMinute < bean2.startMinute) {
                                    return MonthRecordLoader.this.sortOrder == 0 ? 1 : -1;
                                } else {
                                    return 0;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Dedupe keys for accepted events: the calendar helper key for record beans and the event id
     * for other beans. Chained months do not clear it, so an event that repeats on many days is
     * accepted only once, on the first day walked.
     */
    private ArrayList<String> addedKeys = new ArrayList<>();
    private EventDataLoader monthDataSource = new EventDataLoader();
    private SystemCalendarManager dbHelper;
    private Context context;
    /**
     * Current date and time taken by loadMonthRecords; indexes 0 to 2 are compared with a day's
     * year, month and day, and indexes 3 and 4 with hour and minute.
     */
    private int[] todayDate;
    private int month;
    private int year;
    /**
     * The chain stops after maxRecordCount accepted records or maxMonthCount months; an ascending
     * chain that has accepted nothing may go on up to maxMonthSpan months.
     */
    private int maxRecordCount = 10;
    private int maxMonthCount = 12;
    private int maxMonthSpan = 18;
    /**
     * Year and month of the last header row; kept across chained months and calls, so a header
     * appears only when the month changes.
     */
    private int lastMonth;
    /**
     * Records accepted since the last fresh load; compared with maxRecordCount to decide whether
     * to chain another month.
     */
    private int loadedCount = 0;
    private int lastId = -1;
    private int monthCount = 1;
    private int lastYear;
    private LoadFinishListener listener;
    private ArrayList<String> pendingKeys = new ArrayList<>();
    /**
     * Every load returns this same instance; it is emptied only when a load starts without
     * keepExisting.
     */
    private ArrayList<EcalendarTableDataBean> records = new ArrayList<>();
    /**
     * Descending-mode staging, moved into records and cleared at the end of each month pass.
     */
    private ArrayList<EcalendarTableDataBean> pendingRecords = new ArrayList<>();
    /**
     * Filter flag passed to the queries; -2 and -32 also pull in system calendar events.
     */
    private int mode = -2;
    private boolean loading = false;
    /**
     * 1 walks forward from today and 0 walks backward; it also sets the comparator direction and
     * which query runs.
     */
    private int sortOrder = 1;

    public MonthRecordLoader(Context context) {
        this.context = context;
    }

    public void setLimits(int months, int span) {
        this.maxMonthCount = months;
        this.maxMonthSpan = span;
    }

    public void setMaxRecordCount(int limit) {
        this.maxRecordCount = limit;
    }

    public int getYear() {
        return this.year;
    }

    public int getMonth() {
        return this.month;
    }

    public boolean isLoading() {
        return this.loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Starts a fresh chain: stores sort order and filter, takes a new date-time snapshot and drops
     * earlier results and counters. Dedupe keys and header tracking are not reset here; resetState
     * does that.
     */
    public ArrayList<EcalendarTableDataBean> loadMonthRecords(int year, int month, int filterFlag, int sortOrder,
            boolean readRing, boolean ignoreGone, boolean showHidden) {
        this.loading = true;
        this.sortOrder = sortOrder;
        this.mode = filterFlag;
        this.todayDate = CalendarUtils.getCurrentDateTime();
        return loadOneMonth(year, month, false, readRing, ignoreGone, showHidden);
    }

    public ArrayList<EcalendarTableDataBean> loadMonthRecords(int year, int month, int filterFlag, int sortOrder,
            boolean readRing, boolean ignoreGone) {
        return loadMonthRecords(year, month, filterFlag, sortOrder, readRing, ignoreGone, true);
    }

    /**
     * Loads one month and appends its records; collectRecords may call back here for the next or
     * previous month, so the two recurse until a limit is hit.
     */
    private ArrayList<EcalendarTableDataBean> loadOneMonth(int year, int month, boolean keepExisting, boolean readRing,
            boolean ignoreGone, boolean showHidden) {
        CalendarUtils.log("读取数据getOneMonthRecordDataMethod：" + year + "年" + month + "月---isContinueReadRecord:" + keepExisting);
        // Chained calls pass true, so months accumulate in records and the counters keep running.
        if (!keepExisting) {
            this.records.clear();
            this.loadedCount = 0;
            this.monthCount = 1;
        }
        // The day model is filled in place, first from the database and then from the system
        // calendar, before collectRecords reads it.
        ArrayList<CalendarEventBean> daysModel = this.monthDataSource.buildMonthInfo(this.context, year, month);
        fillRecordsFromCursor(this.context, daysModel, this.mode, ignoreGone, showHidden);
        if (this.mode == -2 || this.mode == -32) {
            loadSystemEvents(year, month, daysModel);
        }
        // Set on every chained month, so getYear and getMonth report the last month loaded, not
        // the one requested.
        this.year = year;
        this.month = month;
        return collectRecords(daysModel, readRing, ignoreGone, showHidden);
    }

    private void loadSystemEvents(int year, int month, ArrayList<CalendarEventBean> monthDaysModel) {
        if (this.dbHelper == null) {
            if (this.context == null) {
                return;
            }
            this.dbHelper = SystemCalendarManager.getInstance(this.context);
        }
        if (AppPreferences.getInstance(ApplicationManager.appContext).isShowSystemCalendar()) {
            distributeSystemEvents(this.dbHelper.getMonthEvents(year, month), monthDaysModel);
        }
    }

    /**
     * Queries the month's events and hands each bean to addEventToDays, which places it on
     * matching entries of the day model; records is not touched here. A null or empty model does
     * nothing.
     */
    private void fillRecordsFromCursor(Context ctx, ArrayList<CalendarEventBean> monthDaysModel, int filterFlag,
            boolean ignoreGone, boolean showHidden) {
        if (monthDaysModel != null && monthDaysModel.size() > 0) {
            int firstDayYear = monthDaysModel.get(0).year;
            int firstDayMonth = monthDaysModel.get(0).month;
            int firstDayHour = monthDaysModel.get(0).hour;
            int firstDayMinute = monthDaysModel.get(0).minute;
            int firstDayRepeatType = monthDaysModel.get(0).repeatType;
            int firstDayIsLunar = monthDaysModel.get(0).hasAlarm ? 1 : 0;
            int lastIndex = monthDaysModel.size() - 1;
            // Reads the second-to-last entry, so the model needs at least two entries; the range
            // end moves back one entry when both the last and the first entry's minute differ from
            // the second-to-last one.
            if (monthDaysModel.get(monthDaysModel.size() - 1).minute != monthDaysModel.get(monthDaysModel.size() - 2).minute
                    && firstDayMinute != monthDaysModel.get(monthDaysModel.size() - 2).minute) {
                lastIndex = monthDaysModel.size() - 2;
            }
            int lastDayHour = monthDaysModel.get(lastIndex).hour;
            int lastDayMinute = monthDaysModel.get(lastIndex).minute;
            int lastDayIsLunar = monthDaysModel.get(lastIndex).hasAlarm ? 1 : 0;
            int daysNum = monthDaysModel.size();
            int firstDayTime = CalendarUtils.toDateValue(false, firstDayHour, firstDayMinute, firstDayIsLunar);
            int lastDayTime = CalendarUtils.toDateValue(false, lastDayHour, lastDayMinute, lastDayIsLunar);
            CalendarDatabase db = CalendarDatabase.getInstance(ctx);
            Cursor cursor = null;
            // The ascending list uses the query that takes ignoreGone and showHidden; the
            // descending list uses the other query, which takes neither.
            if (this.sortOrder == 1) {
                cursor = db.queryFilteredMonthEvents(firstDayYear, firstDayMonth, firstDayHour,
                        firstDayMinute, lastDayHour, lastDayMinute, filterFlag, ignoreGone, showHidden);
            } else {
                cursor = db.queryRecurringMonthEvents(firstDayYear, firstDayMonth, firstDayHour,
                        firstDayMinute, lastDayHour, lastDayMinute, filterFlag);
            }
            String[] animals = ctx.getResources().getStringArray(R.array.astro_name);
            boolean isShowRing = AppSettings.getInstance(ctx).isSupported();
            if (cursor != null && cursor.moveToFirst()) {
                CalendarUtils.log(
                        firstDayYear + "-" + firstDayMonth + "月提醒数据行数=" + cursor.getCount());
                do {
                    // 排除重复数据
                    int eventId = cursor.getInt(0);
                    if (this.lastId != -1 && eventId == this.lastId) {
                        continue;
                    }
                    int lineType = cursor.getInt(5);
                    int catId = cursor.getInt(8);
                    int typeId = cursor.getInt(28);
                    // lineType 4 rows and subtype 5001 rows are never placed; lineType 2 rows are
                    // placed only when ignoreGone is true.
                    if (lineType == 4 || typeId == 5001 || (lineType == 2 && !ignoreGone)) {
                        continue;
                    }
                    EcalendarTableDataBean bean = EcalendarDateHelper.createBean(lineType, typeId);
                    bean.eventId = cursor.getInt(0);
                    bean.serverId = cursor.getString(1);
                    bean.flag = cursor.getInt(2);
                    bean.isSync = cursor.getInt(3);
                    bean.lineType = lineType;
                    bean.title = cursor.getString(6);
                    bean.subtitle = cursor.getString(6);
                    bean.note = cursor.getString(7);
                    bean.catId = catId;
                    bean.subCatId = typeId;
                    // A blank title falls back to the subtype's category name.
                    bean.title = TextUtils.isEmpty(bean.title.trim())
                            ? CalendarUtils.getCategoryName(ctx, bean.subCatId)
                            : bean.title;
                    bean.isRing = cursor.getInt(9);
                    bean.isNormal = cursor.getInt(11);
                    bean.startYear = cursor.getInt(12);
                    bean.startMonth = cursor.getInt(13);
                    bean.startDate = cursor.getInt(14);
                    bean.startHour = cursor.getInt(15);
                    bean.startMinute = cursor.getInt(16);
                    bean.advanceMillis = cursor.getLong(22);
                    bean.cycle = cursor.getInt(23);
                    bean.cycleWeek = cursor.getInt(24);
                    bean.data = cursor.getString(25);
                    bean.otherData = cursor.getString(26);
                    bean.createTime = cursor.getLong(27);
                    bean.applyExtraData(bean.data);
                    bean.isAscending = this.sortOrder == 1;
                    if (bean.lineType == 8 || bean.lineType == 1) {
                        ((EcalendarTableDataRecordBean) bean).formatTextWithTitle();
                    }
                    // In the past list, lineType 8 records whose stop_date is later than now are
                    // left out; a missing key reads as 0 and a parse failure is logged, and both
                    // keep the record.
                    if (this.sortOrder == 0 && bean.lineType == 8) {
                        EcalendarTableDataRecordBean record = (EcalendarTableDataRecordBean) bean;
                        try {
                            long stopTime = new JSONObject(record.data).optLong("stop_date", 0);
                            if (stopTime > System.currentTimeMillis()) {
                                continue;
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                    // When ringing is not supported, the ring flag is cleared for every row except
                    // subtype 5001.
                    if (!isShowRing && bean.subCatId != 5001) {
                        bean.isRing = 0;
                    }
                    this.monthDataSource.addEventToDays(bean, monthDaysModel, firstDayYear, firstDayMonth,
                            daysNum, firstDayHour, firstDayMinute, firstDayTime, lastDayHour,
                            lastDayMinute, lastDayTime, firstDayRepeatType, animals);
                    // For lineType 1, the next-occurrence fields are copied from the start fields
                    // after the bean has been placed on the days.
                    if (bean.lineType == 1) {
                        bean.nextYear = bean.startYear;
                        bean.nextMonth = bean.startMonth;
                        bean.nextDate = bean.startDate;
                        bean.nextHour = bean.startHour;
                        bean.nextMinute = bean.startMinute;
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Walks the filled day model, picks events relative to today, sorts them, appends them with
     * headers and divider flags, then decides whether to chain another month. It returns the
     * shared records list.
     */
    private ArrayList<EcalendarTableDataBean> collectRecords(ArrayList<CalendarEventBean> monthDaysModel,
            boolean readRing, boolean ignoreGone, boolean showHidden) {
        try {
            ArrayList<EcalendarTableDataBean> records = new ArrayList<>();
            int todayY = this.todayDate[0];
            int todayM = this.todayDate[1];
            int todayD = this.todayDate[2];
            int rYear = monthDaysModel.get(0).year;
            int rMonth = monthDaysModel.get(0).month;
            // dates are compared as yyyymmdd numbers
            long todayNumber = (long) (todayD + (todayM * 100) + (todayY * 10000));
            int daysNum = monthDaysModel.size();
            // Days are walked forward when ascending and backward when descending, so the
            // occurrence the dedupe keys keep is the one nearest to today in either direction.
            if (this.sortOrder == 1) {
                for (int i = 0; i < daysNum; i++) {
                    addDayRecords(monthDaysModel, i, todayNumber, records);
                }
            } else if (this.sortOrder == 0) {
                for (int i = daysNum - 1; i > -1; i--) {
                    addDayRecords(monthDaysModel, i, todayNumber, records);
                }
            }
            // Only this month's picks are sorted; rows from earlier months already in records are
            // not reordered.
            Collections.sort(records, new RecordComparator());
            int size = records.size();
            for (int j = 0; j < size; j++) {
                EcalendarTableDataBean bean = records.get(j);
                EcalendarTableDataBean tempDateRow = null;
                // readRing decides whether header rows are built; createDateHeader returns null
                // while the month is unchanged.
                if (readRing) {
                    tempDateRow = createDateHeader(bean);
                }
                if (this.sortOrder == 1) {
                    if (tempDateRow != null) {
                        // When a header follows earlier rows, the row just before it loses its
                        // divider.
                        if (j > 0) {
                            this.records.get(this.records.size() - 1).showDivider = false;
                        }
                        this.records.add(tempDateRow);
                    } else {
                        bean.showDivider = true;
                    }
                    this.records.add(bean);
                } else {
                    if (tempDateRow != null) {
                        this.pendingRecords.add(tempDateRow);
                    }
                    this.pendingRecords.add(bean);
                }
            }
            if (this.pendingRecords.size() > 0) {
                this.records.addAll(this.pendingRecords);
                this.pendingRecords.clear();
            }
            int index;
            // With headers on, dividers are recomputed over the whole list: the last row and any
            // row directly above a header get none, and all other rows get one. For the rows bean,
            // header, bean the flags become false, true, false.
            if (readRing) {
                size = this.records.size();
                if (size != 0) {
                    this.records.get(size - 1).showDivider = false;
                }
                for (index = size - 1; index > 0; index = index - 1) {
                    if (this.records.get(index).rowType == 3) {
                        this.records.get(index - 1).showDivider = false;
                    } else {
                        this.records.get(index - 1).showDivider = true;
                    }
                }
            }
            // With the default limits 10, 12 and 18, an ascending chain with fewer than 10 records
            // keeps loading until 12 months. If nothing was found it goes on to 18 months and then
            // notifies the listener. Finding 1 to 9 records stops the chain at 12 months.
            if (this.sortOrder == 1) {
                if (this.loadedCount < this.maxRecordCount && this.monthCount < this.maxMonthCount) {
                    this.monthCount++;
                    int[] nextDate = CalendarUtils.getNextMonth(rYear, rMonth);
                    return loadOneMonth(nextDate[0], nextDate[1], true, readRing, ignoreGone, showHidden);
                } else if (this.loadedCount == 0 && this.monthCount <= this.maxMonthSpan) {
                    if (this.monthCount == this.maxMonthSpan) {
                        if (this.listener != null) {
                            this.listener.onLoadFinished();
                        }
                        return this.records;
                    }
                    this.monthCount++;
                    int[] nextDate = CalendarUtils.getNextMonth(rYear, rMonth);
                    return loadOneMonth(nextDate[0], nextDate[1], true, readRing, ignoreGone, showHidden);
                } else {
                    return this.records;
                }
            } else if (this.loadedCount >= this.maxRecordCount || this.monthCount >= this.maxMonthCount) {
                return this.records;
            } else {
                this.monthCount++;
                int[] previousDate = CalendarUtils.getPreviousMonth(rYear, rMonth);
                return loadOneMonth(previousDate[0], previousDate[1], true, readRing, ignoreGone, showHidden);
            }
        } catch (Exception e) {
            if (this.records == null) {
                this.records = new ArrayList<>();
            }
            return this.records;
        }
    }

    /**
     * Adds one day's acceptable events to the month picks. Ascending skips days before today and,
     * on today, events starting at or before now. Descending skips days after today and, on today,
     * events still to come. Each accepted event adds to loadedCount.
     */
    private void addDayRecords(ArrayList<CalendarEventBean> monthDaysModel, int i, long todayNumber,
            ArrayList<EcalendarTableDataBean> records) {
        CalendarEventBean dayBean = monthDaysModel.get(i);
        if (dayBean.records.size() == 0) {
            return;
        }
        long dayNumber = (long) (dayBean.day + (dayBean.month * 100) + (dayBean.year * 10000));
        if (this.sortOrder == 1) {
            if (dayNumber < todayNumber) {
                return;
            }
        } else if (dayNumber > todayNumber) {
            return;
        }
        boolean isToday = false;
        if (this.todayDate[0] == dayBean.year && this.todayDate[1] == dayBean.month
                && this.todayDate[2] == dayBean.day) {
            isToday = true;
        }
        // Times compare as hour times 100 plus minute, so now at 14:30 is 1430 and a 9:05 event,
        // 905, counts as before.
        int todayTime = (this.todayDate[3] * 100) + this.todayDate[4];
        for (EcalendarTableDataBean tempRecord : dayBean.records) {
            if (!tempRecord.isHidden) {
                boolean isBefore = false;
                if (isToday) {
                    isBefore = (tempRecord.startHour * 100) + tempRecord.startMinute <= todayTime;
                    if (!isBefore && this.sortOrder == 0) {
                        continue;
                    }
                }
                if (!isBefore || this.sortOrder != 1) {
                    boolean exists;
                    if (tempRecord.isRecord) {
                        EcalendarTableDataRecordBean record = (EcalendarTableDataRecordBean) tempRecord;
                        // A key already present means the event was taken on an earlier-walked day
                        // or month.
                        if (this.addedKeys.contains(record.calendarHelper.key + "")) {
                            exists = true;
                        } else if (isBefore) {
                            if (tempRecord.cycle != 1 && tempRecord.cycle != 2 && tempRecord.cycle != 4
                                    && tempRecord.cycle != 0) {
                                exists = true;
                            } else {
                                exists = false;
                                tempRecord.pastShown = true;
                                this.addedKeys.add(record.calendarHelper.key + "");
                            }
                        } else {
                            exists = false;
                            this.addedKeys.add(record.calendarHelper.key + "");
                        }
                    } else if (this.addedKeys.contains(tempRecord.eventId + "")) {
                        exists = true;
                    } else if (isBefore) {
                        if (tempRecord.cycle != 1 && tempRecord.cycle != 2 && tempRecord.cycle != 4
                                && tempRecord.cycle != 0) {
                            exists = true;
                        } else {
                            exists = false;
                            tempRecord.pastShown = true;
                            this.addedKeys.add(tempRecord.eventId + "");
                        }
                    } else {
                        exists = false;
                        this.addedKeys.add(tempRecord.eventId + "");
                    }
                    if (!exists) {
                        tempRecord.isToday = isToday;
                        this.loadedCount++;
                        tempRecord.nextOccurrence = EcalendarDateHelper.calcRepeatDate(true, this.todayDate[0],
                                this.todayDate[1], this.todayDate[2], false, dayBean.year, dayBean.month, dayBean.day, 1,
                                0);
                        // Accepted rows get rowType 5; lineType 4 rows get rowType 0 after
                        // countDone.
                        tempRecord.rowType = 5;
                        if (tempRecord.lineType == 4) {
                            ((EcalendarTableDataTodoBean) tempRecord).countDone();
                            tempRecord.rowType = 0;
                        }
                        tempRecord.applyExtraData(tempRecord.data);
                        records.add(tempRecord);
                    }
                }
            }
        }
    }

    /**
     * Returns a header row (rowType 3) with the bean's date and lunar text the first time a new
     * year-month is seen, and null otherwise. A new chain that starts in the month of the last
     * header gets no header unless resetState ran first.
     */
    private EcalendarTableDataBean createDateHeader(EcalendarTableDataBean bean) {
        if (bean.startYear == this.lastYear && bean.startMonth == this.lastMonth) {
            return null;
        }
        this.lastYear = bean.startYear;
        this.lastMonth = bean.startMonth;
        EcalendarTableDataBean dateRow = new EcalendarTableDataBean();
        dateRow.startYear = bean.startYear;
        dateRow.startMonth = bean.startMonth;
        dateRow.startDate = bean.startDate;
        dateRow.nextYear = bean.startYear;
        dateRow.nextMonth = bean.startMonth;
        dateRow.nextDate = bean.startDate;
        dateRow.lunarText = bean.lunarText;
        dateRow.rowType = 3;
        dateRow.headerFlag = 0;
        return dateRow;
    }

    /**
     * Spreads device calendar events over the day model by day-of-month index. A single-day event
     * goes to the entry of its start day. Multi-day events are walked day by day from their Julian
     * day offsets to the first of the month, and a day is added only when its year and month match
     * the entry.
     */
    private void distributeSystemEvents(ArrayList<SystemCalendarEvent> cursor,
            ArrayList<CalendarEventBean> monthModel) {
        if (cursor != null && cursor.size() != 0) {
            int firstDayYear = monthModel.get(0).year;
            int firstDayMonth = monthModel.get(0).month;
            Time monthStart = new Time();
            // Raw UTC offset in whole hours: 28800000 ms gives 8, and partial-hour offsets are
            // truncated by the integer division.
            int timezoneHours = TimeZone.getDefault().getRawOffset() / 60 / 1000 / 60;
            // Time months are zero-based, hence month - 1; the date is day 1 of the model's month.
            monthStart.set(0, 0, 0, 1, firstDayMonth - 1, firstDayYear);
            monthStart.hour += timezoneHours;
            int monthStartJulianDay = Time.getJulianDay(monthStart.toMillis(true), monthStart.gmtoff);
            Calendar cal = Calendar.getInstance();
            Iterator eventIterator = cursor.iterator();
            while (eventIterator.hasNext()) {
                SystemCalendarEvent event = (SystemCalendarEvent) eventIterator.next();
                cal.clear();
                cal.setTimeInMillis(event.startMillis);
                int bYear = cal.get(Calendar.YEAR);
                int bMonth = cal.get(Calendar.MONTH) + 1;
                int bDate = cal.get(Calendar.DAY_OF_MONTH);
                cal.clear();
                cal.setTimeInMillis(event.endMillis);
                int eYear = cal.get(Calendar.YEAR);
                int eMonth = cal.get(Calendar.MONTH) + 1;
                int eDate = cal.get(Calendar.DAY_OF_MONTH);
                if (bDate == eDate && bMonth == eMonth && bYear == eYear) {
                    EcalendarTableDataRecordBean record = CalendarUtils.toRecordBean(event, bYear, bMonth, bDate,
                            ApplicationManager.appContext);
                    // An index past the model returns from the method, so the remaining events are
                    // not distributed.
                    if (bDate - 1 >= monthModel.size()) {
                        return;
                    }
                    CalendarEventBean dayBean = monthModel.get(bDate - 1);
                    dayBean.count++;
                    dayBean.addOccurrence(record);
                } else {
                    // Offsets of the event's first and last Julian days from the first of the
                    // month; a start before the month gives a negative start offset, which the
                    // loop clamps to 0.
                    int eCoverDayFrom = event.startJulianDay - monthStartJulianDay;
                    int eCoverDayTo = event.endJulianDay - monthStartJulianDay;
                    int j = eCoverDayFrom < 0 ? 0 : eCoverDayFrom;
                    while (j <= eCoverDayTo) {
                        cal.set(bYear, bMonth - 1, bDate);
                        // Calendar is lenient, so overflowing days roll over into later months.
                        // With a start offset of -2 and j of 0, the day is bDate + 2, which lands
                        // on the first of the month.
                        cal.set(Calendar.DAY_OF_MONTH, (bDate + j) - eCoverDayFrom);
                        int tempYear = cal.get(Calendar.YEAR);
                        int tempMonth = cal.get(Calendar.MONTH) + 1;
                        int tempDay = cal.get(Calendar.DAY_OF_MONTH);
                        if (tempDay - 1 < monthModel.size()) {
                            EcalendarTableDataRecordBean record = CalendarUtils.toRecordBean(event, tempYear, tempMonth,
                                    tempDay, ApplicationManager.appContext);
                            CalendarEventBean dayBean = monthModel.get(tempDay - 1);
                            // Drops rolled-over days that fit the index but belong to another
                            // month.
                            if (dayBean.year == tempYear && dayBean.month == tempMonth) {
                                dayBean.count++;
                                dayBean.addOccurrence(record);
                            }
                        }
                        j++;
                    }
                }
            }
        }
    }

    /**
     * Empties the dedupe lists; when no load is running it also sets them to null.
     */
    public void releaseCache() {
        this.addedKeys.clear();
        this.pendingKeys.clear();
        if (!this.loading) {
            this.addedKeys = null;
            this.pendingKeys = null;
        }
    }

    /**
     * Clears dedupe keys and header tracking, so the next chain starts with nothing taken and
     * emits its first header; getYear and getMonth return 0 until then.
     */
    public void resetState() {
        this.lastId = -1;
        this.addedKeys.clear();
        this.pendingKeys.clear();
        this.year = 0;
        this.month = 0;
        this.lastYear = 0;
        this.lastMonth = 0;
    }

    public void setListener(LoadFinishListener listener) {
        this.listener = listener;
    }
}
