/*
 * Static helpers for the almanac screens. They include a converter from digit strings to Chinese
 * numerals, used to build the Huangdi-era year label, and a date check against the lunar new year
 * and a February solar term. They also map luck titles to icons and indexes. The lunar
 * calculations create a new CnNongLiManager on each call.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;

public class AlmanacUtils {

	public static int[] zodiacIcons = { R.drawable.home_img_aries, R.drawable.home_img_taurus,
			R.drawable.home_img_gemini, R.drawable.home_img_cancer, R.drawable.home_img_leo,
			R.drawable.home_img_virgo, R.drawable.home_img_libra, R.drawable.home_img_scorpio,
			R.drawable.home_img_sagittarius, R.drawable.home_img_capricorn, R.drawable.home_img_aquarius,
			R.drawable.home_img_pisces };

	/**
	 * Expects only ASCII digits, at most 12 of them, since each digit's unit comes from
	 * CN_UNIT[length - 2 - i]. Zero digits get no unit, so "4702" becomes "四千七百零二".
	 */
	public static String toChineseNumber(String src) {
		if (TextUtils.isEmpty(src)) {
			return "";
		}
		String[] CN_NUMBER = new String[] { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" };
		String[] CN_UNIT = new String[] { "十", "百", "千", "万", "十", "百", "千", "亿", "十", "百", "千" };
		String result = "";
		int length = src.length();
		for (int i = 0; i < length; i++) {
			int num = src.charAt(i) - '0';
			if (i != length - 1 && num != 0) {
				result += CN_NUMBER[num] + CN_UNIT[length - 2 - i];
			} else {
				result += CN_NUMBER[num];
			}
		}
		// Zeros at the end are not read out: "4720" gives "四千七百二十".
		while (result.length() > 1 && result.endsWith(CN_NUMBER[0])) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	public static String getHuangdiYear(int year, int month, int day) {
		String res = "黄帝纪元";
		int lunarYear = getLunarYear(year, month, day);
		res += toChineseNumber(lunarYear + "") + "年";
		return res;
	}

	/**
	 * Adds 2697 to the lunar year from calGongliToNongli. A lunar year of 2024 gives 4721, which
	 * getHuangdiYear shows as "黄帝纪元四千七百二十一年".
	 */
	public static int getLunarYear(int year, int month, int day) {
		CnNongLiManager manager = new CnNongLiManager();
		long[] nongli = manager.calGongliToNongli(year, month, day);
		return (int) nongli[0] + 2697;
	}

	/**
	 * Dates are packed as yyyyMMdd integers so that plain comparison orders them: s1 is the
	 * February day from getJieqi, and s2 is the Gregorian date of the lunar new year. Returns true
	 * when the date is before the earlier one or on or after the later one. With 20240204 and
	 * 20240210, the 7th gives false and the 15th gives true. Equal dates leave an empty range, so
	 * every date gives true.
	 */
	public static boolean isBetweenSolarTerms(int year, int month, int day) {
		if (year == 0) {
			return false;
		}
		CnNongLiManager manager = new CnNongLiManager();
		int jieqi = manager.getJieqi(year, 2);
		int s1 = year * 10000 + 200 + jieqi;

		long[] nongli = manager.nongliToGongli(year, 1, 1, false);
		int s2 = (int) nongli[0] * 10000 + (int) nongli[1] * 100 + (int) nongli[2];

		int current = year * 10000 + month * 100 + day;
		int max = s1;
		int min = s2;
		if (s2 > s1) {
			max = s2;
			min = s1;
		} else if (s2 >= s1) {
			min = max;
		}

		if (current >= max || current < min) {
			return true;
		}
		return false;
	}

	public static int getLuckIcon(String title) {
		if (StringUtils.isEqual("love", title)) {
			return R.drawable.icon_luck_heart_line;
		} else if (StringUtils.isEqual("career", title)) {
			return R.drawable.icon_luck_star_line;
		} else if (StringUtils.isEqual("fortune", title)) {
			return R.drawable.icon_luck_money_line;
		}
		return -1;
	}

	/**
	 * The day's best fortune as an index: "love" 0, "career" 1, "fortune" 2 (the titles getLuckIcon
	 * knows); -1 for anything else.
	 */
	public static int parseBest(String best) {
		String[] titles = {"love", "career", "fortune"};
		for (int i = 0; i < titles.length; i++) {
			if (StringUtils.isEqual(titles[i], best)) {
				return i;
			}
		}
		return -1;
	}
}
