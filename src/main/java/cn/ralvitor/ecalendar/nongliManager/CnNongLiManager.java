package cn.ralvitor.ecalendar.nongliManager;

import java.util.ArrayList;

/**
 * Gregorian (gongli) and Chinese lunar (nongli) dates, their gan-zhi, zodiac and the 24 solar
 * terms, for Gregorian 1899-02-10 to 2101-12-31.
 *
 * LUNAR_INFO holds one entry per lunar year from 1899: bits 15..4 are months 1..12 (set = 30
 * days, clear = 29), bits 3..0 the leap month (0 = none) and bit 16 the leap month's length.
 * TERM_DAYS holds one row per Gregorian year from 1899: for the n-th term (0 = xiaohan in
 * January, two a month) the day of the month is TERM_BASE[n] plus the n-th digit. Both tables
 * were worked out for this app from the sun's and moon's positions (VSOP87), with days counted
 * in China Standard Time (UTC+8).
 */
public class CnNongLiManager {

    public static final String[] lunarMonth = {"正月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "冬月", "腊月"};
    public static final String[] lunarDate = {"初一", "初二", "初三", "初四", "初五", "初六",
            "初七", "初八", "初九", "初十", "十一", "十二", "十三", "十四", "十五", "十六", "十七",
            "十八", "十九", "二十", "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八",
            "廿九", "三十"};
    /** The 24 solar terms in Gregorian order, two a month: index (month - 1) * 2 and the next. */
    public static final String[] jieqi = {"小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明",
            "谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分",
            "寒露", "霜降", "立冬", "小雪", "大雪", "冬至"};
    /** Indexed by Calendar.DAY_OF_WEEK - 1. */
    public static final String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四",
            "星期五", "星期六"};
    public static final String[] tianGan = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    public static final String[] diZhi = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉",
            "戌", "亥"};
    public static final String[] animals = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡",
            "狗", "猪"};

    static final int FIRST_YEAR = 1899;
    /** Lunar new year of FIRST_YEAR: 1899-02-10. */
    private static final int FIRST_NEW_YEAR = dayNumber(1899, 2, 10);
    /** 1900-01-01 is the day jiaxu (cycle index 10). */
    private static final int DAY_1900 = dayNumber(1900, 1, 1);
    /** Day number of the date that calGongliToNongli last converted on each thread. */
    private static final ThreadLocal<Integer> lastDayNumber = new ThreadLocal<Integer>() {
        @Override
        protected Integer initialValue() {
            return 0;
        }
    };

    private static final int[] LUNAR_INFO = {
            0x0ab50, 0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0,
            0x055d2, 0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d295, 0x0b550, 0x056a0, 0x0ada2, 0x095b0,
            0x14977, 0x049b0, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2,
            0x04970, 0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7,
            0x0c950, 0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950,
            0x0b557, 0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950,
            0x06aa0, 0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57,
            0x056a0, 0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0,
            0x195a6, 0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60,
            0x09570, 0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5,
            0x092e0, 0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0,
            0x0cab5, 0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0,
            0x0a930, 0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65,
            0x0d530, 0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520,
            0x0dd45, 0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20,
            0x0ada0, 0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06aa0, 0x1a6c4,
            0x0aae0, 0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0,
            0x055d4, 0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0,
            0x052b0, 0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4,
            0x0d160, 0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150,
            0x0f252, 0x0d520, 0x0db27
    };

    private static final int[] TERM_BASE = {4, 19, 3, 18, 4, 19, 4, 19, 4, 20, 4, 20, 6, 22, 6, 22,
            6, 22, 7, 22, 6, 21, 6, 21};
    private static final String[] TERM_DAYS = {
            "111122112121112121111111", // 1899
            "211122112122112121222211", // 1900
            "221122122222212222222221", // 1901
            "222122222232222222222222", // 1902
            "222233223232223232222222", // 1903
            "322222112122112121222211", // 1904
            "221122122222212222222221", // 1905
            "222122222222222222222222", // 1906
            "222233223232223232222222", // 1907
            "322222112122112121222211", // 1908
            "221122122222212222222221", // 1909
            "222122222222222222222222", // 1910
            "222233223232223232222222", // 1911
            "322222112122112121222111", // 1912
            "211122122222212221222221", // 1913
            "221122122222222222222222", // 1914
            "222223222232222232222222", // 1915
            "222222112122112121122111", // 1916
            "211122122122212221222221", // 1917
            "221122122222222222222221", // 1918
            "222223222232222232222222", // 1919
            "222222112122112121122111", // 1920
            "211122112122212221222211", // 1921
            "221122122222222222222221", // 1922
            "222122222232222232222222", // 1923
            "222222112122112121122111", // 1924
            "211122112122212221222211", // 1925
            "221122122222212222222221", // 1926
            "222122222232222232222222", // 1927
            "222222112122112121111111", // 1928
            "211122112122112121222211", // 1929
            "221122122222212222222221", // 1930
            "222122222232222222222222", // 1931
            "222222112121112121111111", // 1932
            "211122112122112121222211", // 1933
            "221122122222212222222221", // 1934
            "222122222222222222222222", // 1935
            "222222112121112121111111", // 1936
            "211122112122112121222211", // 1937
            "221122122222212222222221", // 1938
            "222122222222222222222222", // 1939
            "222222112121112121111111", // 1940
            "211122112122112121222211", // 1941
            "221122122222212222222221", // 1942
            "222122222222222222222222", // 1943
            "222222111121112121111111", // 1944
            "211122112122112121122111", // 1945
            "211122122222212221222221", // 1946
            "221122122222222222222222", // 1947
            "222212111121111121111111", // 1948
            "111122112122112121122111", // 1949
            "211122112122212221222221", // 1950
            "221122122222222222222221", // 1951
            "222212111121111121111111", // 1952
            "111122112122112121122111", // 1953
            "211122112122212221222211", // 1954
            "221122122222212222222221", // 1955
            "222211111121111121111111", // 1956
            "111122112122112121122111", // 1957
            "211122112122112121222211", // 1958
            "221122122222212222222221", // 1959
            "222111111121111111111111", // 1960
            "111122112121112121111111", // 1961
            "211122112122112121222211", // 1962
            "221122122222212222222221", // 1963
            "222111111121111111111111", // 1964
            "111122112121112121111111", // 1965
            "211122112122112121222211", // 1966
            "221122122222212222222221", // 1967
            "222111111111111111111111", // 1968
            "111122112121112121111111", // 1969
            "211122112122112121222211", // 1970
            "221122122222212222222221", // 1971
            "222111111111111111111111", // 1972
            "111122111121112121111111", // 1973
            "211122112122112121222211", // 1974
            "221122122222212221222221", // 1975
            "222111011111111111111111", // 1976
            "111122111121111121111111", // 1977
            "211122112122112121122211", // 1978
            "211122122122212221222221", // 1979
            "222111011111111111111111", // 1980
            "111122111121111121111111", // 1981
            "211122112122112121122111", // 1982
            "211122112122212221222221", // 1983
            "221111011111101111111111", // 1984
            "111112111121111121111111", // 1985
            "111122112122112121122111", // 1986
            "211122112122112221222211", // 1987
            "221111011111101111111110", // 1988
            "111111111121111111111111", // 1989
            "111122112121112121122111", // 1990
            "211122112122112121222211", // 1991
            "221111011111101111111110", // 1992
            "111011111121111111111111", // 1993
            "111122112121112121111111", // 1994
            "211122112122112121222211", // 1995
            "221111011111101111111110", // 1996
            "111011111111111111111111", // 1997
            "111122112121112121111111", // 1998
            "211122112122112121222211", // 1999
            "221111011111101111111110", // 2000
            "111011111111111111111111", // 2001
            "111122112121112121111111", // 2002
            "211122112122112121222211", // 2003
            "221111011111101111111110", // 2004
            "111011111111111111111111", // 2005
            "111122111121111121111111", // 2006
            "211122112122112121222211", // 2007
            "221111011111101110111110", // 2008
            "111011011111111111111111", // 2009
            "111122111121111121111111", // 2010
            "211122112122112121122211", // 2011
            "221111011011101110111110", // 2012
            "111011011111101111111111", // 2013
            "111122111121111121111111", // 2014
            "211122112122112121122111", // 2015
            "211111001011101110111110", // 2016
            "110011011111101111111111", // 2017
            "111112111121111121111111", // 2018
            "111122112121112121122111", // 2019
            "211111001011001010111110", // 2020
            "110011011111101111111110", // 2021
            "111111111121111111111111", // 2022
            "111122112121112121122111", // 2023
            "211111001011001010111100", // 2024
            "110011011111101111111110", // 2025
            "111011111111111111111111", // 2026
            "111122112121112121111111", // 2027
            "211111001011001010111100", // 2028
            "110011011111101111111110", // 2029
            "111011111111111111111111", // 2030
            "111122112121112121111111", // 2031
            "211111001011001010111100", // 2032
            "110011011111101111111110", // 2033
            "111011111111111111111111", // 2034
            "111122111121111121111111", // 2035
            "211111001011001010111100", // 2036
            "110011011111101111111110", // 2037
            "111011111111111111111111", // 2038
            "111122111121111121111111", // 2039
            "211111001011001010111100", // 2040
            "110011011011101110111110", // 2041
            "111011011111111111111111", // 2042
            "111122111121111121111111", // 2043
            "211111001011001010011100", // 2044
            "110011001011101110111110", // 2045
            "111011011111101111111111", // 2046
            "111122111121111121111111", // 2047
            "211111001010001010011000", // 2048
            "100011001011001010111110", // 2049
            "110011011111101111111111", // 2050
            "111111111121111111111111", // 2051
            "111111001010001010011000", // 2052
            "100011001011001010111110", // 2053
            "110011011111101111111111", // 2054
            "111111111111111111111111", // 2055
            "111111001010001010011000", // 2056
            "100011001011001010111100", // 2057
            "110011011111101111111110", // 2058
            "111111111111111111111111", // 2059
            "111111001010001010000000", // 2060
            "100011001011001010111100", // 2061
            "110011011111101111111110", // 2062
            "111011111111111111111111", // 2063
            "111111001010001010000000", // 2064
            "100011001011001010111100", // 2065
            "110011011111101111111110", // 2066
            "111011111111111111111111", // 2067
            "111111000010000010000000", // 2068
            "100011001011001010111100", // 2069
            "110011011011101110111110", // 2070
            "111011111111111111111111", // 2071
            "111111000010000010000000", // 2072
            "100011001011001010011100", // 2073
            "110011011011101110111110", // 2074
            "111011011111101111111111", // 2075
            "111111000010000010000000", // 2076
            "100011001011001010011100", // 2077
            "110011001011001110111110", // 2078
            "111011011111101111111111", // 2079
            "111111000010000010000000", // 2080
            "100011001010001010011000", // 2081
            "110011001011001010111110", // 2082
            "110011011111101111111111", // 2083
            "111100000010000000000000", // 2084
            "000011001010001010011000", // 2085
            "100011001011001010111110", // 2086
            "110011011111101111111111", // 2087
            "111100000000000000000000", // 2088
            "000011001010001010011000", // 2089
            "100011001011001010111100", // 2090
            "110011011111101111111110", // 2091
            "111100000000000000000000", // 2092
            "000011001010001010000000", // 2093
            "100011001011001010111100", // 2094
            "110011011111101111111110", // 2095
            "111000000000000000000000", // 2096
            "000011001010000010000000", // 2097
            "100011001011001010111100", // 2098
            "110011011111101111111110", // 2099
            "111011111111111111111111", // 2100
            "111122111121111121111111" // 2101
    };

    /** Days since 1970-01-01 of a Gregorian date (month 1..12); day may run past the month. */
    static int dayNumber(int y, int m, int d) {
        y -= m <= 2 ? 1 : 0;
        int era = (y >= 0 ? y : y - 399) / 400;
        int yoe = y - era * 400;
        int doy = (153 * (m + (m > 2 ? -3 : 9)) + 2) / 5 + d - 1;
        int doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
        return era * 146097 + doe - 719468;
    }

    /**
     * Day number of the day with cycle index dayCyclical (0 = jiazi) that lies within 30 days of
     * the date calGongliToNongli last converted on this thread.
     */
    public static int dayNumberOfCyclical(int dayCyclical) {
        int dn = lastDayNumber.get();
        return dn + ((dayCyclical - (dn - DAY_1900 + 10)) % 60 + 90) % 60 - 30;
    }

    /** {year, month, day} of a day number from {@link #dayNumber}. */
    static int[] fromDayNumber(int z) {
        z += 719468;
        int era = (z >= 0 ? z : z - 146096) / 146097;
        int doe = z - era * 146097;
        int yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365;
        int doy = doe - (365 * yoe + yoe / 4 - yoe / 100);
        int mp = (5 * doy + 2) / 153;
        int d = doy - (153 * mp + 2) / 5 + 1;
        int m = mp + (mp < 10 ? 3 : -9);
        return new int[]{yoe + era * 400 + (m <= 2 ? 1 : 0), m, d};
    }

    /** Leap month of a lunar year, 0 when it has none. */
    public int leapMonth(int y) {
        return LUNAR_INFO[y - FIRST_YEAR] & 0xf;
    }

    /** Days of the leap month of a lunar year, 0 when it has none. */
    public int leapDays(int y) {
        if (leapMonth(y) == 0) {
            return 0;
        }
        return (LUNAR_INFO[y - FIRST_YEAR] & 0x10000) != 0 ? 30 : 29;
    }

    /** Days of the (non-leap) lunar month m of lunar year y. */
    public int monthDays(int y, int m) {
        return (LUNAR_INFO[y - FIRST_YEAR] & (0x10000 >> m)) != 0 ? 30 : 29;
    }

    /** Days of a lunar year. */
    public int lYearDays(int y) {
        int sum = leapDays(y);
        for (int m = 1; m <= 12; m++) {
            sum += monthDays(y, m);
        }
        return sum;
    }

    /** Days of a Gregorian month. */
    public int getGongliOneMonthDays(int year, int month) {
        return dayNumber(year, month + 1, 1) - dayNumber(year, month, 1);
    }

    /** Day of the month of solar term n (0..23, see {@link #jieqi}) in Gregorian year y. */
    public int getJieqi(int y, int n) {
        return TERM_BASE[n] + TERM_DAYS[y - FIRST_YEAR].charAt(n) - '0';
    }

    /** Gan-zhi name of a sexagenary cycle index (0 = jiazi). */
    public String cyclicalm(int num) {
        return tianGan[num % 10] + diZhi[num % 12];
    }

    /** Zodiac animal of a lunar year. */
    public String AnimalsYear(int y) {
        return animals[((y - 4) % 12 + 12) % 12];
    }

    /**
     * Lunar date of a Gregorian date: {lunar year, lunar month, lunar day, cycle index of the
     * year (from lichun), of the month, of the day, 1 if the month is a leap month else 0}.
     */
    public long[] calGongliToNongli(int year, int month, int day) {
        int dn = dayNumber(year, month, day);
        lastDayNumber.set(dn);
        int offset = dn - FIRST_NEW_YEAR;
        int ly = FIRST_YEAR;
        int days;
        while (offset >= (days = lYearDays(ly))) {
            offset -= days;
            ly++;
        }
        int leap = leapMonth(ly);
        int lm = 1;
        boolean isLeap = false;
        while (true) {
            days = isLeap ? leapDays(ly) : monthDays(ly, lm);
            if (offset < days) {
                break;
            }
            offset -= days;
            if (!isLeap && lm == leap) {
                isLeap = true;
            } else {
                isLeap = false;
                lm++;
            }
        }
        // The month's gan-zhi changes on the first solar term of the Gregorian month, the year's
        // with it at lichun (the February one): before lichun it is still the previous year's.
        int cm = (year - 1900) * 12 + month + 12;
        if (day < getJieqi(year, (month - 1) * 2)) {
            cm--;
        }
        int cy = month < 2 || month == 2 && day < getJieqi(year, 2) ? year - 1 : year;
        return new long[]{ly, lm, offset + 1, ((cy - 4) % 60 + 60) % 60, (cm % 60 + 60) % 60,
                ((dn - DAY_1900 + 10) % 60 + 60) % 60, isLeap ? 1 : 0};
    }

    /** Days from the lunar new year of year y to the first day of the given month. */
    private int daysBeforeMonth(int y, int m, boolean isLeap) {
        int leap = leapMonth(y);
        int sum = 0;
        for (int i = 1; i < m; i++) {
            sum += monthDays(y, i);
        }
        if (leap > 0 && (leap < m || (isLeap && leap == m))) {
            sum += isLeap && leap == m ? monthDays(y, m) : leapDays(y);
        }
        return sum;
    }

    /** Day number of a lunar date; isLeap counts only when the year's leap month is m. */
    private int lunarDayNumber(int y, int m, int d, boolean isLeap) {
        int dn = FIRST_NEW_YEAR;
        for (int i = FIRST_YEAR; i < y; i++) {
            dn += lYearDays(i);
        }
        return dn + daysBeforeMonth(y, m, isLeap && leapMonth(y) == m) + d - 1;
    }

    /** Gregorian date {year, month, day} of a lunar date. */
    public long[] nongliToGongli(int year, int month, int day, boolean isLeap) {
        int[] g = fromDayNumber(lunarDayNumber(year, month, day, isLeap));
        return new long[]{g[0], g[1], g[2]};
    }

    /** Days from the first lunar date to the second (negative when the second is earlier). */
    public int calNongliJiangeDays(int y1, int m1, int d1, boolean leap1, int y2, int m2, int d2, boolean leap2) {
        return lunarDayNumber(y2, m2, d2, leap2) - lunarDayNumber(y1, m1, d1, leap1);
    }

    /** One {@link #calGongliToNongli} entry for each day of a Gregorian month, from day 1. */
    public ArrayList<long[]> calNongliByMonth(int year, int month) {
        int n = getGongliOneMonthDays(year, month);
        ArrayList<long[]> list = new ArrayList<long[]>(n);
        for (int d = 1; d <= n; d++) {
            list.add(calGongliToNongli(year, month, d));
        }
        return list;
    }

    /**
     * The twelve two-hour periods of a Gregorian day, from zi: {cycle index of the period, 1 if
     * it is a yellow-road (good) period else 0}.
     */
    public ArrayList<int[]> calDayTimeCyclical(int year, int month, int day) {
        int dayIndex = (int) calGongliToNongli(year, month, day)[5];
        // The zi period's stem follows the day's stem: jia and ji days start at jiazi, yi and
        // geng at bingzi, and so on.
        int first = (dayIndex % 5) * 12;
        // The qinglong period of the day; it and the five other good gods follow in a fixed order.
        int qingLong = (8 + 2 * (dayIndex % 12 % 6)) % 12;
        ArrayList<int[]> list = new ArrayList<int[]>(12);
        for (int i = 0; i < 12; i++) {
            int god = (i - qingLong + 12) % 12;
            boolean good = god == 0 || god == 1 || god == 4 || god == 5 || god == 7 || god == 10;
            list.add(new int[]{first + i, good ? 1 : 0});
        }
        return list;
    }

    /** Clash and sha direction of a cycle index, e.g. "冲马煞南" for a zi period. */
    public String calChongSha(int num) {
        int zhi = num % 12;
        String[] sha = {"南", "东", "北", "西"};
        return "冲" + animals[(zhi + 6) % 12] + "煞" + sha[zhi % 4];
    }
}
