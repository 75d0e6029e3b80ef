/*
 * Computes when a repeating calendar entry next comes due, in solar or lunar terms, and the
 * reminder times derived from it. fillNextDate and listOccurrences both call calcRepeatDate to
 * find the next occurrence date from today, then subtractMinutes to join that date to the entry's
 * start time and move it back by an advance counted in seconds. listOccurrences does this once per
 * advance listed in the entry's JSON data. Lunar dates are converted through CnNongLiManager,
 * mostly via a static instance created on first use and reused afterwards. getRecordMillis works
 * backwards, stepping one period back from a record's stop_date through fillRecordDates, and
 * weekly repeats decode their weekday bit mask through matchesWeekday.
 */
package cn.ralvitor.ecalendar.common;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataAlarmBean;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataFestivalBean;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataRecordBean;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataTodoBean;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重复提醒的下次提醒时间计算
 */
public class EcalendarDateHelper {
    /**
     * Created lazily by fillNextDate, listOccurrences, lunarToMillis and fillRecordDates, then
     * shared by all later calls; calcRepeatDate's lunar branch builds its own instance instead.
     */
    private static CnNongLiManager mlunar;//农历计算

    public static EcalendarTableDataBean createBean(int y, int k) {
        if (5001 == k) {
            return new EcalendarTableDataAlarmBean();
        } else if (4 == y) {
            return new EcalendarTableDataTodoBean();
        } else if (2 == y) {
            return new EcalendarTableDataFestivalBean();
        } else {
            return new EcalendarTableDataRecordBean();
        }
    }

    //根据bean计算本的下次显示时间
    public static void fillNextDate(EcalendarTableDataBean bean) {
        if (null == mlunar) {
            mlunar = new CnNongLiManager();
        }
        // Today's date is the reference point. Solar entries use it as is. Lunar entries first
        // convert it to a lunar date, whose element 6 flags a leap month, and the start fields are
        // then read in that same calendar.
        int[] now = CalendarUtils.getCurrentDateTime();
        int[] date;//获得下次显示时间
        if (bean.isNormal == 1) {//公历
            date = calcRepeatDate(true, now[0], now[1], now[2], false, bean.startYear, bean.startMonth, bean.startDate, bean.cycle, bean.cycleWeek);
        } else {//农历
            long[] nongliNow = mlunar.calGongliToNongli(now[0], now[1], now[2]);
            date = calcRepeatDate(false, (int) nongliNow[0], (int) nongliNow[1], (int) nongliNow[2], nongliNow[6] == 1, bean.startYear, bean.startMonth, bean.startDate, bean.cycle, bean.cycleWeek);
        }
        // Index 0 of calcRepeatDate's result is the day gap, so indexes 1 to 3 carry year, month
        // and day. advanceMillis is subtracted by subtractMinutes as a count of seconds.
        date = subtractMinutes(date[1], date[2], date[3], bean.startHour, bean.startMinute, (int) (bean.advanceMillis));

        // The bean is updated in place and is the method's only output.
        bean.nextYear = date[0];
        bean.nextMonth = date[1];
        bean.nextDate = date[2];
        bean.nextHour = date[3];
        bean.nextMinute = date[4];
    }

