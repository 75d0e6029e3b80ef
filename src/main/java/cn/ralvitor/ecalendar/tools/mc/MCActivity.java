/*
 * Reads stored settings into a list index for cycle and period and into a start date, builds the
 * form in code, and refreshes the shown values through showValues after each change. Each row's
 * value text opens a picker: a date picker capped at today, or a NumberPickerDialog over a string
 * array whose chosen position becomes the index. save turns the chosen option strings into numbers
 * and stores them with the date, then stores the reminder flag. It then runs the period tip check
 * and either returns or opens the result screen.
 */
package cn.ralvitor.ecalendar.tools.mc;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.play.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

/**
 * 经期设置：最近一次经期的第一天、周期长度、经期长度和是否在经期前一天提醒。保存后，从 MCResult 打开时（fromResult）
 * 返回 RESULT_OK，否则打开 MCResult。
 */
public class MCActivity extends EFragmentActivity {

	private String[] cycleOptions, periodOptions;
	/**
	 * Positions in the option arrays, not day counts: the default day count minus the minimum day
	 * count.
	 */
	private int cycleIndex = PeriodConstants.DEFAULT_CYCLE - PeriodConstants.MIN_CYCLE;
	private int periodIndex = PeriodConstants.DEFAULT_PERIOD - PeriodConstants.MIN_PERIOD;
	/**
	 * Starts at the current moment when nothing is stored; the date picker changes only its year,
	 * month and day.
	 */
	private final Calendar lastDate = Calendar.getInstance();
	private TextView dateText, cycleText, periodText;
	private CheckBox advanceBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before readSettings and showValues, which index into these arrays.
		cycleOptions = getResources().getStringArray(R.array.mc_a);
		periodOptions = getResources().getStringArray(R.array.mc_b);
		readSettings();
		int padding = (int) (14 * getResources().getDisplayMetrics().density);
		LinearLayout root = backPage("经期助手", 0xFFFFFFFF, padding);
		dateText = row(root, "最近一次经期开始日", padding);
		cycleText = row(root, "周期长度（天）", padding);
		periodText = row(root, "经期长度（天）", padding);
		advanceBox = new CheckBox(this);
		advanceBox.setText("经期前一天提醒");
		advanceBox.setChecked(AppPreferences.getInstance(this).isMcAlarmAdvance());
		advanceBox.setPadding(0, padding, padding, padding);
		root.addView(advanceBox);
		TextView save = new TextView(this);
		save.setText("保存");
		save.setTextSize(18);
		save.setGravity(Gravity.CENTER);
		save.setTextColor(0xFFFFFFFF);
		save.setBackgroundColor(0xFFEC407A);
		save.setPadding(padding, padding, padding, padding);
		LinearLayout.LayoutParams saveParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		saveParams.setMargins(padding, padding * 2, padding, 0);
		root.addView(save, saveParams);
		setContentView(root);
		showValues();

		dateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog dialog = new DatePickerDialog(MCActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
						// month is 0-based as in Calendar; lastDate keeps its time of day.
						lastDate.set(year, month, dayOfMonth);
						showValues();
					}
				}, lastDate.get(Calendar.YEAR), lastDate.get(Calendar.MONTH), lastDate.get(Calendar.DATE));
				// Dates after the current moment cannot be picked.
				dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
				dialog.show();
			}
		});
		cycleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NumberPickerDialog dialog = new NumberPickerDialog(MCActivity.this, cycleOptions, cycleText);
				dialog.setOnNumberSelectedListener(new NumberPickerDialog.OnNumberSelectedListener() {
					@Override
					public void onSelected(int position) {
						cycleIndex = position;
						showValues();
					}
				});
				dialog.show();
				dialog.selectCurrentItem();
			}
		});
		periodText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NumberPickerDialog dialog = new NumberPickerDialog(MCActivity.this, periodOptions, periodText);
				dialog.setOnNumberSelectedListener(new NumberPickerDialog.OnNumberSelectedListener() {
					@Override
					public void onSelected(int position) {
						periodIndex = position;
						showValues();
					}
				});
				dialog.show();
				dialog.selectCurrentItem();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	/**
	 * Adds a label that takes the free width and a colored value text on the right. The value text
	 * is returned so the caller can update it and make it clickable.
	 */
	private TextView row(LinearLayout root, String label, int padding) {
		LinearLayout row = new LinearLayout(this);
		row.setPadding(padding, padding, padding, padding);
		TextView labelText = new TextView(this);
		labelText.setText(label);
		row.addView(labelText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		TextView value = new TextView(this);
		value.setTextColor(0xFFEC407A);
		row.addView(value);
		root.addView(row);
		return value;
	}

	private void readSettings() {
		// Empty or unparseable settings keep the field defaults; each missing key keeps its own
		// default through optInt and optLong.
		String settings = AppSettings.getInstance(this).getSettingThirtySix();
		if (TextUtils.isEmpty(settings)) {
			return;
		}
		try {
			JSONObject js = new JSONObject(settings);
			// Taken as list positions, so they must lie within the option arrays for showValues to
			// index them.
			cycleIndex = js.optInt("cycle", cycleIndex);
			periodIndex = js.optInt("period", periodIndex);
			lastDate.setTimeInMillis(js.optLong("lastDate", lastDate.getTimeInMillis()));
		} catch (JSONException e) {
			// unreadable settings: keep the defaults
		}
	}

	private void showValues() {
		// Month gets 1 added because Calendar months start at 0, so MONTH 0 shows as 1月.
		dateText.setText(lastDate.get(Calendar.YEAR) + "年" + (lastDate.get(Calendar.MONTH) + 1) + "月"
				+ lastDate.get(Calendar.DATE) + "日");
		cycleText.setText(cycleOptions[cycleIndex]);
		periodText.setText(periodOptions[periodIndex]);
	}

	private void save() {
		// Option strings must parse as integers. The day counts, not the indices, go to
		// toSettings, together with the date in milliseconds.
		AppSettings.getInstance(this).setSettingThirtySix(PeriodConstants.toSettings(
				Integer.parseInt(cycleOptions[cycleIndex]), Integer.parseInt(periodOptions[periodIndex]),
				lastDate.getTimeInMillis()));
		AppPreferences.getInstance(this).setMcAlarmAdvance(advanceBox.isChecked());
		// Runs after both the settings and the reminder flag are stored.
		NotifyHelper.checkPeriodTips(this);
		// fromResult means the result screen opened this one, so this screen only reports
		// RESULT_OK; otherwise it starts the result screen. finish() closes this screen in both
		// cases.
		if (getIntent().getBooleanExtra("fromResult", false)) {
			setResult(RESULT_OK);
		} else {
			startActivity(new Intent(this, MCResult.class));
		}
		finish();
	}
}
