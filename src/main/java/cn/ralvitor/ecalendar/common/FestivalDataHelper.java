package cn.ralvitor.ecalendar.common;

import java.util.ArrayList;
import java.util.Calendar;

import cn.ralvitor.ecalendar.bean.EcalendarNoticeLightBean;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;

/**
 * The festivals kept as constants rather than in the database: the 24 solar terms and the two
 * periods 三伏 (the hot days) and 数九 (the nine nines of winter). Their ids are at or below
 * {@link #CONSTANT_ID_LIMIT}: solar term n (0 小寒 .. 23 冬至) has id CONSTANT_ID_LIMIT - 1 - n.
 */
public class FestivalDataHelper {

    public static final int CONSTANT_ID_LIMIT = -1000;
    public static final int SANFU_ID = -1100;
    public static final int SHUJIU_ID = -1101;

    /** Solar term 11 is 夏至, 23 is 冬至. */
    private static final int XIAZHI = 11;
    private static final int DONGZHI = 23;

    public static int solarTermId(int n) {
        return CONSTANT_ID_LIMIT - 1 - n;
    }

    /** The solar term n of the year, as a festival on its date. */
    static EcalendarNoticeLightBean solarTerm(int n, int year) {
        EcalendarNoticeLightBean bean = new EcalendarNoticeLightBean();
        bean.eventId = solarTermId(n);
        bean.title = CnNongLiManager.jieqi[n];
        bean.isNormal = 1;
        bean.startYear = year;
        // Two terms a month, from January: terms 2k and 2k+1 are in month k+1.
        bean.startMonth = n / 2 + 1;
        bean.startDate = new CnNongLiManager().getJieqi(year, n);
        return bean;
    }

    /** The constant festivals of this year: the solar terms, then 三伏 and 数九. */
    public static ArrayList<EcalendarTableDataBean> getFestivalList() {
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        ArrayList<EcalendarTableDataBean> list = new ArrayList<>();
        for (int n = 0; n < 24; n++) {
            list.add(solarTerm(n, year));
        }
        list.add(getPeriodFestival(SANFU_ID, year, today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)));
        list.add(getPeriodFestival(SHUJIU_ID, year, today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)));
        return list;
    }

    /** The solar term of that id in the year of the date, or null for another id. */
    public static EcalendarTableDataBean getFestivalById(int id, int year, int month, int day) {
        int n = CONSTANT_ID_LIMIT - 1 - id;
        return n >= 0 && n < 24 ? solarTerm(n, year) : null;
    }

    /** The solar term or period of that name around the date, or null when none has the name. */
    public static EcalendarTableDataBean getFestivalByName(String name, int year, int month, int day) {
        for (int n = 0; n < 24; n++) {
            if (CnNongLiManager.jieqi[n].equals(name)) {
                return solarTerm(n, year);
            }
        }
        if ("三伏".equals(name)) {
            return getPeriodFestival(SANFU_ID, year, month, day);
        }
        if ("数九".equals(name)) {
            return getPeriodFestival(SHUJIU_ID, year, month, day);
        }
        return null;
    }

    /**
     * 三伏 starts on the third 庚 day from 夏至 of the date's year; 数九 starts on 冬至, the one of
     * the year before for a date in the first months of the year.
     */
    public static EcalendarTableDataBean getPeriodFestival(int id, int year, int month, int day) {
        CnNongLiManager manager = new CnNongLiManager();
        EcalendarNoticeLightBean bean = new EcalendarNoticeLightBean();
        bean.eventId = id;
        bean.isNormal = 1;
        Calendar start = Calendar.getInstance();
        start.clear();
        if (id == SANFU_ID) {
            bean.title = "三伏";
            start.set(year, 5, manager.getJieqi(year, XIAZHI));
            int gengDays = 0;
            while (true) {
                if (dayStem(start) == 6) {
                    gengDays++;
                    if (gengDays == 3) {
                        break;
                    }
                }
                start.add(Calendar.DATE, 1);
            }
        } else {
            bean.title = "数九";
            int startYear = month < 6 ? year - 1 : year;
            start.set(startYear, 11, manager.getJieqi(startYear, DONGZHI));
        }
        bean.startYear = start.get(Calendar.YEAR);
        bean.startMonth = start.get(Calendar.MONTH) + 1;
        bean.startDate = start.get(Calendar.DAY_OF_MONTH);
        return bean;
    }

    /** The heavenly stem of the day (0 甲 .. 9 癸): 1900-01-01 was a 甲 day. */
    static int dayStem(Calendar date) {
        Calendar base = Calendar.getInstance();
        base.clear();
        base.set(1900, 0, 1);
        long days = Math.round((date.getTimeInMillis() - base.getTimeInMillis()) / 86400000.0);
        return (int) (((days % 10) + 10) % 10);
    }
}
