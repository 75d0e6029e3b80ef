/*
 * Loads one birthday record, works out its next occurrence in the record's own calendar and in the
 * opposite one, and pushes formatted text for each part of the detail screen into a UgcDataView.
 * Both getBirthDayData overloads fill bean and run dealWithData, whose order matters:
 * calNextTimeInfo fills bean.next*, transOppositeDate and nextCal, and the age, countdown and
 * next-date steps read them afterwards. The remaining public methods answer user actions. These
 * are clicks on zhwnl action URLs, cover pictures written back to the database, relation edits,
 * and an EventBus wait that opens the bless page once an upload gives the record a server id.
 * Shared state lives in bean, isGongli and the cached cover and share URL fields.
 */
package cn.ralvitor.ecalendar.module.ugc.birthday;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.AdListBean;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.BitmapUtils;
import cn.ralvitor.ecalendar.common.EcalendarDateHelper;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.common.util.UrlBuilder;
import cn.ralvitor.ecalendar.event.PositionBean;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarRefreshManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.GanZhiUtil;
import cn.ralvitor.ecalendar.module.mine.ui.LoginTransActivity;
import cn.ralvitor.ecalendar.module.ugc.service.FestivalBeanHelper;
import cn.ralvitor.ecalendar.module.ugc.view.UgcDataView;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataFestivalBean;
import cn.ralvitor.ecalendar.settings.skin.SkinManager;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.tools.notebook.ImageLoader;
import cn.ralvitor.ecalendar.tools.notebook.NoteTextHelper;
import cn.ralvitor.ecalendar.tools.notice.BirthdaySmsActivity;
import cn.ralvitor.ecalendar.tools.notice.FestivalDataLoader;
import cn.ralvitor.ecalendar.tools.notice.helper.FestivalNoticeHelper;
import cn.psea.sdk.PeacockManager;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter bound to one view; it holds one record at a time in bean, and each getBirthDayData
 * call replaces it.
 */
public class BirthDayPresenter implements Presenter {
    /**
     * The record being shown. The public dealWith and calNextTimeInfo methods read it without a
     * null check, so they may only run after a getBirthDayData call has produced a non-null bean.
     */
    public EcalendarTableDataFestivalBean bean;
    /**
     * Calendar the screen displays, as opposed to the one the record is stored in (bean.isNormal).
     * dealWithData starts it equal to isNormal == 1, and setGongli can flip it, which selects the
     * cross-calendar branches below.
     */
    public boolean isGongli;

    /**
     * Request code handed to BirthdaySmsActivity.start for the send-SMS action.
     */
    private static final int SEND_SMS = 3000;
    private CnNongLiManager cnNongLiManager;
    /**
     * Next occurrence in the calendar opposite to the record's own. Index 0 holds the offset from
     * calcRepeatDate and indexes 1 to 3 hold the year, month and day. It is only written when
     * startYear > 0, so otherwise it keeps its earlier contents, which are all zeros on a fresh
     * presenter.
     */
    private int[] transOppositeDate = new int[4];
    /**
     * Next occurrence as a java.util.Calendar; the public calNextTimeInfo sets it and
     * dealWithBirthDayDetail reads it for the days-left count.
     */
    private Calendar nextCal = Calendar.getInstance();
    /**
     * Last cover path or URL shown or saved, handed to the cover chooser. It stays null until
     * dealWithCover or handlerPic assigns it.
     */
    private String cover;
    private UgcDataView mIBirthDayView;
    private FestivalBeanHelper mBirthDayModel;
    /**
     * Days-lived text such as "12天", written by dealwithBirthDayDaysStr and read when a share
     * title is built.
     */
    private String remainTime;
    /**
     * Bless page URL from FestivalNoticeHelper. It is null before the callback and "" after a
     * failure, and collectBless treats both as having no URL.
     */
    private String mContentUrl;
    /** The screen that asked to collect blessings before the record had a server id. */
    private Context blessContext;

    /**
     * Only the view is supplied; the record helper and the calendar converter are created here.
     */
    public BirthDayPresenter(UgcDataView iBirthDayView) {
        this.mIBirthDayView = iBirthDayView;
        mBirthDayModel = new FestivalBeanHelper();
        cnNongLiManager = new CnNongLiManager();
    }

    public void getBirthDayData(int id, Context context) {
        // Stored-record path: hasInDB is true, which lets dealWithClick act and tells the view the
        // record is saved. A null result from loadFestivalBean leaves the screen untouched.
        this.bean = mBirthDayModel.loadFestivalBean(id, context);
        dealWithData(bean, true, context);
    }

    public void getBirthDayData(Context context, EcalendarTableDataBean tableData) {
        // Path for a record built from table data. It renders with hasInDB false, so the
        // stored-state UI reflects an unsaved record.
        this.bean = mBirthDayModel.createFestivalBeanFromTable(tableData, context);
        dealWithData(bean, false, context);
    }


