package cn.ralvitor.ecalendar.common.util;

import java.math.BigDecimal;
import java.util.Locale;

public class NumberFormatUtils {

    /** A count in ten-thousands with one decimal: 12345 gives "1.2". */
    public static String formatWan(long count) {
        return String.format(Locale.US, "%.1f", count / 10000.0);
    }

    /** A count as it is up to 9999, else in ten-thousands: 12345 gives "1.2万". */
    public static String formatCount(long count) {
        return count > 9999 ? formatWan(count) + "万" : String.valueOf(count);
    }

    /** A price without trailing zeros: 12.50 gives "12.5", 12.0 gives "12". */
    public static String formatDouble(double value) {
        BigDecimal decimal = new BigDecimal(String.valueOf(value)).stripTrailingZeros();
        return decimal.scale() < 0 ? decimal.setScale(0).toPlainString() : decimal.toPlainString();
    }
}
