/*
 * Keeps the calendar's holiday and festival data in step with a server feed, and answers date
 * questions from it. updateHolidays calls downloadHolidays unless today's fetch already happened.
 * downloadHolidays parses the feed and replaces the per-region holiday and national-holiday tables
 * of HolidayDatabase in one transaction. It then stores festival, solar-term and other values in
 * AppPreferences and rebuilds the festival rows of CalendarDatabase through refreshFestivals. A
 * fixed set of holidays is computed per year and region by buildHolidayNotice and
 * getHolidayNotices, and these feed getFestivals, getFestivalIdByName and getNextNoticeTime. The
 * region code from getWhereFes is the shared state that picks which region's data most lookups
 * use.
 */
package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.CalendarEventBean;
import cn.ralvitor.ecalendar.bean.EcalendarNoticeLightBean;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.DayEventProvider;
import cn.ralvitor.ecalendar.common.EcalendarDateHelper;
import cn.ralvitor.ecalendar.common.HolidayDatabase;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.event.LunarSlot;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.gson.bean.FestivalBean;
import cn.ralvitor.ecalendar.refactoring.gson.bean.HolidayBean;
import cn.ralvitor.ecalendar.refactoring.gson.bean.HolidayInfoBean;
import cn.ralvitor.ecalendar.refactoring.gson.bean.NationalHolidayBean;
import cn.ralvitor.ecalendar.wake.WakePreferences;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 节假日与节日提醒数据管理
 */
public class HolidayManager {
    /**
     * Reads the stored flag for one day and region code; "cn", "hk", "tw" and "ma" are the codes
     * this class writes, and downloadHolidays uses this to re-flag cached month days.
     */
    public static int queryHolidayFlag(Context context, int y, int m, int d, String cnCode) {
        return HolidayDatabase.getInstance(context).getHolidayStatus(y, m, d, cnCode);
    }