    //当前日期计算一行数据的所有提醒集
    public static ArrayList<EcalendarTableDataBean> listOccurrences(EcalendarTableDataBean bean, int nowsy, int nowsm, int nowsd, int nowny, int nowsmm, int nowsdd, boolean bleap) {
        // Unlike fillNextDate, the caller supplies today in both calendars: nowsy/nowsm/nowsd feed
        // the solar branch, and nowny/nowsmm/nowsdd with bleap feed the lunar one. Only the set
        // matching bean.isNormal is read.
        if (null == mlunar) {
            mlunar = new CnNongLiManager();
        }

        int[] date;
        //获得基于当前日期的下次显示时间
        if (bean.isNormal == 1) {//公历
            date = calcRepeatDate(true, nowsy, nowsm, nowsd, false, bean.startYear, bean.startMonth, bean.startDate, bean.cycle, bean.cycleWeek);
        } else {//农历
            date = calcRepeatDate(false, nowny, nowsmm, nowsdd, bleap, bean.startYear, bean.startMonth, bean.startDate, bean.cycle, bean.cycleWeek);
        }
        ArrayList<EcalendarTableDataBean> list = new ArrayList<>();
        //advances 仅有一个 -1 时按默认提前时间计算
        long[] advances = null;
        boolean isOpeningAlarm = false;
        if (!TextUtils.isEmpty(bean.data)) {
            try {
                JSONObject json = new JSONObject(bean.data);
                JSONArray array = json.optJSONArray("advances");
                // Each entry is read with optLong, which yields 0 for a value that is not a
                // number, so such an entry means a reminder at the start time itself.
                if (null != array && array.length() != 0) {
                    int length = array.length();
                    advances = new long[length];
                    for (int i = 0; i < length; i++) {
                        advances[i] = array.optLong(i);
                    }
                    // A lone -1 means the bean's default advance applies, so it takes the same
                    // path as a missing array. A -1 among other entries is kept as a literal
                    // value.
                    if (length == 1 && advances[0] == -1) {
                        isOpeningAlarm = true;
                    }
                }
            } catch (JSONException e) {
                // Only the JSONObject constructor can throw here, so advances is still null and
                // the default path below runs.
                ThrowableExtension.printStackTrace(e);
            }
        }
        // In this default path the passed-in bean itself is modified and added, so the list holds
        // the caller's object rather than a clone.
        if (advances == null || isOpeningAlarm) {
            if (bean.isNormal == 1) {//公历
                date = subtractMinutes(date[1], date[2], date[3], bean.startHour, bean.startMinute, (int) (bean.advanceMillis));
                bean.nextYear = date[0];
                bean.nextMonth = date[1];
                bean.nextDate = date[2];
                bean.nextHour = date[3];
                bean.nextMinute = date[4];
                list.add(bean);
            } else {//农历
                //获得提醒时间的公历日期 再次转化成农历日期
                long[] gongli = mlunar.nongliToGongli(date[1], date[2], date[3], date[4] == 1);
                int[] timeGl = subtractMinutes((int) gongli[0], (int) gongli[1], (int) gongli[2], bean.startHour, bean.startMinute, (int) (bean.advanceMillis));
                long[] nongli = mlunar.calGongliToNongli(timeGl[0], timeGl[1], timeGl[2]);

                bean.isLeapMonth = (int) nongli[6];
                bean.nextYear = (int) nongli[0];
                bean.nextMonth = (int) nongli[1];
                bean.nextDate = (int) nongli[2];
                bean.nextHour = timeGl[3];
                bean.nextMinute = timeGl[4];
                list.add(bean);

            }
        } else {
            // One clone is made per advance value, in array order. The source bean's next* fields
            // are left as they were, and each clone gets the occurrence moved back by its own
            // advance in seconds.
            for (long advance : advances) {
                if (bean.isNormal == 1) {//公历
                    EcalendarTableDataBean newBean = (EcalendarTableDataBean) bean.clone();
                    int[] timeGl = subtractMinutes(date[1], date[2], date[3], bean.startHour, bean.startMinute, (int) (advance));
                    newBean.nextYear = timeGl[0];
                    newBean.nextMonth = timeGl[1];
                    newBean.nextDate = timeGl[2];
                    newBean.nextHour = timeGl[3];
                    newBean.nextMinute = timeGl[4];
                    list.add(newBean);
                } else {//农历
                    EcalendarTableDataBean newBean = (EcalendarTableDataBean) bean.clone();
                    // The lunar conversion is repeated for each clone because different advances
                    // can land on different lunar days.
                    long[] gongli = mlunar.nongliToGongli(date[1], date[2], date[3], date[4] == 1);
                    int[] timeGl = subtractMinutes((int) gongli[0], (int) gongli[1], (int) gongli[2], bean.startHour, bean.startMinute, (int) (advance));
                    long[] nongli = mlunar.calGongliToNongli(timeGl[0], timeGl[1], timeGl[2]);
                    newBean.isLeapMonth = (int) nongli[6];
                    newBean.nextYear = (int) nongli[0];
                    newBean.nextMonth = (int) nongli[1];
                    newBean.nextDate = (int) nongli[2];
                    newBean.nextHour = timeGl[3];
                    newBean.nextMinute = timeGl[4];
                    list.add(newBean);
                }
            }
        }

        return list;
    }

