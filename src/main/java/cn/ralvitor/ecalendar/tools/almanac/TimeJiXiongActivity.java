/*
 * Shows one list row for each two-hour period of a Gregorian date, taken from the extras and
 * defaulting to today. buildPeriods combines the day's hour cycles and lunar date from
 * CnNongLiManager, clash and deity text from AlmanacCalculator, and per-hour yi/ji from
 * AlmanacDatabase into AlmanacBean rows. When the date is today, currentPeriod picks the row to
 * highlight and to scroll to.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.ralvitor.ecalendar.bean.AlmanacBean;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.manager.AlmanacDatabase;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 时辰吉凶：一天十二个时辰的干支、吉凶、时冲、诸神方位和宜忌。extras year, month, date 给出公历
 * 日期；当天时，当前时辰被高亮。
 */
public class TimeJiXiongActivity extends EFragmentActivity {

	/**
	 * Clock ranges in period order starting with 子 at 23:00, matching the indexes currentPeriod
	 * returns.
	 */
	private static final String[] HOURS = {"23:00-00:59", "01:00-02:59", "03:00-04:59", "05:00-06:59",
			"07:00-08:59", "09:00-10:59", "11:00-12:59", "13:00-14:59", "15:00-16:59", "17:00-18:59",
			"19:00-20:59", "21:00-22:59"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Calendar today = Calendar.getInstance();
		int year = getIntent().getIntExtra("year", today.get(Calendar.YEAR));
		int month = getIntent().getIntExtra("month", today.get(Calendar.MONTH) + 1);
		int date = getIntent().getIntExtra("date", today.get(Calendar.DATE));
		// A date counts as today only when all three parts match the device clock; otherwise the
		// adapter gets -1 and nothing is highlighted.
		boolean isToday = year == today.get(Calendar.YEAR) && month == today.get(Calendar.MONTH) + 1
				&& date == today.get(Calendar.DATE);

		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		LinearLayout root = backPage("时辰吉凶 " + year + "年" + month + "月" + date + "日", 0xFFFFFFFF, padding);
		ListView listView = new ListView(this);
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		// The adapter receives the index to highlight, or -1 for another day.
		AlmanacTimeAdapter adapter = new AlmanacTimeAdapter(this, isToday ? currentPeriod(today) : -1);
		adapter.setItems(buildPeriods(year, month, date));
		listView.setAdapter(adapter);
		if (isToday) {
			listView.setSelection(currentPeriod(today));
		}
	}

	/** 子时从 23 点开始，之后每两小时一个时辰 */
	static int currentPeriod(Calendar calendar) {
		// Shifts by one hour so the 23:00 hour joins period 0, e.g. 23 gives 24/2 % 12 = 0, 0
		// gives 0, 1 gives 1 and 13 gives 7.
		return ((calendar.get(Calendar.HOUR_OF_DAY) + 1) / 2) % 12;
	}

	private ArrayList<AlmanacBean> buildPeriods(int year, int month, int date) {
		CnNongLiManager nongLiManager = new CnNongLiManager();
		// Raw list of int arrays; element 0 is passed to the cycle and calculator lookups and
		// element 1 is kept as the luck type.
		ArrayList times = nongLiManager.calDayTimeCyclical(year, month, date);
		long[] nd = nongLiManager.calGongliToNongli(year, month, date);
		String[] names = getResources().getStringArray(R.array.str_old_shiji_array);
		AlmanacCalculator calculator = AlmanacCalculator.getInstance();
		AlmanacDatabase db = AlmanacDatabase.getInstance(this);
		ArrayList<AlmanacBean> list = new ArrayList<AlmanacBean>();
		// At most 12 rows, and fewer if the manager returns fewer periods.
		for (int i = 0; i < 12 && i < times.size(); i++) {
			int[] ja = (int[]) times.get(i);
			AlmanacBean bean = new AlmanacBean();
			bean.lunarDate = nongLiManager.cyclicalm(ja[0]) + "时";
			bean.luckType = ja[1];
			bean.time = names[i] + " " + HOURS[i];
			bean.chong = calculator.getChongSha(ja[0]);
			// The description is "&"-separated; fields 1 to 4 are joined with spaces and field 0
			// is not used.
			String[] parts = calculator.getHourDescription(ja[0]).split("&");
			bean.zhuShen = parts[1] + " " + parts[2] + " " + parts[3] + " " + parts[4];
			// Looks up yi/ji for period i using lunar field 5; an empty string is shown as the
			// zanwu resource text.
			String[] yiJi = db.getHourFortune((int) nd[5], i);
			bean.yi = yiJi[0].length() > 0 ? yiJi[0] : getString(R.string.zanwu);
			bean.ji = yiJi[1].length() > 0 ? yiJi[1] : getString(R.string.zanwu);
			list.add(bean);
		}
		return list;
	}
}
