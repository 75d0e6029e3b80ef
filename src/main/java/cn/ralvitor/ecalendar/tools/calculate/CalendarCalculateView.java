/*
 * Drives a date-calculator screen with three panels inflated from one layout. The interval panel
 * counts the days, and years plus days, between two dates. The offset panel adds or subtracts a
 * typed number of days and shows the result with its lunar date and almanac entries. The
 * conversion panel switches a date between solar and lunar form and shows its weekday. Each panel
 * keeps its chosen date in a DateHolder that is set through one shared WheelDatePickerDialog, and
 * lunar dates become solar through a lazily created CnNongLiManager before any Calendar
 * arithmetic; the host takes the tree from getView and picks the visible panel with showPanel.
 */
package cn.ralvitor.ecalendar.tools.calculate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.AlmanacDay;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.AlmanacDatabase;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.ugc.UGCDataAddActivity;
import cn.ralvitor.ecalendar.tools.wheel.WheelDatePickerDialog;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Registered as the click listener for every clickable date row, button and add link; onClick
 * dispatches on the view id.
 */
public class CalendarCalculateView implements View.OnClickListener{
	private View rootView;
	private Activity activity;
	private LinearLayout jianGeLayout;
	private RelativeLayout jianGeStartLayout, jianGeEndLayout;
	private TextView jianGeStartText, jianGeEndText, jianGeResultText;
	private Button jianGeButton;
	/**
	 * Dates for the interval panel; each starts as today and may hold a lunar date, which is
	 * converted only on copies during calculation.
	 */
	private DateHolder jianGeStartDate, jianGeEndDate;
	private LinearLayout tuiSuanLayout;
	private RelativeLayout tuiSuanStartLayout;
	private TextView tuiSuanStartText;
	private EditText dayCountEdit;
	private RadioButton forwardRadio, backRadio;
	private Button tuiSuanButton;
	private DateHolder tuiSuanDate;
	/**
	 * Only one picker is open at a time: each date-row click replaces this field, and its OK
	 * handler reads the picked values back from the field.
	 */
	private WheelDatePickerDialog pickerDialog;
	private ConstraintLayout tuiSuanResultLayout;
	private TextView yearMonthText,dateText,lunarYearText,lunarMonthDayText,dayAfterText,lunarMonthText,yiText,jiText,addText;
	private LinearLayout yinyangLayout;
	private RelativeLayout yinyangStartLayout;
	private ConstraintLayout yinyangResultLayout;
	private TextView yinyangStartText, yinyangAddText;
	private RadioGroup typeGroup;
	private RadioButton solarRadio,lunarRadio;
	private Button yinyangButton;
	private DateHolder yinyangDate;
	/**
	 * Created by the first path that needs a solar/lunar conversion and then reused.
	 */
	private CnNongLiManager calendarManager;
	private TextView weekText,yinyangResultText;
	/**
	 * Solar date last produced by showOffsetDate; the offset panel's add link passes it on, and it
	 * is 0/0/0 until a calculation has run.
	 */
	private int selectedYear;
	private int selectedMonth;
	private int selectedDay;
	/**
	 * Set once the interval button has been pressed; from then on, picking a new start or end date
	 * recomputes the interval at once.
	 */
	private boolean intervalComputed=false;

	/**
	 * Inflates without a parent, so the caller must attach the tree returned by getView; initViews
	 * creates the holders, so it has to run before any handler fires.
	 */
	public CalendarCalculateView(Activity activity){
		this.activity=activity;
		rootView= LayoutInflater.from(activity).inflate(R.layout.calculate_view,null);
		initViews();
	}

	public View getView(){
		return rootView;
	}