    /**
     * 根据当前时间计算重复日期下次显示时间函数
     * nowSolarYear,nowSolarMonth,nowSolarDate 当前时间（农历计算时为农历日期）
     * bNowLeapMonth 当前农历月是否为闰月
     * futuresyIndex,futuresmIndex,futuresdIndex 开始时间
     * currentCycle 重复类型
     * currentWeek 每周重复时为星期掩码，每隔N天/周/月重复时为间隔N
     *
     * @return ret[0] 间隔天数
     * ret[1] 下次显示年
     * ret[2] 下次显示月
     * ret[3] 下次显示日
     * ret[4] 是否是闰月
     */
    public static int[] calcRepeatDate(boolean isNormal, int nowSolarYear, int nowSolarMonth, int nowSolarDate, boolean bNowLeapMonth,
                                       int futuresyIndex, int futuresmIndex, int futuresdIndex, int currentCycle, int currentWeek) {
        int diff;
        // In the solar branch, dates come from the deprecated Date(year - 1900, month - 1, day)
        // constructor at local midnight. Day gaps are millisecond differences divided by
        // 86,400,000, truncated toward zero. A start that is still ahead is normally returned
        // unchanged.
        if (isNormal) {
            Date now;
            Date start;
            Calendar gc;
            int monthDays;
            switch (currentCycle) {
                case 0:// 无重复
                    // A start year of 0 stands for the current year. The gap is not clamped, so a
                    // start in the past gives a negative diff.
                    if (futuresyIndex == 0) {
                        futuresyIndex = nowSolarYear;
                    }
                    now = new Date(nowSolarYear - 1900, nowSolarMonth - 1, nowSolarDate);
                    start = new Date(futuresyIndex - 1900, futuresmIndex - 1, futuresdIndex);
                    diff = (int) ((start.getTime() - now.getTime()) / (3600 * 24 * 1000));
                    break;
                case 1:// 每年重复
                    now = new Date(nowSolarYear - 1900, nowSolarMonth - 1, nowSolarDate);
                    start = new Date(futuresyIndex - 1900, futuresmIndex - 1, futuresdIndex);
                    if (start.after(now)) {
                        diff = (int) ((start.getTime() - now.getTime()) / (3600 * 24 * 1000));
                        break;
                    }
                    //日期大于当月天数时取当月最后一天
                    monthDays = CalendarUtils.getMonthDays(true, nowSolarYear, futuresmIndex, 0);
                    diff = (int) (((futuresdIndex > monthDays ? new Date(nowSolarYear - 1900, futuresmIndex - 1, monthDays)
                            : new Date(nowSolarYear - 1900, futuresmIndex - 1, futuresdIndex)).getTime() - now.getTime())
                            / (3600 * 24 * 1000));
                    // The capped day is stored only when this year's date is the answer, so next
                    // year's check still sees the original start day.
                    if (diff >= 0 && futuresdIndex > monthDays) {
                        futuresdIndex = monthDays;
                    }
                    if (diff < 0) {//今年已过 改到明年
                        futuresyIndex = nowSolarYear + 1;
                        monthDays = CalendarUtils.getMonthDays(true, futuresyIndex, futuresmIndex, 0);
                        diff = (int) (((futuresdIndex > monthDays ? new Date(futuresyIndex - 1900, futuresmIndex - 1, monthDays)
                                : new Date(futuresyIndex - 1900, futuresmIndex - 1, futuresdIndex)).getTime() - now.getTime())
                                / (3600 * 24 * 1000));
                        if (diff >= 0 && futuresdIndex > monthDays) {
                            futuresdIndex = monthDays;
                        }
                        break;
                    }
                    futuresyIndex = nowSolarYear;
                    break;
                case 2:// 每月重复
                    now = new Date(nowSolarYear - 1900, nowSolarMonth - 1, nowSolarDate);
                    start = new Date(futuresyIndex - 1900, futuresmIndex - 1, futuresdIndex);
                    if (start.after(now)) {
                        diff = (int) ((start.getTime() - now.getTime()) / (3600 * 24 * 1000));
                        break;
                    }
                    //日期大于当月天数时取当月最后一天
                    monthDays = CalendarUtils.getMonthDays(true, nowSolarYear, nowSolarMonth, 0);
                    diff = (int) (((futuresdIndex > monthDays ? new Date(nowSolarYear - 1900, nowSolarMonth - 1, monthDays)
                            : new Date(nowSolarYear - 1900, nowSolarMonth - 1, futuresdIndex)).getTime() - now.getTime())
                            / (3600 * 24 * 1000));
                    if (diff >= 0 && futuresdIndex > monthDays) {
                        futuresdIndex = monthDays;
                    }
                    if (diff < 0) {//本月已过 改到下月
                        // Month 12 rolls to January. nowSolarYear is bumped only locally, to build
                        // that date and to become the returned year.
                        futuresmIndex = nowSolarMonth + 1;
                        if (futuresmIndex > 12) {
                            nowSolarYear++;
                            futuresmIndex = 1;
                        }
                        monthDays = CalendarUtils.getMonthDays(true, nowSolarYear, futuresmIndex, 0);
                        diff = (int) (((futuresdIndex > monthDays ? new Date(nowSolarYear - 1900, futuresmIndex - 1, monthDays)
                                : new Date(nowSolarYear - 1900, futuresmIndex - 1, futuresdIndex)).getTime() - now.getTime())
                                / (3600 * 24 * 1000));
                        if (diff >= 0 && futuresdIndex > monthDays) {
                            futuresdIndex = monthDays;
                        }
                        futuresyIndex = nowSolarYear;
                        break;
                    }
                    futuresyIndex = nowSolarYear;
                    futuresmIndex = nowSolarMonth;
                    break;
                case 3:// 每周重复
                    now = new Date(nowSolarYear - 1900, nowSolarMonth - 1, nowSolarDate);
                    start = new Date(futuresyIndex - 1900, futuresmIndex - 1, futuresdIndex);
                    if (start.after(now)) {
                        diff = (int) ((start.getTime() - now.getTime()) / (3600 * 24 * 1000));
                        break;
                    }
                    // Today and the next six days are scanned, seven checks at most. DAY_OF_WEEK
                    // minus 1 gives 0 for Sunday through 6 for Saturday, the numbering
                    // matchesWeekday expects. The first matching day is returned with its offset
                    // as diff.
                    gc = Calendar.getInstance();
                    gc.set(nowSolarYear, nowSolarMonth - 1, nowSolarDate);
                    diff = 0;
                    do {
                        if (matchesWeekday(gc.get(Calendar.DAY_OF_WEEK) - 1, currentWeek)) {
                            futuresyIndex = gc.get(Calendar.YEAR);
                            futuresmIndex = gc.get(Calendar.MONTH) + 1;
                            futuresdIndex = gc.get(Calendar.DAY_OF_MONTH);
                            return new int[]{diff, futuresyIndex, futuresmIndex, futuresdIndex, 0};
                        }
                        gc.add(Calendar.DATE, 1);
                    } while (++diff < 7);
                    // Reached only when no day's bit is set in currentWeek, for example a mask of
                    // 0; the start date comes back with a gap of 0.
                    return new int[]{0, futuresyIndex, futuresmIndex, futuresdIndex, 0};
                case 4: {// 每隔N月重复
                    now = new Date(nowSolarYear - 1900, nowSolarMonth - 1, nowSolarDate);
                    start = new Date(futuresyIndex - 1900, futuresmIndex - 1, futuresdIndex);
                    // Here and in cases 5 and 7 a start equal to today counts as upcoming, giving
                    // a gap of 0.
                    if (start.compareTo(now) >= 0) {
                        diff = (int) ((start.getTime() - now.getTime()) / (3600 * 24 * 1000));
                        break;
                    }
                    gc = Calendar.getInstance();
                    // Each pass adds currentWeek months to the previous occurrence, so currentWeek
                    // must be at least 1 for the loop to move past today.
                    int day = futuresdIndex;
                    Date next;
                    do {
                        gc.set(futuresyIndex, futuresmIndex - 1, day);
                        gc.add(Calendar.MONTH, currentWeek);
                        futuresyIndex = gc.get(Calendar.YEAR);
                        futuresmIndex = gc.get(Calendar.MONTH) + 1;
                        day = gc.get(Calendar.DAY_OF_MONTH);
                        // Calendar shortens a day that the target month lacks, so the day is reset
                        // to the smaller of the month length and the start day. For example, with
                        // start Jan 31 and N of 1, February gives 28. The next pass from Feb 28
                        // reaches Mar 28, which is lifted back to 31.
                        if (day != futuresdIndex) {//日期溢出时取该月天数与开始日中较小的
                            day = CalendarUtils.getMonthDays(true, futuresyIndex, futuresmIndex, 0);
                            if (day >= futuresdIndex) {
                                day = futuresdIndex;
                            }
                        }
                        next = new Date(futuresyIndex - 1900, futuresmIndex - 1, day);
                    } while (now.after(next));// 当前时间比下次显示时间大
                    // next is the first stepped occurrence not before today, and its day may be a
                    // capped one.
                    diff = (int) ((next.getTime() - now.getTime()) / (3600 * 24 * 1000));
                    futuresdIndex = day;
                    break;
                }
                case 5:// 每隔N天重复
                    now = new Date(nowSolarYear - 1900, nowSolarMonth - 1, nowSolarDate);
                    start = new Date(futuresyIndex - 1900, futuresmIndex - 1, futuresdIndex);
                    if (start.compareTo(now) >= 0) {
                        diff = (int) ((start.getTime() - now.getTime()) / (3600 * 24 * 1000));
                        break;
                    }
                    // Days since the start, taken modulo N, tell how far today lies past the last
                    // occurrence. A remainder r means N - r days to go, and 0 means today. For
                    // example, with start Jan 1, now Jan 10 and N of 4, 9 % 4 = 1, so diff is 3
                    // and the date is Jan 13. N must be non-zero or the modulo throws
                    // ArithmeticException.
                    diff = (int) ((now.getTime() - start.getTime()) / (3600 * 24 * 1000)) % currentWeek;
                    if (diff != 0) {
                        diff = currentWeek - diff;
                    }
                    // Calendar.add turns the day offset into year, month and day, carrying across
                    // month and year ends.
                    gc = Calendar.getInstance();
                    gc.set(nowSolarYear, nowSolarMonth - 1, nowSolarDate);
                    gc.add(Calendar.DATE, diff);
                    futuresyIndex = gc.get(Calendar.YEAR);
                    futuresmIndex = gc.get(Calendar.MONTH) + 1;
                    futuresdIndex = gc.get(Calendar.DAY_OF_MONTH);
                    break;
                case 6:// 每天重复
                    now = new Date(nowSolarYear - 1900, nowSolarMonth - 1, nowSolarDate);
                    start = new Date(futuresyIndex - 1900, futuresmIndex - 1, futuresdIndex);
                    // Only a start strictly after today is returned; otherwise today itself comes
                    // back with a gap of 0.
                    if (start.compareTo(now) > 0) {
                        diff = (int) ((start.getTime() - now.getTime()) / (3600 * 24 * 1000));
                        break;
                    }
                    return new int[]{0, nowSolarYear, nowSolarMonth, nowSolarDate, 0};
                case 7: {// 每隔N周重复
                    now = new Date(nowSolarYear - 1900, nowSolarMonth - 1, nowSolarDate);
                    start = new Date(futuresyIndex - 1900, futuresmIndex - 1, futuresdIndex);
                    if (start.compareTo(now) >= 0) {
                        diff = (int) ((start.getTime() - now.getTime()) / (3600 * 24 * 1000));
                        break;
                    }
                    // Same method as every-N-days with a period of currentWeek * 7 days. For
                    // example, with N of 2 and 20 days passed, 20 % 14 = 6, so diff is 8.
                    int passedDays = (int) ((now.getTime() - start.getTime()) / (3600 * 24 * 1000));
                    int period = currentWeek * 7;
                    diff = passedDays % period;
                    if (diff != 0) {
                        diff = period - diff;
                    }
                    // 转换才能得到下次显示的年月日
                    gc = Calendar.getInstance();
                    gc.set(nowSolarYear, nowSolarMonth - 1, nowSolarDate);
                    gc.add(Calendar.DATE, diff);
                    futuresyIndex = gc.get(Calendar.YEAR);
                    futuresmIndex = gc.get(Calendar.MONTH) + 1;
                    futuresdIndex = gc.get(Calendar.DAY_OF_MONTH);
                    break;
                }
                default:
                    // An unknown solar cycle returns the start date unchanged with a gap of 0.
                    return new int[]{0, futuresyIndex, futuresmIndex, futuresdIndex, 0};
            }
            return new int[]{diff, futuresyIndex, futuresmIndex, futuresdIndex, 0};
        }

        // Lunar gaps come from calNongliJiangeDays, measured from today with its leap flag to the
        // target with bIsLeap. Only cycles 0, 1 and 2 are handled; any other cycle reaches the
        // final return with the start date and a gap of 0. Index 4 of the result is 1 when the
        // target is a leap month.
        CnNongLiManager manager = new CnNongLiManager();
        boolean bIsLeap;
        switch (currentCycle) {
            case 0:// 无重复
                if (futuresyIndex == 0) {
                    futuresyIndex = nowSolarYear;
                }
                diff = manager.calNongliJiangeDays(nowSolarYear, nowSolarMonth, nowSolarDate, bNowLeapMonth, futuresyIndex, futuresmIndex, futuresdIndex, false);
                return new int[]{diff, futuresyIndex, futuresmIndex, futuresdIndex, 0};
            case 1:// 每年重复
                // A start in a later year is returned as it is, as a regular month.
                if (futuresyIndex > nowSolarYear) {//之前选的是下一年
                    diff = manager.calNongliJiangeDays(nowSolarYear, nowSolarMonth, nowSolarDate, bNowLeapMonth, futuresyIndex, futuresmIndex, futuresdIndex, false);
                    return new int[]{diff, futuresyIndex, futuresmIndex, futuresdIndex, 0};
                }
                // If the date has not yet passed this year, it is a leap-month target only when
                // today is itself in the leap copy of that same month.
                if (futuresmIndex > nowSolarMonth || (futuresmIndex == nowSolarMonth && futuresdIndex >= nowSolarDate)) {//今年日期没有过
                    if (bNowLeapMonth && futuresmIndex == nowSolarMonth) {
                        futuresyIndex = nowSolarYear;
                        bIsLeap = true;
                    } else {
                        futuresyIndex = nowSolarYear;
                        bIsLeap = false;
                    }
                } else {//今年日期已经过了 当月后面还有闰月时取闰月 否则改到明年
                    // If the date has passed and today is in the regular month whose leap copy
                    // this year shares its number, the leap copy still lies ahead this year.
                    // Otherwise the target moves to next year.
                    if (!bNowLeapMonth && futuresmIndex == nowSolarMonth && manager.leapMonth(nowSolarYear) == futuresmIndex) {
                        bIsLeap = true;
                    } else {
                        bIsLeap = false;
                    }
                    if (!bIsLeap) {
                        futuresyIndex = nowSolarYear + 1;
                    } else {
                        futuresyIndex = nowSolarYear;
                    }
                }
                //选的是30 但当月可能只有29天
                if (futuresdIndex == 30) {
                    if (bIsLeap) {
                        futuresdIndex = manager.leapDays(futuresyIndex);
                    } else {
                        futuresdIndex = manager.monthDays(futuresyIndex, futuresmIndex);
                    }
                }
                diff = manager.calNongliJiangeDays(nowSolarYear, nowSolarMonth, nowSolarDate, bNowLeapMonth, futuresyIndex, futuresmIndex, futuresdIndex, bIsLeap);
                return new int[]{diff, futuresyIndex, futuresmIndex, futuresdIndex, bIsLeap ? 1 : 0};
            case 2:// 每月重复
                // If the start month has not been reached yet, in a later year or a later month
                // this year, the start is returned as it is.
                if (futuresyIndex > nowSolarYear || (futuresyIndex == nowSolarYear && futuresmIndex > nowSolarMonth)) {//开始时间还没到
                    diff = manager.calNongliJiangeDays(nowSolarYear, nowSolarMonth, nowSolarDate, bNowLeapMonth, futuresyIndex, futuresmIndex, futuresdIndex, false);
                    return new int[]{diff, futuresyIndex, futuresmIndex, futuresdIndex, 0};
                } else if (futuresyIndex == nowSolarYear) {//同一年 月份不大于当前月
                    // Day 30 is capped to the length of the current month, leap or regular, before
                    // it is compared with today's day.
                    if (futuresdIndex == 30) {//选的是30
                        if (bNowLeapMonth) {
                            futuresdIndex = manager.leapDays(nowSolarYear);
                        } else {
                            futuresdIndex = manager.monthDays(nowSolarYear, nowSolarMonth);
                        }
                    }
                    if (futuresdIndex < nowSolarDate) {//本月已过
                        // If the day has passed this month and a leap copy of the current month
                        // follows, the month number stays and the leap flag is set. Otherwise
                        // month 12 wraps to month 1 of the next year, and any other month moves to
                        // the next one.
                        if (!bNowLeapMonth && manager.leapMonth(nowSolarYear) == nowSolarMonth) {
                            bIsLeap = true;
                        } else {
                            bIsLeap = false;
                        }
                        if (!bIsLeap) {
                            if (nowSolarMonth == 12) {
                                futuresyIndex++;
                                futuresmIndex = 1;
                            } else {
                                futuresmIndex = nowSolarMonth + 1;
                            }
                        } else {
                            futuresmIndex = nowSolarMonth;
                        }
                    } else {//没有过期
                        // If the day is still ahead this month, the month is today's and the leap
                        // flag copies today's.
                        if (bNowLeapMonth) {
                            futuresmIndex = nowSolarMonth;
                            bIsLeap = true;
                        } else {
                            futuresmIndex = nowSolarMonth;
                            bIsLeap = false;
                        }
                    }
                    diff = manager.calNongliJiangeDays(nowSolarYear, nowSolarMonth, nowSolarDate, bNowLeapMonth, futuresyIndex, futuresmIndex, futuresdIndex, bIsLeap);
                    return new int[]{diff, futuresyIndex, futuresmIndex, futuresdIndex, bIsLeap ? 1 : 0};
                } else {//开始年份早于今年
                    // Same steps as the same-year branch, except that the year is always set from
                    // today because the start year is earlier.
                    if (futuresdIndex == 30) {//选的是30
                        if (bNowLeapMonth) {
                            futuresdIndex = manager.leapDays(nowSolarYear);
                        } else {
                            futuresdIndex = manager.monthDays(nowSolarYear, nowSolarMonth);
                        }
                    }
                    if (futuresdIndex < nowSolarDate) {//本月已过
                        if (!bNowLeapMonth && manager.leapMonth(nowSolarYear) == nowSolarMonth) {
                            bIsLeap = true;
                        } else {
                            bIsLeap = false;
                        }
                        if (!bIsLeap) {
                            if (nowSolarMonth == 12) {
                                futuresyIndex = nowSolarYear + 1;
                                futuresmIndex = 1;
                            } else {
                                futuresyIndex = nowSolarYear;
                                futuresmIndex = nowSolarMonth + 1;
                            }
                        } else {
                            futuresyIndex = nowSolarYear;
                            futuresmIndex = nowSolarMonth;
                        }
                    } else {//没有过期
                        if (bNowLeapMonth) {
                            futuresyIndex = nowSolarYear;
                            futuresmIndex = nowSolarMonth;
                            bIsLeap = true;
                        } else {
                            futuresyIndex = nowSolarYear;
                            futuresmIndex = nowSolarMonth;
                            bIsLeap = false;
                        }
                    }
                    diff = manager.calNongliJiangeDays(nowSolarYear, nowSolarMonth, nowSolarDate, bNowLeapMonth, futuresyIndex, futuresmIndex, futuresdIndex, bIsLeap);
                    return new int[]{diff, futuresyIndex, futuresmIndex, futuresdIndex, bIsLeap ? 1 : 0};
                }
            default:
                break;
        }
        return new int[]{0, futuresyIndex, futuresmIndex, futuresdIndex, 0};
    }

