package cn.ralvitor.ecalendar.common;

import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;

/** The festival ids that a tapped calendar text opens. */
public class FestivalIdUtils {

    /** The id of the solar term on that date, or 0 when the date has none. */
    public static int getSolarTermId(int year, int month, int day) {
        CnNongLiManager manager = new CnNongLiManager();
        for (int n = (month - 1) * 2; n < (month - 1) * 2 + 2; n++) {
            if (manager.getJieqi(year, n) == day) {
                return FestivalDataHelper.solarTermId(n);
            }
        }
        return 0;
    }

    /** The period of the month: 三伏 in summer (June to September), else 数九. */
    public static int getMonthTag(int month) {
        return month >= 6 && month <= 9 ? FestivalDataHelper.SANFU_ID : FestivalDataHelper.SHUJIU_ID;
    }
}
