/*
 * Lists the days, from a start date onward, whose almanac yi or ji words include a given activity.
 * refresh runs the search in findDays on a new thread, then on the UI thread replaces rows, sets
 * the count line and attaches a fresh adapter. share reads rows, so it includes days only after a
 * refresh has completed.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.AlmanacDay;
import cn.ralvitor.ecalendar.manager.AlmanacDatabase;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * 择吉结果：从给定日期起 DAYS 天内，宜（isYi）或忌某事的日子，每天一行。
 */
public class YiJiPanel {

	/**
	 * Length of the search window in days, counted from the start date itself.
	 */
	static final int DAYS = 180;
	/**
	 * Indexed by Calendar.DAY_OF_WEEK - 1, since Sunday is 1.
	 */
	private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

	private final Activity activity;
	private final int year, month, date;
	private final String yiJi;
	private final boolean isYi;
	private final LinearLayout rootView;
	private final TextView countText;
	private final ListView listView;
	/**
	 * Written only on the UI thread inside refresh, and read by share.
	 */
	private final ArrayList<String> rows = new ArrayList<String>();

	public YiJiPanel(Activity activity, int year, int month, int date, String yiJi, boolean isYi) {
		this.activity = activity;
		this.year = year;
		this.month = month;
		this.date = date;
		// A null word becomes "", and surrounding spaces are removed before matching.
		this.yiJi = yiJi == null ? "" : yiJi.trim();
		this.isYi = isYi;
		rootView = new LinearLayout(activity);
		rootView.setOrientation(LinearLayout.VERTICAL);
		countText = new TextView(activity);
		int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
		countText.setPadding(padding, padding, padding, padding);
		rootView.addView(countText);
		listView = new ListView(activity);
		rootView.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	public View getView() {
		return rootView;
	}

	/** Searches the days again on a worker thread and shows them when done. */
	public void refresh() {
		// The database lookups run off the UI thread; the view updates are posted back, because
		// widgets are touched only from the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<String> found = findDays(activity, year, month, date, yiJi, isYi);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						rows.clear();
						rows.addAll(found);
						countText.setText("未来" + DAYS + "天内" + (isYi ? "宜" : "忌") + yiJi + "的日子共" + rows.size() + "天");
						listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
					}
				});
			}
		}).start();
	}

	/**
	 * The days from year-month-date on, for DAYS days, whose yi (or ji) list from the almanac
	 * database holds the word, as "2024年1月15日 周一 农历腊月初五" rows.
	 */
	static ArrayList<String> findDays(Context context, int year, int month, int date, String word, boolean isYi) {
		ArrayList<String> result = new ArrayList<String>();
		CnNongLiManager nongLiManager = new CnNongLiManager();
		AlmanacDatabase db = AlmanacDatabase.getInstance(context);
		Calendar calendar = Calendar.getInstance();
		// Calendar months count from 0; the time of day is left at now, which does not affect the
		// date fields read below.
		calendar.set(year, month - 1, date);
		for (int i = 0; i < DAYS; i++) {
			int y = calendar.get(Calendar.YEAR);
			int m = calendar.get(Calendar.MONTH) + 1;
			int d = calendar.get(Calendar.DATE);
			long[] nd = nongLiManager.calGongliToNongli(y, m, d);
			// Lunar fields 4 and 5 select the day's almanac record.
			AlmanacDay day = db.getAlmanacDay((int) nd[4], (int) nd[5], context);
			String words = isYi ? day.yi : day.ji;
			// Matches whole space-separated words, so "纳财" does not match a list holding only
			// "纳采".
			if (words != null && Arrays.asList(words.trim().split(" ")).contains(word)) {
				// nd[1] and nd[2] are 1-based lunar month and day, and nd[6] == 1 adds the leap
				// prefix, e.g. month 12 day 5 gives "农历腊月初五".
				result.add(y + "年" + m + "月" + d + "日 " + WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1] + " 农历"
						+ (nd[6] == 1 ? "闰" : "") + LunarNameTables.monthNames[(int) nd[1] - 1] + LunarNameTables.dayNames[(int) nd[2] - 1]);
			}
			// Calendar rolls over months and years, e.g. 2024-01-31 plus one day is 2024-02-01.
			calendar.add(Calendar.DATE, 1);
		}
		return result;
	}

	public void share() {
		StringBuilder text = new StringBuilder((isYi ? "宜" : "忌") + yiJi + "的日子：");
		// Shares at most the first five found days after the header line.
		for (int i = 0; i < rows.size() && i < 5; i++) {
			text.append("\n").append(rows.get(i));
		}
		ShareDialog dialog = new ShareDialog(activity);
		dialog.setShareContent("", text.toString(), "", "");
		dialog.show();
	}
}
