package cn.ralvitor.ecalendar.nongliManager;

/**
 * Solar terms, the nine nines of winter (shujiu, nine days each from dongzhi) and the three fu
 * of summer (chufu on the third geng day from xiazhi, zhongfu on the fourth, mofu on the first
 * geng day from liqiu, ten days long) of one Gregorian month.
 */
public class CnJieQiManager {

    private static final String[] NINES = {"一九", "二九", "三九", "四九", "五九", "六九", "七九", "八九", "九九"};
    private static final String[] NUMBERS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十"};

    private final CnNongLiManager manager = new CnNongLiManager();
    private final int year;
    private final int month;

    public CnJieQiManager(int year, int month) {
        this.year = year;
        this.month = month;
    }

    /** Whether any day of the month lies in the shujiu (December to March) or the fu (July, August). */
    public static boolean isHaveShuJiuOrShufu(int year, int month) {
        return month == 12 || month <= 3 || month == 7 || month == 8;
    }

    /** Name of the solar term on that day of the month, "" when none. */
    public String getJieQi(int day) {
        for (int n = (month - 1) * 2; n <= (month - 1) * 2 + 1; n++) {
            if (manager.getJieqi(year, n) == day) {
                return CnNongLiManager.jieqi[n];
            }
        }
        return "";
    }

    /**
     * {name of the nine or fu, name and day in it such as "三九第2天"} for that day of the month,
     * {"", ""} when it is in none.
     */
    public String[] getShuJiuOrShufu(int day) {
        int dn = CnNongLiManager.dayNumber(year, month, day);
        // Shujiu: from dongzhi (term 23) of December, this year's or last year's.
        int dongZhiYear = month == 12 ? year : year - 1;
        int dongZhi = CnNongLiManager.dayNumber(dongZhiYear, 12, manager.getJieqi(dongZhiYear, 23));
        if (month == 12 && dn < dongZhi) {
            // before this year's dongzhi: no nine
        } else if (dn - dongZhi >= 0 && dn - dongZhi < 81) {
            return text(NINES[(dn - dongZhi) / 9], (dn - dongZhi) % 9);
        }
        // Fu: geng days (stem 6) counted from xiazhi (term 11) and liqiu (term 14), each
        // counting itself.
        int xiaZhi = CnNongLiManager.dayNumber(year, 6, manager.getJieqi(year, 11));
        int liQiu = CnNongLiManager.dayNumber(year, 8, manager.getJieqi(year, 14));
        int chuFu = nextGeng(xiaZhi) + 20;
        int zhongFu = chuFu + 10;
        int moFu = nextGeng(liQiu);
        if (dn >= chuFu && dn < zhongFu) {
            return text("初伏", dn - chuFu);
        } else if (dn >= zhongFu && dn < moFu) {
            return text("中伏", dn - zhongFu);
        } else if (dn >= moFu && dn < moFu + 10) {
            return text("末伏", dn - moFu);
        }
        return new String[]{"", ""};
    }

    /** The first geng day on or after a day number. */
    private static int nextGeng(int dn) {
        // cycle index of the day is (dn - day 1900-01-01 + 10) % 60; its stem is that % 10
        int stem = ((dn - CnNongLiManager.dayNumber(1900, 1, 1) + 10) % 10 + 10) % 10;
        return dn + (6 - stem + 10) % 10;
    }

    private static String[] text(String name, int index) {
        return new String[]{name, name + "第" + NUMBERS[index] + "天"};
    }
}