    private void dealWithData(EcalendarTableDataFestivalBean tableData, boolean hasInDB, Context context) {
        // A null record leaves the view untouched and isGongli unchanged.
        if (tableData == null) return;
        // Display starts in the record's own calendar.
        isGongli = (tableData.isNormal == 1);
        getAdInfo(context, hasInDB);
        // The share callbacks read remainTime, which dealwithBirthDayDaysStr sets later in this
        // sequence, so the value they see depends on when loadBlessUrl calls back.
        initShareNotice(context);
        // Must run before the detail, age, countdown and next-date steps below, because they read
        // the bean.next* fields, transOppositeDate and nextCal that it writes.
        calNextTimeInfo();
        dealWithCover(context);
        dealWithName(context);
        dealWithbirthInfo(context);
        dealWithRelationInfo(context);
        dealWithBirthDayDetail();
        dealWithBirthDayDateStr(context);
        dealwithBirthDayDate(context);
        dealwithBirthDayBaziStr();
        dealwithBirthDayDaysStr();
        dealwithBirthDayPhoneStr();
        dealwithBirthDayNoticeStr(context);
        mIBirthDayView.showStoredState(hasInDB);
        dealwithNoteStr();
    }


    private void getAdInfo(Context context, boolean hasInDB) {
        // Reads shared ad JSON from PeacockManager for slot 74 under the key birth_detail.
        // AdListBean.parse turns it into the list the view shows, and hasInDB is passed on
        // unchanged.
        String json = PeacockManager.getInstance(context, ThemeColors.peacockKey).getCommonADJSONData(
                context,
                74,
                "birth_detail"
        );
        AdListBean data = AdListBean.parse(json, AppPreferences.getInstance(context));
        mIBirthDayView.showAds(data, hasInDB);
    }

    private void dealwithNoteStr() {
        // A null or empty note shows nothing, leaving whatever the view already had.
        if (!TextUtils.isEmpty(bean.note)) {
            mIBirthDayView.showNote(bean.note);
        }
    }

    private void dealWithBirthDayDateStr(Context context) {
        String dateNow;
        // Birth date in the stored calendar. For isNormal == 1 the year, month and day are joined
        // with localized unit strings, with month and day passed through formatTwoDigits.
        // Otherwise NoteTextHelper formats them with the stored leap-month flag, which is 0 when
        // birthdayData is null.
        if (bean.isNormal == 1) {
            dateNow = bean.startYear + context.getString(R.string.str_year);
            dateNow += CalendarUtils.formatTwoDigits(bean.startMonth) + context.getString(R.string.str_month);
            dateNow += CalendarUtils.formatTwoDigits(bean.startDate) + context.getString(R.string.str_day);
            mIBirthDayView.showBirthDate(dateNow, true);
        } else {
            int isLeapMonth = bean.birthdayData != null ? bean.birthdayData.isLeapMonth : 0;
            dateNow = NoteTextHelper.formatDateFull(bean.startYear, bean.startMonth,
                    bean.startDate, false, true, isLeapMonth);
            mIBirthDayView.showBirthDate(dateNow, false);
        }
    }

    /**
     * Recomputes the next occurrence from today and then fixes nextCal. In every branch nextCal
     * gets a date in the calendar that calGongliToNongli takes as input, converting through
     * nongliToGongli when the chosen date is in the other calendar.
     */
    public void calNextTimeInfo() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Today in the other calendar: indexes 0 to 2 carry the converted year, month and day, and
        // index 6 equal to 1 becomes the leap-month flag.
        long[] nday = cnNongLiManager.calGongliToNongli(year, month, day);
        calNextTimeInfo(year, month, day, (int) nday[0], (int) nday[1], (int) nday[2], nday[6] == 1);