    /**
     * 根据时间和提前的秒数 计算提醒该在什么时间通知
     * Y 年
     * M 月
     * D 日
     * H 时
     * MI 分钟
     * advanceTime 提前的秒数
     * 返回时间的int数组：年、月、日、时、分
     */
    public static int[] subtractMinutes(int Y, int M, int D, int H, int MI, int advanceTime) {
        int[] newTime = new int[5];
        // Seconds are zeroed, then advanceTime is subtracted as seconds, and Calendar carries the
        // borrow through minute, hour, day, month and year. For example, (2024, 3, 1, 0, 10, 900)
        // gives [2024, 2, 29, 23, 55]. Months are 1-based both in and out, and a negative
        // advanceTime moves the time forward.
        Calendar ca = Calendar.getInstance();
        ca.set(Y, M - 1, D, H, MI, 0);
        ca.add(Calendar.SECOND, -advanceTime);
        newTime[0] = ca.get(Calendar.YEAR);
        newTime[1] = ca.get(Calendar.MONTH) + 1;
        newTime[2] = ca.get(Calendar.DAY_OF_MONTH);
        newTime[3] = ca.get(Calendar.HOUR_OF_DAY);
        newTime[4] = ca.get(Calendar.MINUTE);
        return newTime;
    }

    /**
     * @return 根据记录的 stop_date 回退一个重复周期后计算得到的提醒时间戳（秒数为0）
     */
    public static long getRecordMillis(EcalendarTableDataRecordBean recordData) {
        // The fields that fillRecordDates and the conversion below read are copied into a fresh
        // bean, so the next* fields written there stay off the argument. recordData is shared by
        // reference and is only read.
        EcalendarTableDataRecordBean temp = new EcalendarTableDataRecordBean();
        //开始时间
        temp.startYear = recordData.startYear;
        temp.startMonth = recordData.startMonth;
        temp.startDate = recordData.startDate;
        temp.startHour = recordData.startHour;
        temp.startMinute = recordData.startMinute;
        //下次提醒时间
        temp.nextYear = recordData.nextYear;
        temp.nextMonth = recordData.nextMonth;
        temp.nextDate = recordData.nextDate;
        temp.nextHour = recordData.nextHour;
        temp.nextMinute = recordData.nextMinute;
        //重复参数
        temp.cycle = recordData.cycle;
        temp.cycleWeek = recordData.cycleWeek;
        //提前提醒的时间
        temp.advanceMillis = recordData.advanceMillis;
        //公农历
        temp.isNormal = recordData.isNormal;
        //记录值
        temp.recordData = recordData.recordData;

        // skipDays starts at 1, which is the one-day step used for weekly records.
        fillRecordDates(temp, 1);
        long stopTimes = 0;
        // Only isNormal 0 is read as lunar here; any other value takes the solar path.
        if (0 == temp.isNormal) {//农历转公历
            stopTimes = lunarToMillis(temp.nextYear, temp.nextMonth, temp.nextDate, temp.nextHour, temp.nextMinute);
        } else {//公历
            Calendar ca = Calendar.getInstance();
            ca.set(temp.nextYear, temp.nextMonth - 1, temp.nextDate, temp.nextHour, temp.nextMinute, 0);
            stopTimes = ca.getTimeInMillis();
        }

        return stopTimes;
    }

