/*
 * Builds the lot-drawing page in code: a hint, one check box per topic in TOPICS and a red draw
 * button, all inside the page that backPage returns. Tapping the button picks a lot number and
 * stores a record of it through saveRecord. It then hands the number, the ticked topics and the
 * draw time to ResultActivity and closes this page. topicBoxes is filled in onCreate and read in
 * drawLot, so a draw depends on onCreate having run.
 */
package cn.ralvitor.ecalendar.tools.wongtaisin;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.manager.AlmanacDatabase;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;

import java.util.Random;

/**
 * 黄大仙求签：选想问的事（事业、姻缘、健康、财富），点“求签”抽出 1 到 100 号中的一签，记下这次
 * 抽签，再打开 ResultActivity 解签。extras: title（页面标题）, fromType。
 */
public class WongTaiSinActivity extends EFragmentActivity {

	/**
	 * Lot numbers run from 1 to this value.
	 */
	static final int LOT_COUNT = 100;
	private static final String[] TOPICS = {"事业", "姻缘", "健康", "财富"};
	private final CheckBox[] topicBoxes = new CheckBox[TOPICS.length];
	private final Random random = new Random();
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getIntent().getStringExtra("title");
		// 12 dp in pixels, the unit for every padding and margin; at density 2.0 it is 24 px, and
		// the draw button's side margins are three times that.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		// A missing or empty title extra falls back to the default page title.
		LinearLayout root = backPage(TextUtils.isEmpty(title) ? "黄大仙灵签" : title, 0xFFFEF6ED, padding);
		TextView hint = new TextView(this);
		hint.setText("心中默念所求之事，选好想问的方面后求签");
		hint.setPadding(padding, padding, padding, padding);
		root.addView(hint);
		LinearLayout topics = new LinearLayout(this);
		for (int i = 0; i < TOPICS.length; i++) {
			topicBoxes[i] = new CheckBox(this);
			topicBoxes[i].setText(TOPICS[i]);
			// Zero width with weight 1 makes the four boxes share the row equally.
			topics.addView(topicBoxes[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(topics);
		TextView draw = new TextView(this);
		draw.setText("求签");
		draw.setTextSize(22);
		draw.setTextColor(0xFFFFFFFF);
		draw.setBackgroundColor(0xFFD22C2C);
		draw.setGravity(Gravity.CENTER);
		draw.setPadding(padding, padding * 2, padding, padding * 2);
		LinearLayout.LayoutParams drawParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		drawParams.setMargins(padding * 3, padding * 3, padding * 3, 0);
		root.addView(draw, drawParams);
		draw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawLot();
			}
		});
		setContentView(root);
	}

	private void drawLot() {
		// nextInt(100) gives 0 to 99, so qianId is 1 to 100 and never 0.
		int qianId = random.nextInt(LOT_COUNT) + 1;
		saveRecord(qianId);
		// Indexes follow TOPICS, so selectStatus[1] tells whether 姻缘 was ticked.
		boolean[] selectStatus = new boolean[TOPICS.length];
		for (int i = 0; i < TOPICS.length; i++) {
			selectStatus[i] = topicBoxes[i].isChecked();
		}
		Intent intent = new Intent(this, ResultActivity.class);
		intent.putExtra("qianId", qianId);
		intent.putExtra("is_need_share", 1);
		intent.putExtra("selectStatus", selectStatus);
		intent.putExtra("time", System.currentTimeMillis());
		// The title extra is passed on only when one was given.
		if (!TextUtils.isEmpty(title)) {
			intent.putExtra("title", title);
		}
		startActivity(intent);
		// Because this page is closed, going back from the result page skips the draw button.
		finish();
	}

	/** Keeps the draw in the lot history, locked until it is unlocked. */
	private void saveRecord(int qianId) {
		WongTaiSinRecord record = new WongTaiSinRecord();
		record.qianId = qianId;
		record.timestamp = System.currentTimeMillis();
		// The lot is looked up by its id as a string; columns 2 and 3 of the first row fill
		// qianNum and xiongji, and when no row comes back both stay empty strings.
		Cursor cursor = AlmanacDatabase.getInstance(this).getXianQianCursor(String.valueOf(qianId));
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				record.qianNum = cursor.getString(2);
				record.xiongji = cursor.getString(3);
			}
			// Closed whether or not a row was found.
			cursor.close();
		}
		CalendarDatabase.getInstance(this).saveWongTaiSinRecord(record);
	}
}
