/*
 * Reads a Gregorian date from the intent, with each part defaulting to today, and converts it to
 * lunar and sexagenary indices. From these it builds an ordered list of sections, rendered top to
 * bottom inside a scroll view. Section 0 shows the date and era, section 1 shows the yi and ji
 * words with explanations from AlmanacDatabase, and each later section pairs a SECTIONS row with
 * one value computed by AlmanacCalculator or read from the database. After layout, the view
 * scrolls to the requested section.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.ralvitor.ecalendar.bean.AlmanacDay;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.manager.AlmanacDatabase;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 黄历白话：把一天的黄历逐项用现代文讲出来。extras year, month, date 给出公历日期，jumpToItem
 * 选中要滚动到的一节：0 纪年，1 宜忌，2 冲煞，3 值神，4 五行，5 吉神，6 凶神，7 胎神，8 彭祖，
 * 9 建除，10 星宿（与 AlmanacView 的条目顺序一致）。
 */
public class AlmanacModernChineseActivity extends EFragmentActivity {

	/**
	 * Row i becomes list position i + 2 and takes values[i] in buildSections, so its order must
	 * stay in step with both.
	 */
	private static final String[][] SECTIONS = {
			{"冲煞", "当日地支所冲的生肖与煞神所在的方位，宜回避。"},
			{"值神", "黄道吉神值日诸事顺遂，黑道凶神值日宜谨慎。"},
			{"五行", "当日干支的纳音五行。"},
			{"吉神宜趋", "当日值守的吉神，做事宜趋近。"},
			{"凶神宜忌", "当日值守的凶神，做事宜回避。"},
			{"胎神占方", "胎神所在之处，孕妇宜避免搬动、修补。"},
			{"彭祖百忌", "依日干日支而忌的事情。"},
			{"建除十二神", "建除十二神轮流值日，各有宜忌。"},
			{"星宿", "二十八星宿轮流值日。"}};

	private LinearLayout sectionLayout;
	private ScrollView scrollView;
	private final ArrayList<View> sectionViews = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Calendar today = Calendar.getInstance();
		int year = getIntent().getIntExtra("year", today.get(Calendar.YEAR));
		// The month extra is 1-based, while Calendar.MONTH is 0-based, hence the + 1.
		int month = getIntent().getIntExtra("month", today.get(Calendar.MONTH) + 1);
		int date = getIntent().getIntExtra("date", today.get(Calendar.DATE));
		final int jumpToItem = getIntent().getIntExtra("jumpToItem", 0);

		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		LinearLayout root = backPage("黄历白话", 0xFFFFFFFF, padding);
		scrollView = new ScrollView(this);
		sectionLayout = new LinearLayout(this);
		sectionLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(sectionLayout);
		// Height 0 with weight 1 lets the scroll view fill whatever height root has left.
		root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		for (AlmanacItemData data : buildSections(year, month, date)) {
			AlmanacItemView itemView = new AlmanacItemView(this);
			itemView.bind(data);
			sectionViews.add(itemView.getRootView());
			sectionLayout.addView(itemView.getRootView());
		}
		// This is posted so it runs after layout, when getTop gives real offsets. Section 0 is
		// already at the top, and out-of-range values are ignored.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				if (jumpToItem > 0 && jumpToItem < sectionViews.size()) {
					scrollView.scrollTo(0, sectionViews.get(jumpToItem).getTop());
				}
			}
		});
	}

	private ArrayList<AlmanacItemData> buildSections(int year, int month, int date) {
		CnNongLiManager nongLiManager = new CnNongLiManager();
		// As read below, nd[1] and nd[2] are the 1-based lunar month and day, nd[3] to nd[5] are
		// the year, month and day sexagenary indices, and nd[6] equal to 1 marks a leap month.
		long[] nd = nongLiManager.calGongliToNongli(year, month, date);
		int monthGz = (int) nd[4], dayGz = (int) nd[5];
		AlmanacCalculator calculator = AlmanacCalculator.getInstance();
		AlmanacDatabase db = AlmanacDatabase.getInstance(this);
		// day must not be null, because its yi and ji fields are read below.
		AlmanacDay day = db.getAlmanacDay(monthGz, dayGz, this);
		// Needs at least two entries: [0] fills 吉神宜趋 and [1] fills 凶神宜忌.
		String[] shenSha = db.getJiXiongPair(monthGz, dayGz);

		ArrayList<AlmanacItemData> list = new ArrayList<AlmanacItemData>();
		AlmanacItemData era = new AlmanacItemData();
		era.title = year + "年" + month + "月" + date + "日";
		era.description = AlmanacUtils.getHuangdiYear(year, month, date);
		list.add(era);
		AlmanacItemEntry eraEntry = new AlmanacItemEntry();
		addPair(eraEntry, "农历", (nd[6] == 1 ? "闰" : "") + LunarNameTables.monthNames[(int) nd[1] - 1] + LunarNameTables.dayNames[(int) nd[2] - 1]);
		addPair(eraEntry, "干支", nongLiManager.cyclicalm((int) nd[3]) + "年 " + nongLiManager.cyclicalm(monthGz)
				+ "月 " + nongLiManager.cyclicalm(dayGz) + "日");
		era.items.add(eraEntry);

		AlmanacItemData yiJi = new AlmanacItemData();
		yiJi.title = "宜忌";
		yiJi.description = "当日适宜与忌讳的事情";
		yiJi.items.add(termEntry(1, day.yi, db));
		yiJi.items.add(termEntry(2, day.ji, db));
		list.add(yiJi);

		// values lines up with SECTIONS. The split keeps only the na yin element from getWuXing,
		// and getSheShen supplies the twelve-officer name for its own section.
		String[] values = {calculator.getChongSha(dayGz), calculator.getZhiShen(monthGz, dayGz),
				calculator.getWuXing(monthGz, dayGz).split(" ")[0], shenSha[0], shenSha[1],
				calculator.getTaiShen(dayGz), calculator.getPengZu(dayGz),
				calculator.getSheShen(monthGz, dayGz), calculator.getXingXiu(dayGz)};
		for (int i = 0; i < SECTIONS.length; i++) {
			AlmanacItemData data = new AlmanacItemData();
			data.title = SECTIONS[i][0];
			data.description = SECTIONS[i][1];
			AlmanacItemEntry entry = new AlmanacItemEntry();
			// Each of these sections gets a single entry whose title is the value and whose
			// description is empty.
			addPair(entry, values[i], "");
			data.items.add(entry);
			list.add(data);
		}
		return list;
	}

	/** One title per yi (type 1) or ji (type 2) word, with its plain explanation from the database. */
	private static AlmanacItemEntry termEntry(int type, String terms, AlmanacDatabase db) {
		AlmanacItemEntry entry = new AlmanacItemEntry();
		entry.type = type;
		// terms must not be null. Words are separated by spaces, and the empty pieces produced by
		// doubled spaces are skipped by the length check.
		for (String term : terms.trim().split(" ")) {
			if (term.length() > 0) {
				addPair(entry, term, db.getBaihua(term));
			}
		}
		return entry;
	}

	private static void addPair(AlmanacItemEntry entry, String title, String description) {
		entry.titles.add(title);
		entry.descriptions.add(description);
	}
}
