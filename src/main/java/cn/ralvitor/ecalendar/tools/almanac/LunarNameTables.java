/*
 * Lookup tables of stem, branch, lunar month and lunar day names, indexed from zero.
 */
package cn.ralvitor.ecalendar.tools.almanac;

/**
 * 农历月、日及天干地支的名称表
 */
public class LunarNameTables {

	public static final String[] tianGan = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};

	public static final String[] diZhi = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};

	/**
	 * The lunar month m is at index m - 1, so month 11 gives "冬月".
	 */
	public static final String[] monthNames = {"正月", "二月", "三月", "四月", "五月", "六月", "七月",
			"八月", "九月", "十月", "冬月", "腊月"};

	/**
	 * The lunar day d is at index d - 1, so day 30 gives "三十".
	 */
	public static final String[] dayNames = {"初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八",
			"初九", "初十", "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
			"廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};

	/**
	 * Same array object as monthNames, not a copy, so changing an element changes both.
	 */
	public static final String[] lunarMonths = monthNames;

	public static final String[] lunarDays = dayNames;
}