    public static void importHolidaysFromAssets(Context context) {
        final HolidayDatabase holidayDb = HolidayDatabase.getInstance(context);
        // Seeds data only while the database reports an update time of 0; otherwise the stored
        // tables are left as they are.
        if (holidayDb.getUpdateTime() != 0)
            return;

        String jsonText = "";
        // A failed read leaves jsonText empty, so the check below returns without starting a
        // thread.
        try {
            InputStream in = context.getAssets().open("holidays.json");
            jsonText = StreamUtils.readStream(in);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (TextUtils.isEmpty(jsonText))
            return;

        // jsonText is assigned twice, so the Runnable needs this final copy.
        final String text = jsonText;
        // Parsing and inserting run on a pool thread, so the caller returns at once; listeners
        // learn of the result only through the LunarSlot event posted at the end.
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HolidayInfoBean holidayInfoBean = HolidayInfoBean.convert2DataBean(text);
                    holidayDb.deleteHolidays();
                    holidayDb.beginTransaction();
                    saveHolidays(holidayInfoBean.holidays.cn, holidayDb, "cn");
                    saveHolidays(holidayInfoBean.holidays.hk, holidayDb, "hk");
                    saveHolidays(holidayInfoBean.holidays.tw, holidayDb, "tw");
                    saveHolidays(holidayInfoBean.holidays.ma, holidayDb, "ma");
                    // Writes "1" under the same "update" key that downloadHolidays compares
                    // against the server's version.
                    holidayDb.saveUpdateInfo("update", "1");
                    holidayDb.setTransactionSuccessful();
                    holidayDb.endTransaction();
                    //刷新数据
                    de.greenrobot.event.EventBus.getDefault().post(new LunarSlot());
                } catch (Exception e) {
                    // Any parse or database exception is logged here and the LunarSlot event is
                    // not posted.
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });
    }

    /**
     * Skips the fetch only when all of these hold: no pending holiday_force flag, stored festival
     * data, and force false; the date check then decides. Example: flag false, festivals saved,
     * force false and today info matching today returns with no network call.
     */
    public static void updateHolidays(Context context, boolean force) {
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        boolean holiday_force = appPreferences.getBoolean("holiday_force", false);
        boolean festivalsEmpty = TextUtils.isEmpty(appPreferences.getFestivalsData());
        if (!holiday_force && !festivalsEmpty && !force) {
            if (isHolidayDataCurrent(context))
                return;
        }
        // The holiday_force flag is one-shot: it is cleared before the download, so it triggers a
        // single fetch even if that fetch fails.
        if (holiday_force) {
            appPreferences.setBoolean("holiday_force", false);
        }
        downloadHolidays(context, force);
    }

    /**
     * Builds today's date the same way downloadHolidays builds the value it saves with
     * setTodayInfo. So this is true only after a fetch earlier today that reached the end of its
     * try block.
     */
    static boolean isHolidayDataCurrent(Context context) {
        int[] dateParts = CalendarUtils.getCurrentDateTime();
        return (dateParts[0] + CalendarUtils.formatTwoDigits(dateParts[1]) + CalendarUtils.formatTwoDigits(dateParts[2]))
                .equals(AppPreferences.getInstance(context).getTodayInfo());
    }

    public static void downloadHolidays(Context context, boolean force) {
        // With no network nothing changes, including the today info, so the next updateHolidays
        // call tries again.
        if (!NetworkManager.isNetworkAvailable(context))
            return;

        try {
            NetworkManager networkClient = NetworkManager.getInstance();
            String url = ApiUrls.holidayUrl;
            // Today's date as yyyyMMdd, e.g. 20240307, is sent as the "date" query parameter.
            String str = (new SimpleDateFormat("yyyyMMdd")).format(new Date(System.currentTimeMillis()));
            Hashtable<String, String> hst = new Hashtable<>();
            hst.put("date", str);
            String holidayURL = networkClient.doGet(url, hst).trim();
            HolidayInfoBean holidayInfoBean = null;
            if (!TextUtils.isEmpty(holidayURL)) {
                holidayInfoBean = HolidayInfoBean.convert2DataBean(holidayURL);
            }

            // An empty body or a parse that yields null ends here, before any stored state is
            // touched.
            if (holidayInfoBean == null)
                return;

            AppPreferences appPreferences = AppPreferences.getInstance(context);
            HolidayDatabase holidayDb = HolidayDatabase.getInstance(context);

            // The crosser value is saved on every successful fetch, as "" when the feed has none,
            // even when the version below is unchanged.
            String crosser = holidayInfoBean.crosser;
            if (TextUtils.isEmpty(crosser))
                crosser = "";
            appPreferences.setCrosser(crosser);

            long oldVersion = holidayDb.getUpdateTime();
            // Tables are rebuilt only when the feed's version differs from the stored one, or when
            // force is set. Example: stored 3, feed 3 and force false skip this block but still
            // update today info below.
            if (holidayInfoBean.update != oldVersion || force) {
                String diction = holidayInfoBean.dsp_setting;
                if (!TextUtils.isEmpty(diction)) {
                    JSONObject json = new JSONObject(diction);
                    // Keys missing from the setting object fall back to 5 and 2.
                    appPreferences.setGdtAdLoadNum(json.optInt("loadNum", 5));
                    appPreferences.setOneAdShowTimes(json.optInt("showTimes", 2));
                }
                holidayDb.deleteHolidays();
                holidayDb.deleteNationalHolidays();
                holidayDb.beginTransaction();
                // endTransaction sits in finally so the transaction opened above is ended even
                // when an insert throws. The exception then reaches the outer catch and every step
                // after this block is skipped.
                try {
                saveHolidays(holidayInfoBean.holidays.cn, holidayDb, "cn");
                saveHolidays(holidayInfoBean.holidays.hk, holidayDb, "hk");
                saveHolidays(holidayInfoBean.holidays.tw, holidayDb, "tw");
                saveHolidays(holidayInfoBean.holidays.ma, holidayDb, "ma");

                saveNationalHolidays(holidayInfoBean.nationalHolidaysBean.cn, holidayDb, "cn");
                saveNationalHolidays(holidayInfoBean.nationalHolidaysBean.hk, holidayDb, "hk");
                saveNationalHolidays(holidayInfoBean.nationalHolidaysBean.tw, holidayDb, "tw");
                saveNationalHolidays(holidayInfoBean.nationalHolidaysBean.ma, holidayDb, "ma");

                // The new version is written inside the same transaction as the rows it describes.
                holidayDb.saveUpdateInfo("update", holidayInfoBean.update + "");
                holidayDb.setTransactionSuccessful();
                } finally {
                    holidayDb.endTransaction();
                }

                // Joins the forbidden entries with '#' and drops the trailing separator: ["a","b"]
                // becomes "a#b", and an empty list becomes "".
                StringBuilder sb = new StringBuilder();
                for (String forbidden : holidayInfoBean.forbidden) {
                    sb.append(forbidden);
                    sb.append("#");
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                appPreferences.setForbidden(sb.toString());
                // Festival text is always stored, but the festival rows are rebuilt only when it
                // is non-empty.
                appPreferences.setFestivalsData(holidayInfoBean.festivals);
                if (!TextUtils.isEmpty(holidayInfoBean.festivals)) {
                    refreshFestivals(context);
                }
                appPreferences.setSolarTermsData(holidayInfoBean.solar_terms);

                WakePreferences.getInstance(context).setWakeServiceInterval(holidayInfoBean.waken_int);
                // The months built so far, which the calendar's pages show, take the new holidays.
                String code = appPreferences.getWhereFes();
                // The cache values are copied into a new list before looping, so the loop does not
                // walk the map's live view. Each cached day is flagged for the current region from
                // the freshly written table.
                for (ArrayList<CalendarEventBean> days
                        : new ArrayList<>(ApplicationManager.getInstance().getMonthCache().values())) {
                    for (CalendarEventBean day : days) {
                        day.holidayFlag = queryHolidayFlag(context, day.year, day.month, day.day, code);
                    }
                }
                // 通知结果
                de.greenrobot.event.EventBus.getDefault().post(new LunarSlot());

                appPreferences.setNeedQiangzhiRefreshHolidaysInfo(false);

                AppSettings.getInstance(context).setSettingSeventySeven((int) holidayInfoBean.chargeint);
            }
            // Recorded after every fetch that gets this far, whether or not the version changed;
            // isHolidayDataCurrent compares against it to skip further downloads today.
            int[] parts = CalendarUtils.getCurrentDateTime();
            appPreferences.setTodayInfo(parts[0] + CalendarUtils.formatTwoDigits(parts[1]) + CalendarUtils.formatTwoDigits(parts[2]));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * A null or empty list inserts nothing; otherwise each bean becomes one insert tagged with the
     * region code.
     */
    private static void saveHolidays(ArrayList<HolidayBean> beans, HolidayDatabase db, String code) {
        if (beans == null || beans.size() <= 0)
            return;

        for (HolidayBean bean : beans) {
            db.insertHoliday(bean, code);
        }
    }

    /**
     * Same pattern as saveHolidays, for the national-holiday table.
     */
    private static void saveNationalHolidays(ArrayList<NationalHolidayBean> beans, HolidayDatabase db, String code) {
        if (beans == null || beans.size() <= 0)
            return;

        for (NationalHolidayBean bean : beans) {
            db.insertNationalHoliday(bean, code);
        }
    }

    /**
     * Rebuilds the system festival rows in CalendarDatabase from the stored festival text for the
     * current region, then asks the UI to refresh.
     */
    public static void refreshFestivals(final Context context) {
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        String code = appPreferences.getWhereFes();
        ArrayList<FestivalBean> beans = collectFestivals(code, context);
        CalendarUtils.refreshCache(context);
        CalendarDatabase calendarDb = CalendarDatabase.getInstance(context);
        calendarDb.markSpecialTableDataDeleted();

        if (beans != null && beans.size() > 0) {// 数据库插入系统默认的节日数据
            // Hour and minute come from preferences. When they are 10 and 0, insertFestival picks
            // a per-festival random time instead.
            int fh = appPreferences.getSystemFestivalTimePart(1);
            int fmin = appPreferences.getSystemFestivalTimePart(2);
            for (FestivalBean bean : beans) {
                insertFestival(context, bean, fh, fmin);
            }
        }

        // Runs after every insert, as the last database step before the UI refresh.
        calendarDb.purgeDeletedSpecialTableData();

        // The refresh is posted to uiHandler, so sendRefresh(5, -1) runs on that handler's thread
        // whichever thread called this.
        ApplicationManager.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                CalendarRefreshManager.getInstance(context).sendRefresh(5, -1);
            }
        });
    }

    /**
     * Builds the festival list: the "pub" array first, then the array under the region code. Any
     * festival whose name already exists among the silent special rows is muted.
     */
    private static ArrayList<FestivalBean> collectFestivals(String code, Context context) {
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        String festivalData = appPreferences.getFestivalsData();
        ArrayList<FestivalBean> beans = new ArrayList<>();
        HashMap<String, String> tempTitles = new HashMap<>();
        try {
            // Titles of the existing silent rows are gathered into a map used as a set; null or
            // empty titles are skipped.
            Cursor cRingTmp = CalendarDatabase.getInstance(context).querySilentSpecialTableData();
            if (cRingTmp != null && cRingTmp.getCount() > 0) {
                cRingTmp.moveToFirst();
                do {
                    String tempTitle = cRingTmp.getString(cRingTmp.getColumnIndex("title"));
                    if (!StringUtils.isEmptyOrNull(tempTitle)) {
                        tempTitles.put(tempTitle, tempTitle);
                    }
                } while (cRingTmp.moveToNext());
                cRingTmp.close();
            }

            // Stored text that is not JSON throws here, and the method returns the empty list.
            JSONObject object = new JSONObject(festivalData);
            JSONArray array_pub = object.optJSONArray("pub");
            if (array_pub != null) {
                int size = array_pub.length();
                for (int i = 0; i < size; i++) {
                    FestivalBean bean = FestivalBean.convert2DataBean(array_pub.optJSONObject(i));
                    if (bean != null) {
                        // pop 0 makes insertFestival save the row with isRing 0.
                        if (tempTitles.containsKey(bean.n))
                            bean.pop = 0;// 数据库中已有同名标题时不提醒
                        beans.add(bean);
                    }
                }
            }

            // getJSONArray throws when the region key is missing; the catch then keeps the "pub"
            // festivals already collected.
            JSONArray array = object.getJSONArray(code);
            if (array != null) {
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    FestivalBean bean = FestivalBean.convert2DataBean(array.optJSONObject(i));
                    if (bean != null) {
                        if (tempTitles.containsKey(bean.n))
                            bean.pop = 0;// 数据库中已有同名标题时不提醒
                        beans.add(bean);
                    }
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return beans;
    }

    /**
     * Maps one feed festival to a CalendarDatabase row and returns the id from saveTableData, cast
     * to int. The next-date and next-time fields start equal to the start fields.
     */
    private static int insertFestival(Context context, FestivalBean bean, int timeH, int timeM) {
        CalendarDatabase calendarDb = CalendarDatabase.getInstance(context);

        EcalendarTableDataBean calendarBean = new EcalendarTableDataBean();
        calendarBean.serverId = "";
        calendarBean.flag = 5;
        calendarBean.isSync = 1;
        calendarBean.txTime = 0;
        calendarBean.lineType = 2;
        calendarBean.title = bean.n;
        calendarBean.note = bean.desc;
        // getFestivals selects rows with sub_catid 998 or 999, so both kinds written here are
        // found there.
        calendarBean.subCatId = (bean.cal == 1 ? 999 : 998);
        calendarBean.isRing = (bean.pop == 1 ? 2 : 0);
        calendarBean.ring = "";
        calendarBean.isNormal = bean.gl;
        calendarBean.startYear = bean.y;
        calendarBean.startMonth = bean.m;
        calendarBean.startDate = bean.d;
        calendarBean.nextYear = calendarBean.startYear;
        calendarBean.nextMonth = calendarBean.startMonth;
        calendarBean.nextDate = calendarBean.startDate;
        // At a preferred time of exactly 10:00, each festival gets its own time: its fire value
        // "HH:mm" plus a random offset. Any other preferred time is used for every festival.
        if (timeH == 10 && timeM == 0) {
            String[] fires = bean.fire.split(":");
            // bean.delta is divided by 60 with integer division, so 150 gives 2 and any value
            // under 60 gives 0.
            setRandomNoticeTime(calendarBean, Integer.parseInt(fires[0]), Integer.parseInt(fires[1]), bean.delta / 60);
        } else {
            calendarBean.startHour = timeH;
            calendarBean.startMinute = timeM;
            calendarBean.nextHour = calendarBean.startHour;
            calendarBean.nextMinute = calendarBean.startMinute;
        }
        calendarBean.advanceMillis = 0;
        // cyc 2 gives cycle 0; every other cyc value gives cycle 1.
        if (bean.cyc == 2) {
            calendarBean.cycle = 0;
        } else {
            calendarBean.cycle = 1;
        }
        calendarBean.cycleWeek = 0;
        try {
            // data gets a JSON object only when there are details, or both u and t. u and t are
            // written together or not at all. Example: u and t set with empty details gives
            // {"u":…,"t":…}; with none of them, data keeps the bean's default.
            if (!TextUtils.isEmpty(bean.details) || (!TextUtils.isEmpty(bean.u) && !TextUtils.isEmpty(bean.t))) {
                JSONObject insertObj = new JSONObject();
                if (!TextUtils.isEmpty(bean.u) && !TextUtils.isEmpty(bean.t)) {
                    insertObj.put("u", bean.u);
                    insertObj.put("t", bean.t);
                }
                if (!TextUtils.isEmpty(bean.details)) {
                    insertObj.put("festival_details", bean.details);
                }
                calendarBean.data = insertObj.toString();
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        calendarBean.otherData = "";
        calendarBean.updateTime = 0;

        return (int) calendarDb.saveTableData(calendarBean);
    }

    private static void setRandomNoticeTime(EcalendarTableDataBean calendarBean, int hh, int mm, int delta) {
        // Math.random is in [0,1), so the ceiling lies in 0..delta and is 0 only for delta 0 or a
        // draw of exactly 0.
        int min = (int) Math.ceil(Math.random() * delta);//随机分钟数
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hh);
        c.set(Calendar.MINUTE, mm);
        //根据delta算出随机分钟
        c.add(Calendar.MINUTE, min);
        calendarBean.startHour = c.get(Calendar.HOUR_OF_DAY);
        calendarBean.startMinute = c.get(Calendar.MINUTE);
        calendarBean.nextHour = calendarBean.startHour;
        calendarBean.nextMinute = calendarBean.startMinute;
    }

    /**
     * Returns the computed holidays of month i (1-12) in year mYear for the current region, or
     * null. cn has months 4, 5, 6, 9 and 11; tw has 4, 5, 8, 9 and 11; hk and ma have 3, 4, 5, 6,
     * 9 and 11. Any other code or month gives null.
     */
    public static ArrayList<EcalendarNoticeLightBean> getHolidayNotices(Context context, int mYear, int i) {
        String code = AppPreferences.getInstance(context).getWhereFes();
        if (i == 3 || i == 4 || i == 5 || i == 6 || i == 8 || i == 9 || i == 11) {
            ArrayList<EcalendarNoticeLightBean> arr;
            if (code.equals("cn")) {
                if (i == 4 || i == 5 || i == 6 || i == 9 || i == 11) {
                    arr = new ArrayList<>();
                    switch (i) {
                        case 4:
                            arr.add(buildHolidayNotice(context, -100, mYear));
                            break;
                        case 5:
                            arr.add(buildHolidayNotice(context, -102, mYear));
                            break;
                        case 6:
                            arr.add(buildHolidayNotice(context, -101, mYear));
                            break;
                        case 9:
                            arr.add(buildHolidayNotice(context, -107, mYear));
                            break;
                        case 11:
                            arr.add(buildHolidayNotice(context, -103, mYear));
                            break;
                    }
                    return arr;
                }
            } else if (code.equals("tw")) {
                if (i == 4 || i == 5 || i == 11 || i == 8 || i == 9) {
                    arr = new ArrayList<>();
                    switch (i) {
                        case 4:
                            arr.add(buildHolidayNotice(context, -100, mYear));
                            break;
                        case 5:
                            arr.add(buildHolidayNotice(context, -102, mYear));
                            break;
                        case 8:
                            arr.add(buildHolidayNotice(context, -104, mYear));
                            break;
                        case 9:
                            arr.add(buildHolidayNotice(context, -107, mYear));
                            break;
                        case 11:
                            arr.add(buildHolidayNotice(context, -103, mYear));
                            break;
                    }
                    return arr;
                }
            } else if (code.equals("ma") || code.equals("hk")) {
                if (i == 3 || i == 4 || i == 5 || i == 6 || i == 11 || i == 9) {
                    arr = new ArrayList<>();
                    // For hk and ma, September and November return at once; the other months are
                    // handled in the switch.
                    if (i == 9) {
                        arr.add(buildHolidayNotice(context, -107, mYear));
                        return arr;
                    } else if (i == 11) {
                        arr.add(buildHolidayNotice(context, -103, mYear));
                        return arr;
                    }
                    switch (i) {
                        case 3:
                        case 4:
                            // Easter and the day two days before it (-105) move between March and
                            // April, so each is kept only in its computed month. Example 2024:
                            // Easter is 3/31 and -105 is 3/29, so March gets both and April gets
                            // only -100. If neither falls in March, the empty list breaks out and
                            // null is returned.
                            EcalendarNoticeLightBean easterNotice = buildHolidayNotice(context, -106, mYear);
                            EcalendarNoticeLightBean passionDayNotice = buildHolidayNotice(context, -105, mYear);
                            if (easterNotice.startMonth == i) {
                                arr.add(easterNotice);
                            }
                            if (passionDayNotice.startMonth == i) {
                                arr.add(passionDayNotice);
                            }
                            if (i == 4) {
                                arr.add(buildHolidayNotice(context, -100, mYear));
                            }
                            if (arr.size() != 0) {
                                return arr;
                            }
                            break;
                        case 5:
                            arr.add(buildHolidayNotice(context, -102, mYear));
                            return arr;
                        case 6:
                            arr.add(buildHolidayNotice(context, -101, mYear));
                            return arr;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds one computed holiday for year cy, chosen by calendarId from -100 to -107. An id
     * outside those cases keeps only the shared fields, with no title or date.
     */
    public static EcalendarNoticeLightBean buildHolidayNotice(Context context, int calendarId, int cy) {
        EcalendarNoticeLightBean noticeBean = new EcalendarNoticeLightBean();
        noticeBean.eventId = calendarId;
        // With setting forty-one on, the ring state comes from a per-holiday preference keyed by
        // the id as text, e.g. "-103", and defaults to true; with it off, isRing is 0.
        if (AppSettings.getInstance(context).isSettingFortyOne()) {
            boolean showInToday = AppPreferences.getInstance(context).getBooleanOrTrue(noticeBean.eventId + "");
            noticeBean.isRing = showInToday ? 2 : 0;
        } else {
            noticeBean.isRing = 0;
        }

        noticeBean.cycle = 0;
        noticeBean.lineType = 2;
        noticeBean.subCatId = (999);
        noticeBean.isNormal = 1;
        AppPreferences pDatas = AppPreferences.getInstance(context);
        // Every computed holiday uses the preferred festival hour and minute for both start and
        // next time.
        noticeBean.startHour = pDatas.getSystemFestivalTimePart(1);

        noticeBean.nextHour = noticeBean.startHour;
        noticeBean.startMinute = pDatas.getSystemFestivalTimePart(2);

        noticeBean.nextMinute = noticeBean.startMinute;

        switch (calendarId) {
            case -107:
                noticeBean.title = context.getString(R.string.farmer_day);
                noticeBean.startYear = cy;
                noticeBean.startMonth = (9);
                // Years before 2018 get -1 as the date.
                noticeBean.startDate = getFarmerDayJieqi(noticeBean.startYear, noticeBean.startMonth);
                noticeBean.nextYear = noticeBean.startYear;
                noticeBean.nextMonth = noticeBean.startMonth;
                noticeBean.nextDate = noticeBean.startDate;
                break;
            case -106://复活节
                noticeBean.title = context.getString(R.string.easter_day);
                // cy must lie in 1901-2099, the range calcEasterDate handles.
                int[] e = calcEasterDate(cy);
                noticeBean.startYear = cy;//年
                noticeBean.startMonth = e[0];//月
                noticeBean.startDate = e[1];
                noticeBean.nextYear = noticeBean.startYear;
                noticeBean.nextMonth = noticeBean.startMonth;
                noticeBean.nextDate = noticeBean.startDate;

                break;
            case -105://受难日
                int[] easter = calcEasterDate(cy);
                Calendar timeCal = Calendar.getInstance();
                // Two days are subtracted through Calendar so the month rolls back when needed:
                // Easter on 4/1 gives 3/30.
                timeCal.set(cy, easter[0] - 1, easter[1]);
                timeCal.add(Calendar.DATE, -2);
                noticeBean.title = context.getString(R.string.passion_sunday);
                noticeBean.startYear = cy;//年
                noticeBean.startMonth = timeCal.get(Calendar.MONTH) + 1;//月
                noticeBean.startDate = timeCal.get(Calendar.DATE);
                noticeBean.nextYear = noticeBean.startYear;
                noticeBean.nextMonth = noticeBean.startMonth;
                noticeBean.nextDate = noticeBean.startDate;

                break;
            case -104://祖父母节,每年8月第四个周日

                noticeBean.title = context.getString(R.string.grandparents_day);
                timeCal = Calendar.getInstance();
                // Starts at August 1 (month index 7). If that is not a Sunday, the fourth Sunday
                // lies in week 5 of the month, else in week 4; this holds when the calendar's
                // weeks begin on Sunday. Example 2024: August 1 is a Thursday, week 5 runs 25-31,
                // so the date is 25.
                timeCal.set(cy, 7, 1);
                int dw = timeCal.get(Calendar.DAY_OF_WEEK);
                if (dw > Calendar.SUNDAY) {
                    timeCal.set(Calendar.WEEK_OF_MONTH, 5);
                } else {
                    timeCal.set(Calendar.WEEK_OF_MONTH, 4);
                }
                timeCal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                noticeBean.startYear = cy;//年
                noticeBean.startMonth = 8;//月
                noticeBean.startDate = timeCal.get(Calendar.DATE);
                noticeBean.nextYear = noticeBean.startYear;
                noticeBean.nextMonth = noticeBean.startMonth;
                noticeBean.nextDate = noticeBean.startDate;

                break;
            case -103://感恩节，每年11月，第四个星期四
                noticeBean.title = context.getString(R.string.thanksgivingday);
                noticeBean.startYear = cy;//年
                noticeBean.startMonth = 11;//月
                noticeBean.startDate = calcThanksgivingDay(noticeBean.startYear, noticeBean.startMonth);
                noticeBean.nextYear = noticeBean.startYear;
                noticeBean.nextMonth = noticeBean.startMonth;
                noticeBean.nextDate = noticeBean.startDate;

                break;
            case -102://母亲节,每年5月第二个周日
                noticeBean.title = context.getString(R.string.motherday);
                noticeBean.startYear = cy;//年
                noticeBean.startMonth = 5;//月
                noticeBean.startDate = calcMothersDay(noticeBean.startYear, noticeBean.startMonth);
                noticeBean.nextYear = noticeBean.startYear;
                noticeBean.nextMonth = noticeBean.startMonth;
                noticeBean.nextDate = noticeBean.startDate;
                break;
            case -101://父亲节,每年6月的第三个周日或8月8日
                noticeBean.title = context.getString(R.string.fatherday);
                noticeBean.startYear = cy;//年
                String code = AppPreferences.getInstance(context).getWhereFes();
                // Region tw uses a fixed August 8; every other region gets the third Sunday of
                // June.
                if (code.equals("tw")) {
                    noticeBean.startMonth = 8;//月
                    noticeBean.startDate = 8;
                } else {
                    noticeBean.startMonth = 6;//月
                    noticeBean.startDate = calcFathersDay(noticeBean.startYear, noticeBean.startMonth);
                }
                noticeBean.nextYear = noticeBean.startYear;
                noticeBean.nextMonth = noticeBean.startMonth;
                noticeBean.nextDate = noticeBean.startDate;

                break;
            case -100:
                noticeBean.title = context.getString(R.string.qingmingday);
                noticeBean.startYear = cy;//年
                noticeBean.startMonth = 4;//月
                // Takes the April solar term from CnNongLiManager.
                noticeBean.startDate = getQingmingDate(noticeBean.startYear, noticeBean.startMonth);
                noticeBean.nextYear = noticeBean.startYear;
                noticeBean.nextMonth = noticeBean.startMonth;
                noticeBean.nextDate = noticeBean.startDate;

                break;
        }

        return noticeBean;
    }

    /**
     * Returns the day of the second Sunday of May, or -1 for any other month. DAY_OF_WEEK runs 1
     * (Sunday) to 7, so for May 1 on day d after Sunday the second Sunday is 15-d+1. Example 2024:
     * May 1 is Wednesday (4), which gives 12. A Sunday May 1 gives 8.
     */
    public static int calcMothersDay(int cy, int mau) {
        if (mau != 5)
            return -1;

        Calendar c = Calendar.getInstance();
        c.set(cy, mau - 1, 1);
        int d = c.get(Calendar.DAY_OF_WEEK);
        if (d > Calendar.SUNDAY)
            return 15 - d + 1;
        else
            return 8;
    }

    /**
     * Returns the third Sunday of June by the same rule with 22: June 1, 2024 is Saturday (7),
     * which gives 16. A Sunday June 1 gives 15.
     */
    public static int calcFathersDay(int cy, int mau) {
        if (mau != 6)
            return -1;
        Calendar c = Calendar.getInstance();
        c.set(cy, mau - 1, 1);
        int d = c.get(Calendar.DAY_OF_WEEK);
        if (d > Calendar.SUNDAY)
            return (22 - d + 1);
        else
            return 15;
    }

    /**
     * Moves from November 1 to the first Thursday, then adds three weeks. Example 2024: November 1
     * is Friday (6), so 5-6+7 = 6 days give the 7th, and adding 21 gives the 28th.
     */
    public static int calcThanksgivingDay(int cy, int mau) {
        if (mau != 11)
            return -1;

        Calendar c = Calendar.getInstance();
        c.set(cy, mau - 1, 1);
        int d = c.get(Calendar.DAY_OF_WEEK);

        if (d <= Calendar.THURSDAY)
            c.add(Calendar.DATE, Calendar.THURSDAY - d);
        else
            c.add(Calendar.DATE, Calendar.THURSDAY - d + 7);

        c.add(Calendar.DATE, 7 * 3);

        return c.get(Calendar.DATE);
    }

    public static int getFarmerDayJieqi(int gy, int gm) {
        // Returns -1 unless the month is 9 and the year is 2018 or later; the index passed is
        // (9-1)*2+1 = 17.
        if (gm != 9 || gy < 2018) return -1;
        CnNongLiManager cnNongLiManager = new CnNongLiManager();
        return cnNongLiManager.getJieqi(gy, (gm - 1) * 2 + 1);
    }

    public static int getQingmingDate(int gy, int gm) {
        // Returns -1 for any month but 4; the index passed is (4-1)*2 = 6.
        if (gm != 4) return -1;
        CnNongLiManager cnNongLiManager = new CnNongLiManager();
        return cnNongLiManager.getJieqi(gy, (gm - 1) * 2);
    }

    /**
     * 计算复活节日期，返回{月, 日}，年份不在1901-2099之间时返回null
     */
    public static int[] calcEasterDate(int year) {
        if (year <= 1900 || year >= 2100)
            return null;

        // Computes March 22 plus d plus e, where d and e come from the year's remainders by 19, 4
        // and 7; a sum over 31 rolls into April. Example 2024: a=10, b=0, c=1, d=4, e=5, so 22+4+5
        // = 31 gives March 31.
        int a = year % 19;
        int b = year % 4;
        int c = year % 7;
        int d = (19 * a + 24) % 30;
        int e = (2 * b + 4 * c + 6 * d + 5) % 7;
        int result = 22 + d + e;
        int m = 4;

        if (result > 31) {
            result -= 31;
        } else {
            m = 3;
        }
        return new int[]{m, result};
    }

    /**
     * The festivals of one Gregorian day, as {"id", "title", "sub_catid"} objects: the stored
     * system festivals (sub_catid 998 and 999) on that solar or lunar date, then the computed
     * holidays of the region code that fall on it.
     */
    public static ArrayList<JSONObject> getFestivals(Context context, int y, int m, int d, String code) {
        ArrayList<JSONObject> list = new ArrayList<>();
        // Indices 0, 1 and 2 of the lunar result serve as lunar year, month and day in the query
        // below.
        long[] lunar = new CnNongLiManager().calGongliToNongli(y, m, d);
        // Solar rows (isNormal 1) match on month and day, and lunar rows (isNormal 0) on lunar
        // month and day. Either kind matches every year when cycle is 1, and only its start year
        // otherwise. Rows with flag 7 are left out.
        Cursor cursor = CalendarDatabase.getInstance(context).getDatabase().query("ecalendarTableData",
                new String[] {"id", "title", "sub_catid"},
                "flag!=7 and (sub_catid=998 or sub_catid=999) and ((isNormal=1 and smonth=? and sdate=? and (cycle=1 or syear=?))"
                        + " or (isNormal=0 and smonth=? and sdate=? and (cycle=1 or syear=?)))",
                new String[] {"" + m, "" + d, "" + y, "" + lunar[1], "" + lunar[2], "" + lunar[0]}, null, null, null);
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(festivalJson(cursor.getInt(0), cursor.getString(1), cursor.getInt(2)));
                }
            }
            // Computed holidays are added only when code is the current region, because
            // getHolidayNotices always uses the preferred region. Of those, only the ones dated d
            // are kept.
            if (code != null && code.equals(AppPreferences.getInstance(context).getWhereFes())) {
                ArrayList<EcalendarNoticeLightBean> notices = getHolidayNotices(context, y, m);
                if (notices != null) {
                    for (EcalendarNoticeLightBean n : notices) {
                        if (n != null && n.startDate == d) {
                            list.add(festivalJson(n.eventId, n.title, n.subCatId));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    private static JSONObject festivalJson(int id, String title, int subCatId) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", id);
        o.put("title", title == null ? "" : title);
        o.put("sub_catid", subCatId);
        return o;
    }

    /** The id (-100 to -107) of the built-in holiday with this title, -1 for any other name. */
    public static int getFestivalIdByName(Context context, String name) {
        // Titles are compared against holidays built for the current year, checking -100 downward,
        // and the first match wins.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        for (int id = -100; id >= -107; id--) {
            EcalendarNoticeLightBean bean = buildHolidayNotice(context, id, year);
            if (bean != null && TextUtils.equals(bean.title, name)) {
                return id;
            }
        }
        return -1;
    }

    /**
     * Returns the time in milliseconds, at 08:00 local, of the nearest date among today's due
     * rows, this month's and next month's computed holidays, and one day event. With nothing found
     * it returns the current time.
     */
    public static long getNextNoticeTime(Context context) {
        CnNongLiManager cnNongLiManager = new CnNongLiManager();
        ArrayList<EcalendarTableDataBean> arrNext = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DATE);

        long[] nowLunar = cnNongLiManager.calGongliToNongli(year, month, day);
        int nowLunarMonth = (int) nowLunar[1];
        int nowLunarDay = (int) nowLunar[2];

        // Columns are found by name, and only the date, time, calendar-kind and cycle fields are
        // copied into each bean.
        Cursor cursor = CalendarDatabase.getInstance(context).queryDueOnDate(month, day, nowLunarMonth, nowLunarDay);
        if (cursor != null && cursor.moveToFirst()) {
            int cSyear = cursor.getColumnIndex("syear");
            int cSmonth = cursor.getColumnIndex("smonth");
            int cSdate = cursor.getColumnIndex("sdate");
            int cShour = cursor.getColumnIndex("shour");
            int cSminute = cursor.getColumnIndex("sminute");

            int cNyear = cursor.getColumnIndex("nyear");
            int cNmonth = cursor.getColumnIndex("nmonth");
            int cNdate = cursor.getColumnIndex("ndate");
            int cNhour = cursor.getColumnIndex("nhour");
            int cNminute = cursor.getColumnIndex("nminute");

            int cIsNormal = cursor.getColumnIndex("isNormal");
            int cSubCatId = cursor.getColumnIndex("sub_catid");

            int cCycle = cursor.getColumnIndex("cycle");
            int cCycleWeek = cursor.getColumnIndex("cycleweek");

            do {
                EcalendarTableDataBean e = new EcalendarTableDataBean();
                e.startYear = cursor.getInt(cSyear);
                e.startMonth = (cursor.getInt(cSmonth));
                e.startDate = (cursor.getInt(cSdate));
                e.startHour = (cursor.getInt(cShour));
                e.startMinute = (cursor.getInt(cSminute));

                e.nextYear = (cursor.getInt(cNyear));
                e.nextMonth = (cursor.getInt(cNmonth));
                e.nextDate = (cursor.getInt(cNdate));
                e.nextHour = (cursor.getInt(cNhour));
                e.nextMinute = (cursor.getInt(cNminute));

                e.isNormal = cursor.getInt(cIsNormal);
                e.subCatId = (cursor.getInt(cSubCatId));

                e.cycle = cursor.getInt(cCycle);
                e.cycleWeek = cursor.getInt(cCycleWeek);
                arrNext.add(e);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        int[] now = CalendarUtils.getCurrentDateTime();
        int[] next_month = CalendarUtils.getNextMonth(now[0], now[1]);
        // Computed holidays of this month and the next are added, so one falling soon after today
        // is also considered.
        addNoticesTo(context, now[0], now[1], 1, arrNext);
        addNoticesTo(context, next_month[0], next_month[1], 1, arrNext);

        // Uses today's day event if there is one, otherwise the one for the first day of next
        // month. c is moved ahead a month only in that branch.
        EcalendarTableDataBean tempE = DayEventProvider.queryDayEvent(year, month, day);
        if (tempE != null) {
            arrNext.add(tempE);
        } else { //下个月
            c.add(Calendar.MONTH, 1);
            tempE = DayEventProvider.queryDayEvent(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, 1);
            if (tempE != null) {
                arrNext.add(tempE);
            }
        }
        // calcRepeatDate fills nextOccurrence for each item from today's date: the solar date for
        // solar items, and today's lunar date for lunar ones, with todayLunar[6]==1 passed as the
        // flag.
        for (EcalendarTableDataBean item : arrNext) {
            if (item.isNormal == 1) {
                item.nextOccurrence = EcalendarDateHelper.calcRepeatDate(true, now[0], now[1], now[2], false,
                        item.startYear, item.startMonth, item.startDate, item.cycle, item.cycleWeek);
            } else {
                long[] todayLunar = cnNongLiManager.calGongliToNongli(now[0], now[1], now[2]);
                item.nextOccurrence = EcalendarDateHelper.calcRepeatDate(false, (int) todayLunar[0], (int) todayLunar[1], (int) todayLunar[2], (todayLunar[6] == 1 ? true : false),
                        item.startYear, item.startMonth, item.startDate, item.cycle, item.cycleWeek);
            }
        }

        // After sorting, index 0 holds the item with the smallest non-negative nextOccurrence[0],
        // since negative values sort last.
        Collections.sort(arrNext, new BeanOrderComparator());
        if (arrNext.size() > 0) {
            EcalendarTableDataBean d = arrNext.get(0);
            Calendar timeCal = Calendar.getInstance();
            // nextOccurrence[1..3] is year, month and day; lunar results are converted to a solar
            // date first.
            if (d.isNormal == 1) {
                timeCal.set(d.nextOccurrence[1], d.nextOccurrence[2] - 1, d.nextOccurrence[3], 8, 0);
            } else {
                CnNongLiManager cn = new CnNongLiManager();
                long[] res = cn.nongliToGongli(d.nextOccurrence[1], d.nextOccurrence[2], d.nextOccurrence[3], false);
                timeCal.set((int) res[0], (int) res[1] - 1, (int) res[2], 8, 0);
            }
            return timeCal.getTimeInMillis();
        }

        return System.currentTimeMillis();
    }

    /**
     * @param cy 需要添加的年
     * @param cm 需要添加的月份
     */
    private static void addNoticesTo(Context global, int cy, int cm, int cd, ArrayList<EcalendarTableDataBean> calendarBeans) {
        // Adds every computed notice of month cm in year cy for the current region; a month
        // without any adds nothing.
        ArrayList<EcalendarNoticeLightBean> holidayNotices = HolidayManager.getHolidayNotices(global, cy, cm);
        if (holidayNotices != null) {
            calendarBeans.addAll(holidayNotices);
        }
    }

    /**
     * Orders by nextOccurrence[0]: non-negative values ascending, all negative values after them,
     * and among negatives the one nearer zero first. Example: 3, 0, -1, -5 sort to 0, 3, -1, -5.
     */
    private static class BeanOrderComparator implements Comparator<EcalendarTableDataBean> {
        @Override
        public int compare(EcalendarTableDataBean a1, EcalendarTableDataBean a2) {
            return compareBeans(a1, a2);
        }

        public int compareBeans(EcalendarTableDataBean m, EcalendarTableDataBean s) {
            if (m.nextOccurrence[0] < 0 && s.nextOccurrence[0] >= 0 || m.nextOccurrence[0] >= 0 && s.nextOccurrence[0] < 0) {//一正一负时，负值排在后面
                return m.nextOccurrence[0] < 0 ? 1 : -1;
            } else if (m.nextOccurrence[0] == s.nextOccurrence[0]) {
                return 0;
            } else if (m.nextOccurrence[0] >= 0 && s.nextOccurrence[0] >= 0) {//都不为负时，天数小的排在前面
                return (m.nextOccurrence[0] < s.nextOccurrence[0]) ? -1 : 1;
            } else {
                return (m.nextOccurrence[0] < s.nextOccurrence[0]) ? 1 : -1;
            }
        }
    }

    /**
     * Lists the national holidays of the current region from the cursor, reading columns 1-4 and 6
     * by position.
     */
    public static ArrayList<NationalHolidayBean> loadNationalHolidays(Context context) {
        ArrayList<NationalHolidayBean> beans = new ArrayList<>();
        String code = AppPreferences.getInstance(context).getWhereFes();
        HolidayDatabase holidayDb = HolidayDatabase.getInstance(context);
        Cursor cursor = holidayDb.queryNationalHolidays(code);

        int preYear = -1;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                NationalHolidayBean bean = new NationalHolidayBean();
                bean.date = (cursor.getString(1));
                bean.name = cursor.getString(2);
                bean.fangjiaStr = cursor.getString(3);
                bean.tiaoxiuStr = cursor.getString(4);
                bean.totalDays = cursor.getInt(6);
                try {
                    // date is parsed as yyyyMMdd: "20241001" gives 2024, 10 and 1. dateStr is
                    // built from the substrings, so leading zeros such as "01" stay.
                    String yearStr = bean.date.substring(0, 4);
                    String monthStr = bean.date.substring(4, 6);
                    String dayStr = bean.date.substring(6, 8);
                    bean.y = Integer.parseInt(yearStr);
                    bean.m = Integer.parseInt(monthStr);
                    bean.d = Integer.parseInt(dayStr);
                    bean.dateStr = monthStr + context.getString(R.string.str_month) + dayStr + context.getString(R.string.str_day);
                    bean.weekStr = CalendarUtils.getWeekText(bean.y, bean.m, bean.d, 0);
                    // true when the previous row had the same year, so the first row of each year
                    // gets false; this depends on the cursor's row order. A date that fails to
                    // parse is still added with only the fields set before the failure, and
                    // preYear stays unchanged.
                    bean.ifInSameYear = (bean.y == preYear);
                    preYear = bean.y;
                } catch (Exception e) {
                }
                beans.add(bean);
            } while (cursor.moveToNext());
            cursor.close();
        }

        return beans;
    }
}