        // There are four cases, stored calendar by display calendar. Each takes either bean.next*
        // or transOppositeDate and converts it back when needed. Calendar months are zero-based,
        // hence the - 1; seconds are forced to 0, while hour and minute come from the start time.
        if (bean.isNormal == 1) {
            if (isGongli) {
                nextCal.set(bean.nextYear, bean.nextMonth - 1,
                        bean.nextDate, bean.nextHour, bean.nextMinute, 0);
            } else {
                long[] nextGongli = cnNongLiManager.nongliToGongli(transOppositeDate[1], transOppositeDate[2],
                        transOppositeDate[3], bean.nextIsLeapMonth == 1);
                nextCal.set((int) nextGongli[0], (int) nextGongli[1] - 1, (int) nextGongli[2],
                        bean.nextHour, bean.nextMinute, 0);
            }
        } else {
            if (isGongli) {
                nextCal.set(
                        transOppositeDate[1],
                        transOppositeDate[2] - 1,
                        transOppositeDate[3],
                        bean.nextHour,
                        bean.nextMinute,
                        0
                );
            } else {
                long[] nextGongli = cnNongLiManager.nongliToGongli(bean.nextYear, bean.nextMonth, bean.nextDate,
                        bean.nextIsLeapMonth == 1);
                nextCal.set((int) nextGongli[0], (int) nextGongli[1] - 1, (int) nextGongli[2],
                        bean.nextHour, bean.nextMinute, 0);
            }
        }
    }

    // 计算下一次生日的日期，并换算出另一种历法下的对应日期
    private void calNextTimeInfo(int syear, int smonth, int sday, int lyear, int lmonth, int lday, boolean isLeapLMonth) {
        // For a record with isNormal == 1, calcRepeatDate(true, ...) repeats the start date from
        // today (syear/smonth/sday) using cycle and cycleWeek. Its result gives the offset, year,
        // month and day, which are copied into bean.next*, and the time is the stored start time.
        if (bean.isNormal == 1) {
            int[] day = EcalendarDateHelper.calcRepeatDate(true, syear, smonth, sday, false, bean.startYear, bean.startMonth,
                    bean.startDate, bean.cycle, bean.cycleWeek);
            bean.nextOffset = day[0];
            bean.nextYear = day[1];
            bean.nextMonth = day[2];
            bean.nextDate = day[3];
            bean.nextHour = bean.startHour;
            bean.nextMinute = bean.startMinute;

            // The opposite-calendar occurrence needs a real birth year to convert, so records with
            // startYear <= 0 skip it and transOppositeDate keeps its old values.
            if (bean.startYear > 0) {
                // The birth date is converted with calGongliToNongli and then repeated from
                // today's converted date, using today's leap flag.
                long[] oppositeBirth = cnNongLiManager.calGongliToNongli(bean.startYear, bean.startMonth, bean.startDate);
                int[] oppositeNext = EcalendarDateHelper.calcRepeatDate(false, lyear, lmonth, lday, isLeapLMonth, (int) oppositeBirth[0],
                        (int) oppositeBirth[1], (int) oppositeBirth[2], bean.cycle, bean.cycleWeek);
                transOppositeDate[0] = oppositeNext[0];
                transOppositeDate[1] = oppositeNext[1];
                transOppositeDate[2] = oppositeNext[2];
                transOppositeDate[3] = oppositeNext[3];
            }
        } else {
            // For other records the same repeat runs with false from today's converted date, and
            // index 4 of the result supplies the next leap-month flag.
            int[] day = EcalendarDateHelper.calcRepeatDate(false, lyear, lmonth, lday, isLeapLMonth, bean.startYear, bean.startMonth,
                    bean.startDate, bean.cycle, bean.cycleWeek);
            bean.nextOffset = day[0];
            bean.nextYear = day[1];
            bean.nextMonth = day[2];
            bean.nextDate = day[3];
            bean.nextIsLeapMonth = day[4];
            bean.nextHour = bean.startHour;
            bean.nextMinute = bean.startMinute;

            // A zero year from calcRepeatDate falls back to today's converted year.
            if (bean.nextYear == 0) {
                bean.nextYear = lyear;
            }

            if (bean.startYear > 0) {
                // Reverse direction: the birth date is converted with nongliToGongli, with the
                // leap flag passed as false, then repeated from today's syear/smonth/sday.
                long[] oppositeBirth = cnNongLiManager.nongliToGongli(bean.startYear, bean.startMonth, bean.startDate, false);
                int[] oppositeNext = EcalendarDateHelper.calcRepeatDate(true, syear, smonth, sday, false, (int) oppositeBirth[0],
                        (int) oppositeBirth[1], (int) oppositeBirth[2], bean.cycle, bean.cycleWeek);
                transOppositeDate[0] = oppositeNext[0];
                transOppositeDate[1] = oppositeNext[1];
                transOppositeDate[2] = oppositeNext[2];
                transOppositeDate[3] = oppositeNext[3];
            }
        }
    }

    private void dealwithBirthDayNoticeStr(Context context) {
        String time;
        // When isRing is 0 the text says no reminder. Otherwise a non-empty advances array in
        // birthdayData takes priority over advanceMillis.
        if (bean.isRing == 0) {
            time = context.getString(R.string.noNotice);
        } else if (bean.birthdayData != null && bean.birthdayData.advances != null && bean.birthdayData.advances.length > 0) {
            time = NoteTextHelper.getReminderText(bean.birthdayData.advances);
        } else {
            time = NoteTextHelper.getTimedReminderText(bean.advanceMillis);
        }
        mIBirthDayView.showNoticeText(time);
    }

    private void dealwithBirthDayPhoneStr() {
        // The phone comes from role.phone in the bean.data JSON. Empty data, a missing field or
        // any parse exception leaves the empty string, so showPhone always gets a non-null value.
        String number = "";
        try {
            if (!StringUtils.isEmptyOrNull(bean.data)) {
                JSONObject object = new JSONObject(bean.data);
                JSONObject role = object.optJSONObject("role");
                if (role != null && role.has("phone")) {
                    number = role.optString("phone");
                }
            }
        } catch (Exception e) {
        }
        mIBirthDayView.showPhone(number);
    }

    private void dealwithBirthDayDaysStr() {
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        // For isNormal != 1 the birth date is first converted with nongliToGongli using the stored
        // leap flag.
        if (bean.isNormal == 1) {
            birth.set(bean.startYear, bean.startMonth - 1, bean.startDate);
        } else {
            // Recreates the converter if it is null; the constructor normally sets it.
            if (cnNongLiManager == null) {
                cnNongLiManager = new CnNongLiManager();
            }
            int isLeapLMonth = (bean.birthdayData != null) ? bean.birthdayData.isLeapMonth : 0;
            long[] day = cnNongLiManager.nongliToGongli(bean.startYear, bean.startMonth, bean.startDate,
                    isLeapLMonth == 1);
            birth.set((int) day[0], (int) day[1] - 1, (int) day[2]);
        }
        // Both Calendars come from getInstance, and set(y, m, d) replaces only the date, so they
        // share nearly the same time of day. The millisecond gap divided by 86,400,000 therefore
        // truncates to whole days: a birth ten days before today gives 10. A birth date after
        // today gives a negative count.
        int days = (int) ((now.getTimeInMillis() - birth.getTimeInMillis()) / (24 * 60 * 60
                * 1000));
        remainTime = days + "天";
        mIBirthDayView.showDaysLived(days);
    }

    private void dealwithBirthDayBaziStr() {
        // Concatenates the date text from getGanZhiDate (last flag false) with the hour text from
        // getHourGanZhiByHour for the same start date and startHour. isNormal == 1 tells both
        // which calendar the start date is in.
        String bazi = GanZhiUtil.getGanZhiDate(bean.isNormal == 1, bean.startYear, bean.startMonth, bean.startDate,
                false);
        String hour = GanZhiUtil.getHourGanZhiByHour(bean.isNormal == 1, bean.startYear, bean.startMonth,
                bean.startDate, bean.startHour);
        bazi += hour;
        mIBirthDayView.showBazi(bazi);
    }

    /**
     * Builds the Gregorian date text, week text, time and, for lunar display, the lunar month/day
     * text in lunarDate. Cross-calendar branches leave the strings empty when startYear <= 0.
     */
    public void dealwithBirthDayDate(Context context) {
        String date = "";
        String week = "";
        String lunarDate = "";
        // Whichever branch runs, date and week are built from a date in the calendar that
        // nongliToGongli returns. lunarDate is set only when isGongli is false, from the
        // lunarMonth and lunarDate tables indexed by month - 1 and day - 1.
        if (bean.isNormal == 1) {
            if (isGongli) {
                date = bean.nextYear + context.getString(R.string.str_year);
                date += CalendarUtils.formatTwoDigits(bean.nextMonth) + context.getString(R.string.str_month);
                date += CalendarUtils.formatTwoDigits(bean.nextDate) + context.getString(R.string.str_day);
                week = CalendarUtils.getWeekText(bean.nextYear, bean.nextMonth, bean.nextDate, 0);
            } else {
                if (bean.startYear > 0) {
                    // Example: a transOppositeDate month of 1 and day of 1 pick the first entry of
                    // each table.
                    lunarDate = CnNongLiManager.lunarMonth[transOppositeDate[2] - 1];
                    lunarDate += CnNongLiManager.lunarDate[transOppositeDate[3] - 1];
                    long[] nextGongli = cnNongLiManager.nongliToGongli(transOppositeDate[1], transOppositeDate[2],
                            transOppositeDate[3], bean.nextIsLeapMonth == 1);

                    date = (int) nextGongli[0] + context.getString(R.string.str_year);
                    date += CalendarUtils.formatTwoDigits((int) nextGongli[1]) + context.getString(R.string.str_month);
                    date += CalendarUtils.formatTwoDigits((int) nextGongli[2]) + context.getString(R.string.str_day);
                    week = CalendarUtils.getWeekText((int) nextGongli[0], (int) nextGongli[1], (int) nextGongli[2], 0);
                }
            }
        } else {
            if (isGongli) {
                if (bean.startYear > 0) {
                    date = transOppositeDate[1] + context.getString(R.string.str_year);
                    date += CalendarUtils.formatTwoDigits(transOppositeDate[2]) + context.getString(R.string.str_month);
                    date += CalendarUtils.formatTwoDigits(transOppositeDate[3]) + context.getString(R.string.str_day);
                    week = CalendarUtils.getWeekText(transOppositeDate[1], transOppositeDate[2], transOppositeDate[3], 0);
                }
            } else {
                // A month or day beyond a table's length leaves that part out of lunarDate instead
                // of throwing.
                if (bean.nextMonth - 1 < CnNongLiManager.lunarMonth.length) {
                    lunarDate = CnNongLiManager.lunarMonth[bean.nextMonth - 1];
                }
                if (bean.nextDate - 1 < CnNongLiManager.lunarDate.length) {
                    lunarDate += CnNongLiManager.lunarDate[bean.nextDate - 1];
                }

                long[] nextGongli = cnNongLiManager.nongliToGongli(bean.nextYear, bean.nextMonth, bean.nextDate,
                        bean.nextIsLeapMonth == 1);
                date = (int) nextGongli[0] + context.getString(R.string.str_year);
                date += CalendarUtils.formatTwoDigits((int) nextGongli[1]) + context.getString(R.string.str_month);
                date += CalendarUtils.formatTwoDigits((int) nextGongli[2]) + context.getString(R.string.str_day);
                week = CalendarUtils.getWeekText((int) nextGongli[0], (int) nextGongli[1], (int) nextGongli[2], 0);
            }
        }

        // The time shown is always the start time, whatever branch ran.
        String time = CalendarUtils.formatTime(bean.startHour, bean.startMinute);
        mIBirthDayView.showNextDate(date, week, time, lunarDate);
    }

    public void dealWithBirthDayDetail() {
        int age = 0;
        // Age is the year gap between the next occurrence and the birth. When the display calendar
        // matches the stored one it is nextYear - startYear. Otherwise the birth year is converted
        // to the other calendar and subtracted from transOppositeDate's year, so a converted birth
        // year Y and a next opposite occurrence in Y + 30 give 30. An unknown birth year
        // (startYear <= 0) keeps age 0.
        if (bean.startYear > 0) {
            int nyear, byear;
            if (isGongli && bean.isNormal == 1 || (!isGongli && bean.isNormal != 1)) {
                nyear = bean.nextYear;
                byear = bean.startYear;
                age = nyear - byear;
            } else {
                if (isGongli) {
                    int isLeapLMonth = (bean.birthdayData != null ? bean.birthdayData.isLeapMonth : 0);
                    long[] day = cnNongLiManager.nongliToGongli(bean.startYear, bean.startMonth, bean.startDate,
                            isLeapLMonth == 1);
                    nyear = (int) day[0];
                    byear = transOppositeDate[1];
                    age = byear - nyear;
                } else {
                    long[] day = cnNongLiManager.calGongliToNongli(bean.startYear, bean.startMonth, bean.startDate);
                    nyear = (int) day[0];
                    byear = transOppositeDate[1];
                    age = byear - nyear;
                }
            }
        }

        String ageText;
        // Zero or negative ages show "0岁".
        if (age > 0) {
            ageText = age + "岁";
        } else {
            ageText = "0岁";
        }
        int days = 0;
        Calendar next = nextCal;
        Calendar now = Calendar.getInstance();
        // The days-left count is 0 when nextCal falls on today's calendar date. Otherwise it is
        // the gap in epoch days, so a next date three days ahead gives 3 whatever the hour.
        // Negative gaps are clamped to 0.
        if (!(now.get(Calendar.DAY_OF_MONTH) == next.get(Calendar.DAY_OF_MONTH) && now.get(Calendar.MONTH) == next.get(Calendar.MONTH)
                && now.get(Calendar.YEAR) == next.get(Calendar.YEAR))) {
            days = (int) (cn.ralvitor.ecalendar.common.util.DateUtil.toEpochDay(next.getTimeInMillis()) - cn.ralvitor.ecalendar.common.util.DateUtil.toEpochDay(now.getTimeInMillis()));
            days = days < 0 ? 0 : days;
        }
        mIBirthDayView.showDaysLeft(ageText, days, isGongli);
    }

    private void dealWithRelationInfo(Context context) {
        // The relation label comes from the free-text relation_desc first. Next is the relation
        // code as a 1-based index into bir_remind_relation_array, where code 1 picks the first
        // entry. Last is a fallback that puts the title, or the category name, into
        // birthday_relation_str; only this fallback passes true to showRelation. birthdayData and
        // role are read directly, so both must be non-null.
        if (!TextUtils.isEmpty(bean.birthdayData.role.relation_desc)) {
            String relation = bean.birthdayData.role.relation_desc;
            mIBirthDayView.showRelation(relation, false);
        } else {
            String[] words = context.getResources().getStringArray(R.array.bir_remind_relation_array);
            if (bean.birthdayData.role.relation - 1 >= 0 && bean.birthdayData.role.relation - 1 < words.length) {
                mIBirthDayView.showRelation(words[bean.birthdayData.role.relation - 1], false);
            } else {
                String relation = bean.title;
                if (TextUtils.isEmpty(relation)) {
                    relation = CalendarUtils.getCategoryName(context, bean.subCatId);
                }
                relation = context.getString(R.string.birthday_relation_str, relation);
                mIBirthDayView.showRelation(relation, true);
            }
        }
    }

    public void saveData(Context context) {
        // Hands the current record to FestivalBeanHelper.scheduleFestivalReminder; nothing else in
        // this class calls it.
        mBirthDayModel.scheduleFestivalReminder(bean, context);
    }

    private void dealWithbirthInfo(Context context) {
        int age = 0;
        // Age uses the same year arithmetic as dealWithBirthDayDetail.
        if (bean.startYear > 0) {
            int nyear, byear;
            if (isGongli && bean.isNormal == 1 || (!isGongli && bean.isNormal != 1)) {
                nyear = bean.nextYear;
                byear = bean.startYear;
                age = nyear - byear;
            } else {
                if (isGongli) {
                    int lRun = (bean.birthdayData != null ? bean.birthdayData.isLeapMonth : 0);
                    long[] day = cnNongLiManager.nongliToGongli(bean.startYear, bean.startMonth, bean.startDate,
                            lRun == 1);
                    nyear = (int) day[0];
                    byear = transOppositeDate[1];
                    age = byear - nyear;
                } else {
                    long[] day = cnNongLiManager.calGongliToNongli(bean.startYear, bean.startMonth, bean.startDate);
                    byear = transOppositeDate[1];
                    nyear = (int) day[0];
                    age = byear - nyear;
                }
            }
        }

        String ageText;
        if (age > 0) {
            // The 周岁 figure shown is one less than that age: 30 becomes "29周岁", and ages of 0 or
            // below show "0周岁".
            ageText = (age - 1) + "周岁";
        } else {
            ageText = "0周岁";
        }
        // The astro name index comes from the birth month and day in the calendar nongliToGongli
        // returns, converting first when isNormal != 1.
        String[] dates = context.getResources().getStringArray(R.array.astro_name);
        String date;
        if (bean.isNormal == 1) {
            date = ageText + "·" + dates[CalendarUtils.getAstroIndex(bean.startMonth, bean.startDate)];
        } else {
            if (cnNongLiManager == null) {
                cnNongLiManager = new CnNongLiManager();
            }
            int isLeapLMonth = (bean.birthdayData != null) ? bean.birthdayData.isLeapMonth : 0;
            long[] day = cnNongLiManager.nongliToGongli(bean.startYear, bean.startMonth, bean.startDate,
                    isLeapLMonth == 1);
            date = ageText + "·" + dates[
                    CalendarUtils.getAstroIndex((int) day[1], (int) day[2])];
        }
        int isLeapLMonth = (bean.birthdayData != null ? bean.birthdayData.isLeapMonth : 0);
        // The animal sign uses the same birth date, taken as stored for isNormal == 1 and
        // converted otherwise, with 1 as the last argument. The pieces are joined with "·" into
        // age, astro name and 属 plus the sign.
        long[] day = bean.isNormal == 1
                ? new long[]{bean.startYear, bean.startMonth, bean.startDate}
                : cnNongLiManager.nongliToGongli(bean.startYear, bean.startMonth, bean.startDate,
                isLeapLMonth == 1);
        date += "·属" + CalendarUtils.getAnimalSign((int) day[0], (int) day[1], (int) day[2], 1);
        mIBirthDayView.showDetail(date);
    }

    private void dealWithName(Context context) {
        String name;
        // The title wins; an empty title falls back to the category name for subCatId.
        if (!TextUtils.isEmpty(bean.title)) {
            name = bean.title;
        } else {
            name = CalendarUtils.getCategoryName(context, bean.subCatId);
        }
        mIBirthDayView.showName(name);
    }

    private void dealWithCover(Context context) {
        AppSettings calendarSetting = AppSettings.getInstance(context);
        String token = calendarSetting.getThemeName();
        // A theme name starting with bg_skin_, in any case, uses the skin's avatar background
        // image, and cover records that path even when it is empty. Other themes show the default
        // cover.
        if (token.toLowerCase().startsWith("bg_skin_")) {
            String path = SkinManager.getSkinPath(context, "skin_img_avatar_bg.jpg");
            cover = path;
            if (!TextUtils.isEmpty(path)) {
                mIBirthDayView.showCover(path);
            } else {
                mIBirthDayView.showDefaultCover();
            }
        } else {
            mIBirthDayView.showDefaultCover();
        }
        // A non-empty cover field in bean.data then overrides the theme picture. An http value is
        // shown directly, and a local path only when the file exists; cover keeps the field value
        // in both cases. Malformed JSON is printed and leaves the theme choice in place.
        if (!TextUtils.isEmpty(bean.data)) {
            try {
                JSONObject jobj = new JSONObject(bean.data);
                if (jobj.has("cover")) {
                    if (!TextUtils.isEmpty(jobj.optString("cover"))) {
                        String coverPath = jobj.optString("cover");
                        cover = coverPath;
                        if (coverPath.startsWith("http")) {
                            mIBirthDayView.showCover(coverPath);
                        } else {
                            if (!coverPath.startsWith("http")) {
                                if (fileIsExists(coverPath)) {
                                    mIBirthDayView.showCover(coverPath);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false for a missing file, or when building the File or checking it throws.
     */
    private boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Only flips the display calendar. nextCal and the view change only when the calculating
     * methods run again.
     */
    public void setGongli(boolean isGongli) {
        this.isGongli = isGongli;
    }

    /**
     * Only index 0 of urlList and widthList is used, and a null or empty urlList does nothing. The
     * picture is prepared on Schedulers.io() and handed to handlerPic on the Android main thread.
     */
    public void dealImage(ArrayList<String> urlList, ArrayList<Integer> widthList, Context context) {
        if (urlList == null || urlList.size() <= 0) {
            return;
        }
        Observable.create((Observable.OnSubscribe<String>) emitter -> {
            String avatarStr = "";
            BitmapUtils bitmapUtils = new BitmapUtils();
            int width = 0;
            if (widthList != null && widthList.size() > 0) {
                width = widthList.get(0);
            }
            String url = urlList.get(0);

            if (!TextUtils.isEmpty(url)) {
                // http URLs are downloaded into ThemeColors.imageCacheDir with 320 as the size
                // argument, falling back to the remote URL when the first returned path is empty.
                // Local paths are saved again through saveNotebookPicture at the chosen width.
                if (url.startsWith("http")) {
                    String[] strings = ImageLoader.getInstance().downloadImage(url, ThemeColors.imageCacheDir, 320);
                    if (!TextUtils.isEmpty(strings[0])) {
                        avatarStr = strings[0];
                    } else {
                        avatarStr = url;
                    }
                } else {
                    if (!TextUtils.isEmpty(bitmapUtils.saveNotebookPicture(url, width, false))) {
                        avatarStr = bitmapUtils.saveNotebookPicture(url, width, false);
                    }
                }
            }
            // One value is emitted per call, possibly the empty string when the first URL is
            // empty, and handlerPic stores it as the cover.
            emitter.onNext(avatarStr);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(String s) {
                        handlerPic(s, context);
                    }

                    // Failures in the background work are dropped, so the stored cover stays as it
                    // was.
                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Merges the new cover into the bean.data JSON, creating an object when data is empty. It then
     * sets flag to 6 and isSync to 0, writes the record through CalendarDatabase.updateTableData
     * and redraws the cover. Any exception silently skips the remaining steps.
     */
    public void handlerPic(String avatarStr, Context context) {
        try {
            cover = avatarStr;
            JSONObject dataObj;
            if (TextUtils.isEmpty(bean.data)) {
                dataObj = new JSONObject();
            } else {
                dataObj = new JSONObject(bean.data);
            }
            dataObj.put("cover", avatarStr);

            CalendarDatabase database = CalendarDatabase.getInstance(context);
            bean.flag = 6;
            bean.isSync = 0;
            bean.data = dataObj.toString();
            database.updateTableData(bean);
            dealWithCover(context);
        } catch (Exception e) {
        }
    }

    @Override
    public void clear() {
        // Undoes the EventBus registration that collectBless may have made; without one this does
        // nothing.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * After collectBless saved a record that had no server id, an upload (typeId 11) that gave it
     * one opens the bless page by sid, and the presenter leaves the event bus.
     */
    public void onEvent(PositionBean pb) {
        // Other event types are ignored. If ensureName does not succeed for blessContext and bean,
        // the presenter stays registered and handles the next event.
        if (pb.typeId == 11 && FestivalDataLoader.ensureName(blessContext, bean)) {
            Intent intent = new Intent(blessContext, WebViewActivity.class);
            intent.putExtra("sid", bean.serverId);
            blessContext.startActivity(intent);
            EventBus.getDefault().unregister(this);
        }
    }

    //分享
    private void initShareNotice(final Context context) {
        // Success and failure both build a share title and call setupShare. On failure
        // mContentUrl becomes "", which sends collectBless down the no-URL path.
        FestivalNoticeHelper festivalNoticeHelper = new FestivalNoticeHelper(context);
        festivalNoticeHelper.setNoticeListener(new FestivalNoticeHelper.NoticeListener() {
            @Override
            public void onBlessUrl(String url) {
                mContentUrl = url;
                // The share title is records_detail_share_title followed by the two labels
                // buildDistanceLabels makes from the record and remainTime.
                String[] strings = mBirthDayModel.buildDistanceLabels(bean, remainTime);
                String title = context.getString(R.string.records_detail_share_title) + strings[0] + strings[1];
                mIBirthDayView.setupShare(url, title, bean.serverId, bean.eventId);
            }

            @Override
            public void onFailed() {
                mContentUrl = "";
                String[] strings = mBirthDayModel.buildDistanceLabels(bean, remainTime);
                String title = context.getString(R.string.records_detail_share_title) + strings[0] + strings[1];
                mIBirthDayView.setupShare("", title, bean.serverId, bean.eventId);
            }
        });
        // The request is keyed by serverId; the listener above is the only place that writes
        // mContentUrl.
        festivalNoticeHelper.loadBlessUrl(bean.serverId);
    }

    public void showChangePicDialog() {
        // The chooser starts from the current cover, which is null if no cover has been assigned
        // yet.
        mIBirthDayView.showCoverChooser(cover);
    }

    /**
     * Does nothing unless hasInDB is true and the action is non-empty. The first two actions cast
     * context to Activity.
     */
    public void dealWithClick(String actionUrl, Context context, boolean hasInDB) {
        if (!hasInDB) return;
        if (StringUtils.isEmptyOrNull(actionUrl)) return;

        // Actions are matched by substring in this order: send SMS, collect bless, birthday astro,
        // and then any other URL. Each of the first three sends its own click event through
        // AdEventTracker.
        if (actionUrl.contains("zhwnl://sendBirSms")) {//发送祝福短信
            BirthdaySmsActivity.start((Activity) context, SEND_SMS, bean.eventId);
            AdEventTracker.trackEvent("click", -411L, 22, 0, "", "" );
        } else if (actionUrl.contains("zhwnl://collectBless")) {//收集祝福
            // The bless-new flag is cleared before the login check, so it is cleared even when the
            // user is sent to log in.
            AppPreferences.getInstance(context).setBlessNew(false);
            // 未登录
            if (TextUtils.isEmpty(SyncPrefs.getInstance(context).getSyncAccount())) {
                // An empty sync account leads to the login screen with the login2gather_bless
                // prompt and nothing else.
                LoginTransActivity.start((Activity) context, context.getString(R.string.login2gather_bless));
            } else {
                if (TextUtils.isEmpty(mContentUrl)) {
                    // Without a share URL this either opens the page by sid or saves the record
                    // for sync and waits in onEvent for its upload. The isRegistered check keeps
                    // the presenter from registering on EventBus twice.
                    if (FestivalDataLoader.ensureName(context, bean)) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("sid", bean.serverId);
                        context.startActivity(intent);
                    } else {
                        CalendarRefreshManager.getInstance(context)
                                .saveNotice(bean.eventId, bean.flag, bean.lineType, bean.subCatId);
                        blessContext = context;
                        if (!EventBus.getDefault().isRegistered(this)) {
                            EventBus.getDefault().register(this);
                        }
                    }
                } else {// 加载祝福url
                    // With a share URL the bless page opens by URL rather than by sid.
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("webUrl", mContentUrl);
                    context.startActivity(intent);
                }
            }

            AdEventTracker.trackEvent("click", -412L, 22, 0, "", "" );
        } else if (actionUrl.contains("zhwnl://birthdayAstro")) {
            Intent intent = new Intent();
            // The astro extras are the birth month and date in the calendar nongliToGongli
            // returns. A record with isNormal != 1 and no birth year sends no month or date, only
            // currentPerson.
            if (bean.isNormal == 1) {
                intent.putExtra("month", bean.startMonth);
                intent.putExtra("date", bean.startDate);
            } else {
                if (bean.startYear > 0) {
                    int isLeapLMonth = bean.birthdayData != null ? bean.birthdayData.isLeapMonth : 0;
                    long[] day = cnNongLiManager.nongliToGongli(bean.startYear, bean.startMonth, bean.startDate,
                            isLeapLMonth == 1);
                    intent.putExtra("month", (int) day[1]);
                    intent.putExtra("date", (int) day[2]);
                }
            }
            intent.putExtra("currentPerson", bean.title);

            CalendarUtils.startAstroActivity(context, intent);
            AdEventTracker.trackEvent("click", -413L, 22, 0, "", "" );
        } else {
            // Other actions first get the fortune parameters from checkIsCsUrl. If
            // CalendarUtils.handleUrl does not take the URL, it opens in WebViewActivity.
            actionUrl = checkIsCsUrl(actionUrl);
            if (!CalendarUtils.handleUrl(context, actionUrl)) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("webUrl", actionUrl);
                context.startActivity(intent);
            }
        }
    }

    //修改测算url参数
    private String checkIsCsUrl(String actionUrl) {
        try {
            String url = actionUrl;
            // A null bean, or a URL outside the two fortune prefixes, comes back unchanged. Each
            // parameter is added only when its "key=" text appears nowhere in the URL, as a plain
            // substring test.
            if (bean == null) {
                return url;
            }
            String beginUrl = "https://fortune.app.example/";
            String beginUrlTest = "https://test-fortune.app.example/";
            if (url.startsWith(beginUrl) || url.startsWith(beginUrlTest)) {
                Logger.debug("check zhwnl ce suan url start" + ", actionUrl=" + url);
                // 姓名
                Map<String, List<Object>> params = new HashMap<>();
                if (!StringUtils.contains(url, "name=")) {
                    List<Object> nameList = new ArrayList<>();
                    nameList.add(bean.title);
                    params.put("name", nameList);
                }
                // 性别
                if (!StringUtils.contains(url, "sex=")) {
                    List<Object> sex = new ArrayList<>();
                    if (bean.birthdayData != null && bean.birthdayData.role != null) {
                        int currentSex = bean.birthdayData.role.sex;
                        // The sex code is swapped: role sex 1 is sent as 0 and 0 as 1, and other
                        // values pass through. With no birthdayData or role, sex is left out.
                        if (currentSex == 1) {
                            sex.add(0);
                        } else if (currentSex == 0) {
                            sex.add(1);
                        } else {
                            sex.add(currentSex);
                        }
                        params.put("sex", sex);
                    }
                }
                // 阴阳历
                if (!StringUtils.contains(url, "nongli=")) {
                    List<Object> nongli = new ArrayList<>();
                    // nongli carries isNormal as it is.
                    nongli.add(bean.isNormal);
                    params.put("nongli", nongli);
                }
                // 日期
                if (!StringUtils.contains(url, "date=")) {
                    List dates = new ArrayList();
                    String month = CalendarUtils.formatTwoDigits(bean.startMonth);
                    String day = CalendarUtils.formatTwoDigits(bean.startDate);
                    // date is startYear followed by formatTwoDigits of startMonth and startDate,
                    // with no separators.
                    String date = bean.startYear + month + day;
                    dates.add(date);
                    params.put("date", dates);
                }
                // 时辰
                if (!StringUtils.contains(url, "shic=")) {
                    List<Object> shichens = new ArrayList<>();
                    String shichen = CalendarUtils.formatTwoDigits(bean.startHour);
                    shichens.add(shichen);
                    params.put("shic", shichens);
                }
                // 拼接url
                url = UrlBuilder.appendParams(url, joinValues(params));
                url = URLDecoder.decode(url);
                Logger.debug("check zhwnl ce suan url end" + ", actionUrl=" + url);
            }
            return url;
        } catch (Exception e) {
            // Any exception is logged and the original actionUrl is returned, dropping any
            // parameters added so far.
            Logger.error(e.getMessage());
        }
        return actionUrl;
    }

    /**
     * Sets sex and the relation text only in memory and redraws the relation label; nothing here
     * writes them to the database. birthdayData and role must be non-null.
     */
    public void handlerRelationEdit(int gender, String desc, Context context) {
        if (bean == null) {
            return;
        }
        bean.birthdayData.role.sex = gender;
        bean.birthdayData.role.relation_desc = desc;
        dealWithRelationInfo(context);
    }


    /** Each parameter's values joined with commas, as the query string carries them. */
    private static java.util.Map<String, String> joinValues(java.util.Map<String, ? extends java.util.List<?>> params) {
        // A LinkedHashMap keeps the order in which params yields its entries, which for a HashMap
        // argument is that HashMap's own order. For example, sex mapped to the single value 0
        // gives "0", a list of "a" and "b" gives "a,b", and an empty list gives "".
        java.util.Map<String, String> joined = new java.util.LinkedHashMap<>();
        for (java.util.Map.Entry<String, ? extends java.util.List<?>> entry : params.entrySet()) {
            StringBuilder value = new StringBuilder();
            for (Object item : entry.getValue()) {
                if (value.length() > 0) {
                    value.append(',');
                }
                value.append(item);
            }
            joined.put(entry.getKey(), value.toString());
        }
        return joined;
    }
}