	/**
	 * Finds every widget, routes clicks to this object, seeds all three holders with today's solar
	 * date and leaves only the interval panel visible.
	 */
	private void initViews(){
		jianGeLayout = (LinearLayout)rootView.findViewById(R.id.linearLayout_jiange);
		jianGeStartLayout =  (RelativeLayout)rootView.findViewById(R.id.rl_jiange_start);
		jianGeEndLayout =  (RelativeLayout)rootView.findViewById(R.id.rl_jiange_end);
		jianGeStartLayout.setOnClickListener(this);
		jianGeEndLayout.setOnClickListener(this);
		jianGeStartText = (TextView)rootView.findViewById(R.id.textView_jiange_start);
		jianGeEndText = (TextView)rootView.findViewById(R.id.textView_jiange_end);
		jianGeResultText = (TextView)rootView.findViewById(R.id.textView_jiange_result);
		jianGeButton = (Button)rootView.findViewById(R.id.button2);
		jianGeButton.setOnClickListener(this);
		jianGeStartDate = new DateHolder(activity);
		jianGeEndDate = new DateHolder(activity);
		jianGeStartDate.setToday();
		jianGeEndDate.setToday();
		jianGeStartText.setText(jianGeStartDate.getDisplayText());
		jianGeEndText.setText(jianGeEndDate.getDisplayText());
		jianGeResultText.setText("");
		jianGeResultText.setVisibility(View.GONE);

		tuiSuanLayout = (LinearLayout)rootView.findViewById(R.id.linearLayout_tuisuan);
		tuiSuanStartLayout =  (RelativeLayout)rootView.findViewById(R.id.rl_tuisuan_start);
		tuiSuanStartLayout.setOnClickListener(this);
		tuiSuanStartText = (TextView)rootView.findViewById(R.id.textView_tuisuan_start);
		dayCountEdit = (EditText)rootView.findViewById(R.id.editText1);
		forwardRadio = (RadioButton)rootView.findViewById(R.id.radio0);
		backRadio = (RadioButton)rootView.findViewById(R.id.radio1);
		tuiSuanButton = (Button)rootView.findViewById(R.id.button3);
		tuiSuanButton.setOnClickListener(this);
		tuiSuanDate = new DateHolder(activity);
		tuiSuanDate.setToday();
		tuiSuanStartText.setText(tuiSuanDate.getDisplayText());
		tuiSuanResultLayout= rootView.findViewById(R.id.cl_tuisuan_result_parent);
		yearMonthText= rootView.findViewById(R.id.tv_year_and_month);
		dateText= rootView.findViewById(R.id.tv_date);
		lunarYearText= rootView.findViewById(R.id.tv_nongli_year);
		lunarMonthDayText= rootView.findViewById(R.id.tv_nonli_month_and_day);
		dayAfterText= rootView.findViewById(R.id.tv_day_after);
		lunarMonthText= rootView.findViewById(R.id.tv_nongli_month);
		yiText= rootView.findViewById(R.id.tv_yi);
		jiText= rootView.findViewById(R.id.tv_ji);
		addText= rootView.findViewById(R.id.tv_new_add);
		CalendarUtils.setThemeStrokeBackground(addText,2,4);
		addText.setTextColor(ThemeColors.themeColor);
		addText.setOnClickListener(this);

		yinyangLayout = (LinearLayout)rootView.findViewById(R.id.linearLayout_yinyang);
		yinyangStartLayout =  (RelativeLayout)rootView.findViewById(R.id.rl_yinyang_start);
		yinyangStartLayout.setOnClickListener(this);
		yinyangStartText = (TextView)rootView.findViewById(R.id.textView_yinyang_start);
		typeGroup = rootView.findViewById(R.id.radioGroup2);
		solarRadio = rootView.findViewById(R.id.radio2);
		lunarRadio = rootView.findViewById(R.id.radio3);
		yinyangButton = (Button)rootView.findViewById(R.id.button4);
		yinyangButton.setOnClickListener(this);
		yinyangDate = new DateHolder(activity);
		yinyangDate.setToday();
		yinyangStartText.setText(yinyangDate.getDisplayText());
		yinyangResultLayout= rootView.findViewById(R.id.cl_yinyang_result_parent);
		weekText= rootView.findViewById(R.id.tv_week);
		yinyangResultText= rootView.findViewById(R.id.textView_yinyang_result);
		yinyangAddText= rootView.findViewById(R.id.tv_new_add_for_yinyang);
		CalendarUtils.setThemeStrokeBackground(yinyangAddText,2,4);
		yinyangAddText.setTextColor(ThemeColors.themeColor);
		yinyangAddText.setOnClickListener(this);

		//默认的是间隔的布局
		jianGeLayout.setVisibility(View.VISIBLE);
		tuiSuanLayout.setVisibility(View.GONE);
		yinyangLayout.setVisibility(View.GONE);
		// Keeps yinyangDate in the calendar type of the checked radio. Switching to solar converts
		// a lunar date through nongliToGongli (solar year, month and day at indices 0 to 2).
		// Switching to lunar converts a solar date through calGongliToNongli, whose index 6 equal
		// to 1 marks a leap month. A date already in the target type is only redisplayed.
		typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				if(i==solarRadio.getId()){
					if(!yinyangDate.isSolar){
						if (calendarManager == null) {
							calendarManager = new CnNongLiManager();
						}
						long[] ret = calendarManager.nongliToGongli(yinyangDate.year, yinyangDate.month, yinyangDate.day, yinyangDate.isLeap);
						yinyangDate.setDate((int)ret[0], (int)ret[1], (int)ret[2], true, false);
					}
					yinyangStartText.setText(yinyangDate.getDisplayText());
				}else if(i==lunarRadio.getId()){
					if(yinyangDate.isSolar){
						if (calendarManager == null) {
							calendarManager = new CnNongLiManager();
						}
						long[] ret = calendarManager.calGongliToNongli(yinyangDate.year, yinyangDate.month, yinyangDate.day);
						yinyangDate.setDate((int)ret[0], (int)ret[1], (int)ret[2], false, ret[6] == 1);
					}
					yinyangStartText.setText(yinyangDate.getDisplayText());
				}
			}
		});

	}


	@Override
	public void onClick(final View v){
		switch(v.getId()) {
			case R.id.rl_jiange_start:

				// Without this guard a second click would replace pickerDialog while the first
				// dialog is open, and the first dialog's OK handler would then read the second
				// dialog's values.
				if (pickerDialog != null && pickerDialog.isShowing())
					return;
				pickerDialog = new WheelDatePickerDialog(activity,
						jianGeStartDate.isSolar, jianGeStartDate.year,
						jianGeStartDate.month, jianGeStartDate.day, jianGeStartDate.isLeap ? 1 : 0);
				pickerDialog.setPositiveButton(activity.getResources().getString(R.string.btn_ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A leapMonth of 1 means the picked lunar month is a leap month; any other
						// value is stored as not leap.
						jianGeStartDate.setDate(pickerDialog.year, pickerDialog.month, pickerDialog.day, pickerDialog.isSolar, pickerDialog.leapMonth == 1 ? true : false);
						jianGeStartText.setText(jianGeStartDate.getDisplayText());
						pickerDialog.cancel();
						if(intervalComputed)
							showInterval(jianGeStartDate, jianGeEndDate);
					}
				});
				pickerDialog.setNegativeButton(activity.getResources().getString(R.string.btn_cancel), null);
				pickerDialog.show();
				break;
			case R.id.rl_jiange_end:
				if (pickerDialog != null && pickerDialog.isShowing())
					return;
				pickerDialog = new WheelDatePickerDialog(activity,
						jianGeEndDate.isSolar, jianGeEndDate.year,
						jianGeEndDate.month, jianGeEndDate.day, jianGeEndDate.isLeap ? 1 : 0);
				pickerDialog.setPositiveButton(activity.getResources().getString(R.string.btn_ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						jianGeEndDate.setDate(pickerDialog.year, pickerDialog.month, pickerDialog.day, pickerDialog.isSolar, pickerDialog.leapMonth == 1 ? true : false);
						jianGeEndText.setText(jianGeEndDate.getDisplayText());
						pickerDialog.cancel();
						if(intervalComputed)
							showInterval(jianGeStartDate, jianGeEndDate);
					}
				});
				pickerDialog.setNegativeButton(activity.getResources().getString(R.string.btn_cancel), null);
				pickerDialog.show();
				break;
			case R.id.button2:
				// Turning the flag on makes later date picks recompute automatically; the interval
				// is also computed right away.
				intervalComputed=true;
				showInterval(jianGeStartDate, jianGeEndDate);
				break;
			case R.id.rl_tuisuan_start:

				if (pickerDialog != null && pickerDialog.isShowing())
					return;
				pickerDialog = new WheelDatePickerDialog(activity,
						tuiSuanDate.isSolar, tuiSuanDate.year,
						tuiSuanDate.month, tuiSuanDate.day, tuiSuanDate.isLeap ? 1 : 0);
				pickerDialog.setPositiveButton(activity.getResources().getString(R.string.btn_ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tuiSuanDate.setDate(pickerDialog.year, pickerDialog.month, pickerDialog.day, pickerDialog.isSolar, pickerDialog.leapMonth == 1 ? true : false);
						tuiSuanStartText.setText(tuiSuanDate.getDisplayText());
						pickerDialog.cancel();

					}
				});
				pickerDialog.setNegativeButton(activity.getResources().getString(R.string.btn_cancel), null);
				pickerDialog.show();
				break;
			case R.id.button3:
				// Empty input shows an error and stops. Text that is not an int, such as "abc" or
				// a number above Integer.MAX_VALUE, throws inside the try and leaves days at 0, so
				// the result is the start date itself, labelled "0天前".
				int days=0;
				if(!dayCountEdit.getText().toString().trim().equals("")){
					try{
						days=Integer.valueOf(dayCountEdit.getText().toString().trim());
					}catch (Exception e){
					}
				}else{
					// The error text is wrapped in a font tag so it renders black.
					dayCountEdit.setError(Html.fromHtml("<font color=\"#000000\">请输入天数</font>"));
					return;
				}
				// The backward radio negates the count, e.g. 10 becomes -10, which showOffsetDate
				// labels as ten days before.
				if(backRadio.isChecked())
					days=-days;
				showOffsetDate(tuiSuanDate,days);
				break;

			case R.id.rl_yinyang_start:

				if (pickerDialog != null && pickerDialog.isShowing())
					return;
				pickerDialog = new WheelDatePickerDialog(activity,
						yinyangDate.isSolar, yinyangDate.year,
						yinyangDate.month, yinyangDate.day, yinyangDate.isLeap ? 1 : 0);
				// Unlike the other rows, this picker is told to hide its type switch; the radio
				// group's listener changes the holder's type.
				pickerDialog.hideTypeSwitch();
				pickerDialog.setPositiveButton(activity.getResources().getString(R.string.btn_ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						yinyangDate.setDate(pickerDialog.year, pickerDialog.month, pickerDialog.day, pickerDialog.isSolar, pickerDialog.leapMonth == 1 ? true : false);
						yinyangStartText.setText(yinyangDate.getDisplayText());
						pickerDialog.cancel();
					}
				});
				pickerDialog.setNegativeButton(activity.getResources().getString(R.string.btn_cancel), null);
				pickerDialog.show();
				break;
			case R.id.button4:
				updateYinyangWeek();
				break;

			case R.id.tv_new_add:
				// Passes the solar result last computed by showOffsetDate, which is held in
				// selectedYear, selectedMonth and selectedDay.
				Intent i=new Intent(activity, UGCDataAddActivity.class);
				i.putExtra("selectType",1);
				i.putExtra("year", selectedYear);
				i.putExtra("month", selectedMonth);
				i.putExtra("date", selectedDay);
				activity.startActivity(i);
				break;
			case R.id.tv_new_add_for_yinyang:
				// The add screen is always given a solar date: a lunar yinyangDate is first
				// converted with nongliToGongli, taking year, month and day from indices 0 to 2.
				Intent intent=new Intent(activity, UGCDataAddActivity.class);
				if(yinyangDate.isSolar){
					intent.putExtra("year", yinyangDate.year);
					intent.putExtra("month", yinyangDate.month);
					intent.putExtra("date", yinyangDate.day);
				}else{
					if (calendarManager == null) {
						calendarManager = new CnNongLiManager();
					}
					long[] gongli = calendarManager.nongliToGongli(yinyangDate.year,yinyangDate.month,yinyangDate.day,yinyangDate.isLeap);
					intent.putExtra("year", (int) gongli[0]);
					intent.putExtra("month", (int) gongli[1]);
					intent.putExtra("date", (int) gongli[2]);
				}
				intent.putExtra("selectType",1);
				activity.startActivity(intent);
				break;
		}
	}

	/**
	 * Copies both holders so that turning a lunar date into solar here leaves the panel's own
	 * holders, and their lunar text, unchanged. Both Calendars come from getInstance and keep the
	 * current time of day after set, so their difference is whole days apart from a
	 * daylight-saving hour or a few milliseconds; adding half a day before dividing rounds to the
	 * nearest day. The text starts with the total day count and, depending on the branch below,
	 * adds a split into years and leftover days.
	 */
	public void showInterval(DateHolder date1, DateHolder date2){
		final DateHolder dh1 = new DateHolder(activity);
		dh1.setDate(date1.year, date1.month, date1.day, date1.isSolar, date1.isLeap);
		final DateHolder dh2 = new DateHolder(activity);
		dh2.setDate(date2.year, date2.month, date2.day, date2.isSolar, date2.isLeap);

		final Calendar c1 = Calendar.getInstance(), c2 = Calendar.getInstance();
		if(dh1.isSolar){
			c1.set(dh1.year, dh1.month - 1, dh1.day);
		}else{
			if (calendarManager == null) {
				calendarManager = new CnNongLiManager();
			}
			long[] ret = calendarManager.nongliToGongli(dh1.year, dh1.month, dh1.day, dh1.isLeap);
			c1.set((int)ret[0], (int)ret[1] - 1, (int)ret[2]);
			dh1.isSolar = true;
			dh1.year = (int)ret[0];
			dh1.month = (int)ret[1];
			dh1.day = (int)ret[2];
		}
		if(dh2.isSolar){
			c2.set(dh2.year, dh2.month - 1, dh2.day);
		}else{
			if (calendarManager == null) {
				calendarManager = new CnNongLiManager();
			}
			long[] ret = calendarManager.nongliToGongli(dh2.year, dh2.month, dh2.day, dh2.isLeap);
			c2.set((int)ret[0], (int)ret[1] - 1, (int)ret[2]);
			dh2.isSolar = true;
			dh2.year = (int)ret[0];
			dh2.month = (int)ret[1];
			dh2.day = (int)ret[2];
		}
		jianGeResultText.setVisibility(View.VISIBLE);
		long diffMillisecond = c2.getTimeInMillis() - c1.getTimeInMillis();
		// A negative difference means the end date is earlier; this branch mirrors the one below
		// with the roles swapped, so dh1 is the later date and dh2 the earlier one.
		if(diffMillisecond < 0){
			//c2在c1之前
			//加半天再按整天取整
			int dayGap = (int)((c1.getTimeInMillis() + 3600 * 12 * 1000 - c2.getTimeInMillis()) / (3600 * 24 * 1000));
			if(dh1.year == dh2.year){
				this.jianGeResultText.setText("间隔 " + dayGap + " 天");
			}else if(dh1.year - dh2.year == 1){
				// One year apart: when the later date's month and day come before the earlier
				// one's, less than a full year has passed and only days are shown; an exact
				// one-year span also lands here.
				if(dh1.month < dh2.month || dh1.month == dh2.month && dh1.day <= dh2.day){
					this.jianGeResultText.setText("间隔 " + dayGap + " 天");
				}else{
					// Otherwise the anniversary of the earlier date in the later year is the
					// one-year mark, and the leftover days run from it up to the later date.
					final Calendar c = Calendar.getInstance();
					c.set(dh1.year, dh2.month - 1, dh2.day);
					int leastDayGap = (int)((c1.getTimeInMillis() + 3600 * 12 * 1000 - c.getTimeInMillis()) / (3600 * 24 * 1000));
					this.jianGeResultText.setText("间隔 " + dayGap + " 天   1年零" + leastDayGap + "天");
				}
			}else{
				// Two or more calendar years apart: when the later date's month and day fall
				// before the earlier one's, the last anniversary is in the year before the later
				// date's, so one fewer full year is counted.
				if(dh1.month < dh2.month || dh1.month == dh2.month && dh1.day < dh2.day){
					//c1日期值在c2之左，例如c1是2016-2-2 c2是2015-5-6
					final Calendar c = Calendar.getInstance();
					c.set(dh1.year - 1, dh2.month - 1, dh2.day);
					int leastDayGap = (int)((c1.getTimeInMillis() + 3600 * 12 * 1000 - c.getTimeInMillis()) / (3600 * 24 * 1000));
					this.jianGeResultText.setText("间隔 " + dayGap + " 天   " +  (dh1.year - dh2.year - 1) + "年零" + leastDayGap + "天");
				}else if(dh1.month == dh2.month && dh1.day == dh2.day){
					this.jianGeResultText.setText("间隔 " + dayGap + " 天   " +  (dh1.year - dh2.year) + "年");
				}else{
					//c1日期值在c2之右，例如c1是2016-8-2 c2是2015-5-6
					final Calendar c = Calendar.getInstance();
					c.set(dh1.year, dh2.month - 1, dh2.day);
					int leastDayGap = (int)((c1.getTimeInMillis() + 3600 * 12 * 1000 - c.getTimeInMillis()) / (3600 * 24 * 1000));
					this.jianGeResultText.setText("间隔 " + dayGap + " 天   " +  (dh1.year - dh2.year) + "年零" + leastDayGap + "天");
				}
			}

		}else{
			//c1在c2之前
			int dayGap = (int)((diffMillisecond + 3600 * 12 * 1000) / (3600 * 24 * 1000));
			this.jianGeResultText.setText("间隔 " + dayGap + " 天");
			if(dh1.year == dh2.year){
				this.jianGeResultText.setText("间隔 " + dayGap + " 天");
			}else if(dh2.year - dh1.year == 1){
				if(dh2.month < dh1.month || dh1.month == dh2.month && dh2.day <= dh1.day){
					this.jianGeResultText.setText("间隔 " + dayGap + " 天");
				}else{
					//c2日期值在c1之右
					final Calendar c = Calendar.getInstance();
					c.set(dh2.year, dh1.month - 1, dh1.day);
					int leastDayGap = (int)((c2.getTimeInMillis() + 3600 * 12 * 1000 - c.getTimeInMillis()) / (3600 * 24 * 1000));
					this.jianGeResultText.setText("间隔 " + dayGap + " 天   1年零" + leastDayGap + "天");
				}
			}else{
				// Example: from 2013-08-02 to 2016-05-06, May comes before August, so the anchor
				// is 2015-08-02 and the text shows 2 years plus 278 days.
				if(dh2.month < dh1.month || dh1.month == dh2.month && dh2.day < dh1.day){
					//c2日期值在c1之左
					final Calendar c = Calendar.getInstance();
					// Calendar is lenient by default, so an anchor of 29 February in a common year
					// rolls over to 1 March.
					c.set(dh2.year - 1, dh1.month - 1, dh1.day);
					int leastDayGap = (int)((c2.getTimeInMillis() + 3600 * 12 * 1000 - c.getTimeInMillis()) / (3600 * 24 * 1000));
					this.jianGeResultText.setText("间隔 " + dayGap + " 天   " +  (dh2.year - dh1.year - 1) + "年零" + leastDayGap + "天");
				}else if(dh2.month == dh1.month && dh2.day == dh1.day){
					// Same month and day in different years is an exact number of years with no
					// leftover days.
					this.jianGeResultText.setText("间隔 " + dayGap + " 天   " +  (dh2.year - dh1.year) + "年");
				}else{
					//c2日期值在c1之右
					final Calendar c = Calendar.getInstance();
					c.set(dh2.year, dh1.month - 1, dh1.day);
					int leastDayGap = (int)((c2.getTimeInMillis() + 3600 * 12 * 1000 - c.getTimeInMillis()) / (3600 * 24 * 1000));
					this.jianGeResultText.setText("间隔 " + dayGap + " 天   " +  (dh2.year - dh1.year) + "年零" + leastDayGap + "天");
				}
			}
		}
	}



	/**
	 * Turns a lunar start date into solar and shifts it with Calendar.add, which rolls across
	 * month and year ends (2024-01-30 plus 3 days is 2024-02-02). The solar result is written
	 * before the year check. Only when CalendarUtils.isYearInRange accepts the year are the lunar
	 * date, cyclic names and almanac entries shown; otherwise a toast appears and the result panel
	 * keeps its previous visibility.
	 */
	public void showOffsetDate(DateHolder date, int offsetDays){
		CalendarUtils.hideSoftKeyboard(dayCountEdit);
		final Calendar cal = Calendar.getInstance();
		if(date.isSolar){
			cal.set(date.year, date.month - 1, date.day);
		}else{
			if (calendarManager == null) {
				calendarManager = new CnNongLiManager();
			}
			long[] temp = calendarManager.nongliToGongli(date.year, date.month, date.day, date.isLeap);
			cal.set((int)temp[0], (int)temp[1] - 1, (int)temp[2]);
		}
		// A zero offset skips the add, but the display still runs and shows the start date itself.
		if (offsetDays != 0)
			cal.add(Calendar.DAY_OF_MONTH, offsetDays);
		//更新显示
		DecimalFormat df = new DecimalFormat("00");
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH)+1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// These are stored before the range check, so the add link also receives an out-of-range
		// result.
		selectedYear=year;
		selectedMonth=month;
		selectedDay=day;
		// DecimalFormat "00" pads the month, so 3 becomes "03".
		yearMonthText.setText(year+"/"+df.format(month));
		dateText.setText(day+"");
		if(CalendarUtils.isYearInRange(year)) {
			// This holder is filled with the lunar form of the result two lines below; only its
			// monthText and dayText are read.
			final DateHolder solarDate = new DateHolder(activity);
			solarDate.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), true, false);
			this.tuiSuanResultLayout.setVisibility(View.VISIBLE);
			{
				if (calendarManager == null) {
					calendarManager = new CnNongLiManager();
				}
				long[] temp = calendarManager.calGongliToNongli(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
				solarDate.setDate((int) temp[0], (int) temp[1], (int) temp[2], false, temp[6] == 1 ? true : false);
				// Zero counts as "before": an offset of 0 shows "0天前".
				if (offsetDays > 0) {
					dayAfterText.setText(offsetDays + "天后");
				} else {
					dayAfterText.setText(Math.abs(offsetDays) + "天前");
				}
			}
			lunarMonthDayText.setText(solarDate.monthText+solarDate.dayText);

			// calendarManager is non-null here because the block above creates it. The lunar year
			// (index 0) names the year; indices 4 and 5 go to cyclicalm for the month and day names
			// and also key the almanac lookup.
			long[] temp = calendarManager.calGongliToNongli(year, month, day);
			String yearCode = calendarManager.cyclicalm((int) temp[0] - 1864);
			String monthCode = calendarManager.cyclicalm((int) temp[4]);
			String dayCode = calendarManager.cyclicalm((int) temp[5]);
			String animal = calendarManager.AnimalsYear((int) temp[0]);
			lunarYearText.setText(yearCode + animal + "年");
			lunarMonthText.setText(monthCode + "月  " + dayCode + "日  ");

			// The almanac is looked up by the two cyclic indices from calGongliToNongli; yi and ji
			// are trimmed only for the emptiness test, and a blank value falls back to the zanwu
			// string.
			AlmanacDay mAlmanacDay = AlmanacDatabase.getInstance(activity).getAlmanacDay((int) temp[4], (int) temp[5], activity);
			yiText.setText("宜："+(!TextUtils.isEmpty(mAlmanacDay.yi.trim()) ? mAlmanacDay.yi : activity.getString(R.string.zanwu)));
			jiText.setText("忌："+(!TextUtils.isEmpty(mAlmanacDay.ji.trim()) ? mAlmanacDay.ji : activity.getString(R.string.zanwu)));
		}else{
			CalendarUtils.showToast(activity,R.string.invalued_number_hint_str);
		}
	}


	/**
	 * A mutable date in either calendar plus its display pieces; when isSolar is false, year,
	 * month and day are lunar values. The texts are rebuilt only by setToday and setDate, so
	 * writing the public fields directly, as showInterval does on its copies, leaves the texts as
	 * they were.
	 */
	private class DateHolder {
		private Context context;
		public int year = 0, month = 0, day = 0;
		public boolean isSolar = true, isLeap = false;
		private String yearText = "", monthText = "", dayText = "";

		public DateHolder(Context ctx){
			this.context = ctx;
		}

		/**
		 * Uses java.util.Date getters, whose year counts from 1900 and whose month counts from 0,
		 * hence the +1900 and +1.
		 */
		public void setToday(){
			Date today  = new Date();
			this.year = today.getYear() + 1900;
			this.month = today.getMonth() + 1;
			this.day = today.getDate();
			this.isSolar = true;
			this.yearText = this.year +  activity.getResources().getString(R.string.str_year);
			this.monthText = CalendarUtils.formatTwoDigits(this.month)+  activity
					.getResources().getString(R.string.str_month);
			this.dayText = CalendarUtils.formatTwoDigits(this.day) +  activity
					.getResources().getString(R.string.str_day);
		}

		public void setDate(int y, int m, int d, boolean isSolar, boolean isLeap){
			this.year = y;
			this.month = m;
			this.day = d;
			this.isSolar = isSolar;
			this.isLeap = isLeap;
			if(isSolar) {
				this.yearText = y +  activity.getResources().getString(R.string.str_year);
				this.monthText = CalendarUtils.formatTwoDigits(m)
						+  activity.getResources().getString(
						R.string.str_month);
				this.dayText = CalendarUtils.formatTwoDigits(this.day) +  activity.getResources()
						.getString(R.string.str_day);
			}else{
				this.yearText = y +  activity.getResources().getString(R.string.str_year);
				// Lunar names come from CnNongLiManager tables indexed from 0, so month m and day
				// d map to entries m-1 and d-1; a leap month gets the 闰 prefix.
				this.monthText = (this.isLeap ? "闰" : "") + CnNongLiManager.lunarMonth[m-1];
				this.dayText = CnNongLiManager.lunarDate[this.day-1];
			}
		}

		public String getDisplayText(){
			return this.yearText+this.monthText+this.dayText;
		}

	}

	/**
	 * Shows the weekday and the date in the other calendar. The radio listener keeps the holder's
	 * type in step with the checked radio, so the converting branches are the usual path: the
	 * solar radio shows the lunar equivalent and the lunar radio shows the solar one. In the
	 * remaining branches the holder's own text is shown. DAY_OF_WEEK runs from 1 for Sunday to 7
	 * for Saturday, so weekDays is indexed 0 to 6 starting with Sunday.
	 */
	public void updateYinyangWeek(){
		yinyangResultLayout.setVisibility(View.VISIBLE);
		if(solarRadio.isChecked()){
			if(yinyangDate.isSolar){
				if (calendarManager == null) {
					calendarManager = new CnNongLiManager();
				}
				long[] temp = calendarManager.calGongliToNongli(yinyangDate.year, yinyangDate.month, yinyangDate.day);
				DateHolder dh2 = new DateHolder(this.activity);
				dh2.setDate((int) temp[0], (int) temp[1], (int) temp[2], false, temp[6] == 1 ? true : false);
				Calendar proto = Calendar.getInstance();
				proto.set(yinyangDate.year, yinyangDate.month - 1, yinyangDate.day);
				weekText.setText(calendarManager.weekDays[proto.get(Calendar.DAY_OF_WEEK) - 1]);
				yinyangResultText.setText(dh2.getDisplayText());
			}else{
				Calendar proto = Calendar.getInstance();
				proto.set(yinyangDate.year, yinyangDate.month - 1, yinyangDate.day);
				weekText.setText(calendarManager.weekDays[proto.get(Calendar.DAY_OF_WEEK) - 1]);
				yinyangResultText.setText(yinyangDate.getDisplayText());
			}
		}else if(lunarRadio.isChecked()){
			if(yinyangDate.isSolar){
				Calendar proto = Calendar.getInstance();
				proto.set(yinyangDate.year, yinyangDate.month - 1, yinyangDate.day);
				weekText.setText(calendarManager.weekDays[proto.get(Calendar.DAY_OF_WEEK) - 1]);
				yinyangResultText.setText(yinyangDate.getDisplayText());
			}else{
				if (calendarManager == null) {
					calendarManager = new CnNongLiManager();
				}
				long[] temp = calendarManager.nongliToGongli(yinyangDate.year, yinyangDate.month, yinyangDate.day, yinyangDate.isLeap);
				DateHolder dh2 = new DateHolder(this.activity);
				dh2.setDate((int) temp[0], (int) temp[1], (int) temp[2], true, false);
				Calendar proto = Calendar.getInstance();
				proto.set((int)temp[0], (int)temp[1] - 1, (int)temp[2]);
				weekText.setText(calendarManager.weekDays[proto.get(Calendar.DAY_OF_WEEK) - 1]);
				yinyangResultText.setText(dh2.getDisplayText());
			}
		}

	}

	/**
	 * 1 shows the interval panel, 2 the offset panel and 3 the conversion panel; any other value
	 * leaves the current visibility unchanged.
	 */
	public void showPanel(int type){
        if(1 == type){
            jianGeLayout.setVisibility(View.VISIBLE);
            tuiSuanLayout.setVisibility(View.GONE);
            yinyangLayout.setVisibility(View.GONE);
        }else if(2 == type){
            jianGeLayout.setVisibility(View.GONE);
            tuiSuanLayout.setVisibility(View.VISIBLE);
            yinyangLayout.setVisibility(View.GONE);
		}else if(3 == type){
			jianGeLayout.setVisibility(View.GONE);
			tuiSuanLayout.setVisibility(View.GONE);
			yinyangLayout.setVisibility(View.VISIBLE);
		}
    }
}