    /**
     * 农历日期和时分转化为毫秒值
     *
     * @param lunarYear  农历年
     * @param lunarMonth 农历月
     * @param lunarDay   农历日
     * @param H          时
     * @param MI         分
     */
    public static long lunarToMillis(int lunarYear, int lunarMonth, int lunarDay, int H, int MI) {
        if (null == mlunar) {
            mlunar = new CnNongLiManager();
        }
        Calendar ca = Calendar.getInstance();
        // The lunar date is always converted as a regular month (leap flag false). The returned
        // solar month is 1-based, hence the minus 1 for Calendar.
        long[] nl = mlunar.nongliToGongli(lunarYear, lunarMonth, lunarDay, false);
        ca.set((int) nl[0], (int) nl[1] - 1, (int) nl[2], H, MI, 0);
        return ca.getTimeInMillis();
    }

    /**
     * Steps back one repeat period from recordData.stop_date and recomputes the occurrence from
     * there, writing the bean's next* fields. A weekly record retries one day further back each
     * time, until the result is not after stop_date or skipDays reaches 7.
     */
    private static void fillRecordDates(EcalendarTableDataRecordBean bean, int skipDays) {
        if (null == mlunar) {
            mlunar = new CnNongLiManager();
        }

        int[] date = new int[5];
        Calendar ca = Calendar.getInstance();
        // stop_date is epoch milliseconds and is read in the default time zone.
        ca.setTimeInMillis(bean.recordData.stop_date);

        if (bean.isNormal == 1) {//公历
            //减去一个重复周期
            switch (bean.cycle) {
                case 1://每年重复
                    ca.add(Calendar.YEAR, -1);
                    break;
                case 2://每月重复
                    ca.add(Calendar.MONTH, -1);
                    break;
                case 3://每周重复 逐天回退
                    ca.add(Calendar.DATE, -skipDays);
                    break;
                case 4://每隔N月重复
                    ca.add(Calendar.MONTH, -bean.cycleWeek);
                    break;
                case 5://每隔N天重复
                    ca.add(Calendar.DATE, -bean.cycleWeek);
                    break;
                case 6://每天重复
                    ca.add(Calendar.DATE, -1);
                    break;
                default:
                    break;
            }

            Calendar temp = Calendar.getInstance();
            temp.set(bean.startYear, bean.startMonth - 1, bean.startDate, bean.startHour, bean.startMinute);
            // If stepping back passes the start, the start itself is the earlier occurrence and is
            // stored without subtracting any advance. This return also ends any weekly recursion.
            if (ca.getTimeInMillis() < temp.getTimeInMillis()) {//当上一个周期时间小于开始时间的时候
                bean.nextYear = bean.startYear;
                bean.nextMonth = bean.startMonth;
                bean.nextDate = bean.startDate;
                bean.nextHour = bean.startHour;
                bean.nextMinute = bean.startMinute;
                return;
            }

            // calcRepeatDate then finds the first occurrence on or after the stepped-back date.
            date = calcRepeatDate(true, ca.get(Calendar.YEAR), ca.get(Calendar.MONTH) + 1, ca.get(Calendar.DAY_OF_MONTH),
                    false, bean.startYear, bean.startMonth, bean.startDate, bean.cycle, bean.cycleWeek);

        } else {//农历
            // The lunar path leaves ca at stop_date. It converts that solar day to lunar and steps
            // back in lunar terms below.
            long[] nongliLast = mlunar.calGongliToNongli(ca.get(Calendar.YEAR), ca.get(Calendar.MONTH) + 1, ca.get(Calendar.DAY_OF_MONTH));
            int nowlunarDay = (int) nongliLast[2];
            int nowlunarMonth = (int) nongliLast[1];
            int nowlunarYear = (int) nongliLast[0];


            if (1 == bean.cycle) {//每年重复
                // Going back a year from day 30 lands on day 29 when that month had only 29 days
                // the year before, and that earlier year is then passed as today.
                if (30 == nowlunarDay) {//大月天数=30  小月天数=29
                    if (29 == mlunar.monthDays(nowlunarYear - 1, nowlunarMonth)) {
                        nowlunarDay = 29;
                    }
                }
                date = calcRepeatDate(false, nowlunarYear - 1, nowlunarMonth, nowlunarDay, false,
                        bean.startYear, bean.startMonth, bean.startDate, bean.cycle, bean.cycleWeek);
            } else if (2 == bean.cycle) {//每月重复
                // Month 1 wraps to month 12 of the previous lunar year.
                if (nowlunarMonth == 1) {
                    nowlunarYear -= 1;
                    nowlunarMonth = 12;
                } else {
                    nowlunarMonth -= 1;
                }
                if (30 == nowlunarDay) {//大月天数=30  小月天数=29
                    if (29 == mlunar.monthDays(nowlunarYear, nowlunarMonth)) {
                        nowlunarDay = 29;
                    }
                }
                date = calcRepeatDate(false, nowlunarYear, nowlunarMonth, nowlunarDay, false,
                        bean.startYear, bean.startMonth, bean.startDate, bean.cycle, bean.cycleWeek);
            }
        }

        // The start time and advance are applied the same way as in fillNextDate.
        date = subtractMinutes(date[1], date[2], date[3], bean.startHour, bean.startMinute, (int) (bean.advanceMillis));

        bean.nextYear = date[0];
        bean.nextMonth = date[1];
        bean.nextDate = date[2];
        bean.nextHour = date[3];
        bean.nextMinute = date[4];

        // This check applies to weekly records only. ca is cleared so its milliseconds are zero
        // before the comparison with stop_date. A result still after stop_date means the current
        // step did not reach an earlier matching weekday, so the method recurses with skipDays +
        // 1, up to 7, and the deepest call's next* fields are the ones kept.
        if (3 == bean.cycle) {
            ca.clear();
            ca.set(bean.nextYear, bean.nextMonth - 1, bean.nextDate, bean.nextHour, bean.nextMinute, 0);
            if (ca.getTimeInMillis() > bean.recordData.stop_date && skipDays < 7) {//当计算所得时间大于上一个周期时间
                fillRecordDates(bean, skipDays + 1);
            }
        }
    }

