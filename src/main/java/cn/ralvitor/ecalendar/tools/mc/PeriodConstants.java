package cn.ralvitor.ecalendar.tools.mc;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

/**
 * 经期设置的范围与周期表。设置存为 JSON：{"cycle": 周期长度 - MIN_CYCLE, "period": 经期长度 -
 * MIN_PERIOD, "lastDate": 最近一次经期第一天的毫秒数}。
 * 周期中的一天（从经期第一天起的序号 0..cycle-1）有四种状态：0 安全期，1 排卵期，2 月经期，3 排卵日。
 * 排卵日在下次经期前 14 天，排卵期为排卵日前 5 天到后 4 天；经期优先。
 */
public class PeriodConstants {

	public static final int MIN_CYCLE = 20;
	public static final int MAX_CYCLE = 45;
	public static final int DEFAULT_CYCLE = 28;
	public static final int MIN_PERIOD = 2;
	public static final int MAX_PERIOD = 10;
	public static final int DEFAULT_PERIOD = 5;

	public static final int STATE_SAFE = 0;
	public static final int STATE_FERTILE = 1;
	public static final int STATE_PERIOD = 2;
	public static final int STATE_OVULATION = 3;

	/**
	 * One row per day of the cycle: {state, rank}. The rank counts the days of the period and of
	 * the fertile window from 1.
	 */
	public static int[][] buildGrid(int cycleLength, int periodLength) {
		int[][] grid = new int[cycleLength][2];
		int ovulation = cycleLength - 14;
		int fertileStart = ovulation - 5;
		for (int i = 0; i < cycleLength; i++) {
			if (i < periodLength) {
				grid[i][0] = STATE_PERIOD;
				grid[i][1] = i + 1;
			} else if (i == ovulation) {
				grid[i][0] = STATE_OVULATION;
				grid[i][1] = i - fertileStart + 1;
			} else if (i >= fertileStart && i <= ovulation + 4) {
				grid[i][0] = STATE_FERTILE;
				grid[i][1] = i - fertileStart + 1;
			} else {
				grid[i][0] = STATE_SAFE;
			}
		}
		return grid;
	}

	public static String toSettings(int cycleLength, int periodLength, long lastDate) {
		JSONObject js = new JSONObject();
		try {
			js.put("cycle", cycleLength - MIN_CYCLE);
			js.put("period", periodLength - MIN_PERIOD);
			js.put("lastDate", lastDate);
		} catch (JSONException e) {
			return "";
		}
		return js.toString();
	}

	/**
	 * The state of a day under the stored settings, or -1 when there are no settings. The phase
	 * is the whole days from the last period start, wrapped into the cycle.
	 */
	public static int stateOf(String settings, int year, int month, int day) {
		try {
			JSONObject js = new JSONObject(settings);
			int cycle = js.optInt("cycle") + MIN_CYCLE;
			int period = js.optInt("period") + MIN_PERIOD;
			return buildGrid(cycle, period)[phaseOf(js.optLong("lastDate"), cycle, year, month, day)][0];
		} catch (JSONException e) {
			return -1;
		}
	}

	/** Days from the next period start after the given day (0 when that day starts a period). */
	public static int daysToNextPeriod(String settings, int year, int month, int day) {
		try {
			JSONObject js = new JSONObject(settings);
			int cycle = js.optInt("cycle") + MIN_CYCLE;
			int phase = phaseOf(js.optLong("lastDate"), cycle, year, month, day);
			return phase == 0 ? 0 : cycle - phase;
		} catch (JSONException e) {
			return -1;
		}
	}

	static int phaseOf(long lastDate, int cycle, int year, int month, int day) {
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(lastDate);
		long startDay = dayNumber(start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1, start.get(Calendar.DATE));
		long days = dayNumber(year, month, day) - startDay;
		return (int) (((days % cycle) + cycle) % cycle);
	}

	/** Whole days since 1970-01-01 of a date, independent of time zone and daylight saving. */
	static long dayNumber(int year, int month, int day) {
		Calendar c = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(year, month - 1, day);
		return c.getTimeInMillis() / 86400000L;
	}
}
