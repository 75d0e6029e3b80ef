/*
 * Converts integers to Chinese numeral text for calendar display: years digit by digit, months by
 * table lookup, and days built around 十. Every method catches an out-of-range index, logs it and
 * falls back to the plain decimal string.
 */
package cn.ralvitor.ecalendar.common.helper;

import cn.ralvitor.log.Logger;

public class ChineseNumberHelper {

    private static final String[] digits = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    private static final String[] monthNames = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二"};

    private static final String[] dayNames={
            "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"
    };

    /**
     * 转换年份
     */
    public static String toChineseYear(int number) {
        try {
            // Splits the value into thousands, hundreds, tens and units digits, each read from
            // digits, so 2024 gives 二零二四; values of 10000 or more, or negative ones, index outside
            // digits and return String.valueOf instead.
            int d1=number / 1000;
            int d2=(number - d1 * 1000) / 100;
            int d3=(number - d1 * 1000 - d2 * 100) / 10;
            int d4=number - d1 * 1000 - d2 * 100 - d3 * 10;
            return digits[d1] + digits[d2] + digits[d3] + digits[d4];
        } catch (Exception e) {
            Logger.error(e.getMessage());
            return String.valueOf(number);
        }

    }

    /**
     * 转换月份
     */
    public static String toChineseMonth(int number) {
        try {
            // The index is one-based, so 1 to 12 map to 一 through 十二, while 0 or 13 fall back to
            // the digits.
            return monthNames[number - 1];
        } catch (Exception e) {
            Logger.error(e.getMessage());
            return String.valueOf(number);
        }
    }

    /**
     * 转换天
     */
    public static String toChineseDay(int number) {
        try {
            // Up to 10 maps directly; 11 to 19 put 十 before the unit (15 gives 十五); 20 and above
            // put the tens digit before 十 and add the unit only when nonzero (20 gives 二十, 31
            // gives 三十一).
            if (number <= 10) {
                return dayNames[number - 1];
            } else if (number < 20) {
                int d = dayNames.length;
                return dayNames[d - 1] + dayNames[number - 10 - 1];
            } else {
                int d = number / 10;
                int b = number - d * 10;
                return dayNames[d - 1] + dayNames[dayNames.length - 1] +  (b == 0 ? "" : dayNames[b - 1]);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
            return String.valueOf(number);
        }
    }

}