    /**
     * weekday runs from 0 for Sunday to 6 for Saturday, as calcRepeatDate produces it. Each day
     * tests one bit of the mask: Sunday 1, Monday 0x40, Tuesday 0x20, Wednesday 0x10, Thursday 8,
     * Friday 4, Saturday 2. For example, mask 0x41 matches only Sunday and Monday, and any weekday
     * outside 0 to 6 returns false.
     */
    public static boolean matchesWeekday(int weekday, int dayWithRepeat) {
        switch (weekday) {
            case 0://星期日
                if ((dayWithRepeat & 1) == 1) {
                    return true;
                }
                break;
            case 1://星期一
                if ((dayWithRepeat & 0x40) == 0x40) {
                    return true;
                }
                break;
            case 2://星期二
                if ((dayWithRepeat & 0x20) == 0x20) {
                    return true;
                }
                break;
            case 3://星期三
                if ((dayWithRepeat & 0x10) == 0x10) {
                    return true;
                }
                break;
            case 4://星期四
                if ((dayWithRepeat & 8) == 8) {
                    return true;
                }
                break;
            case 5://星期五
                if ((dayWithRepeat & 4) == 4) {
                    return true;
                }
                break;
            case 6://星期六
                if ((dayWithRepeat & 2) == 2) {
                    return true;
                }
                break;
            default:
                return false;
        }
        return false;
    }
}
