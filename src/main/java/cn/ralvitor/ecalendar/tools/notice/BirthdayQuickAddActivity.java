/*
 * Collects up to four birthday reminders through a tabbed form. Parallel arrays indexed by tab
 * hold each tab's views, festival bean, default title and saved flag, and selectIndex names the
 * tab on screen. selectTab loads a bean into the title field, the phone field and the
 * LunarDatePicker; readInputs copies the widgets back, and hasChanges compares the two so a tab
 * switch can warn about unsaved edits. Saving goes through saveFestival, which fills the schedule
 * fields, inserts the row and notifies CalendarRefreshManager. The tab is then marked done and the
 * next unsaved tab opens, and the screen finishes once all four are saved.
 */
package cn.ralvitor.ecalendar.tools.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarRefreshManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataFestivalBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataFestival4BirBean;
import cn.ralvitor.ecalendar.tools.task.SelectContactActivity;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BirthdayQuickAddActivity extends EFragmentActivity implements View.OnClickListener {

	private Activity activity;
	private Context context;
	private EditText titleEditText;
	private EditText phoneEditText;
	private FrameLayout picker_content;
	private TextView btn_back;
	private Button btn_done;
	private ImageView iv_top;
	private LunarDatePicker picker;
	private ImageView view_binfo;
	private TextView tv_import_contact;
	private NoticeDialog2 warnDialog;

	/**
	 * Index i of tvs, rls, images, isDones, festivals, defaultNames and the three id arrays all
	 * refer to the same tab, so the arrays must keep the same order and length.
	 */
	private TextView[] tvs = new TextView[4];
	private RelativeLayout[] rls = new RelativeLayout[4];
	private ImageView[] images = new ImageView[4];
	/**
	 * A tab whose flag is true has been saved; its tile is dimmed and tapping it is ignored.
	 */
	private Boolean[] isDones = {false,false,false,false};

	private int[] tv_ids = {R.id.tv_self, R.id.tv_mom, R.id.tv_father, R.id.tv_friend};
	private int[] rl_ids = {R.id.rl_self, R.id.rl_mom, R.id.rl_father, R.id.rl_friend};
	private int[] image_ids = {R.id.image_self_select, R.id.image_mom_select, R.id.image_father_select, R.id.image_friend_select};

	private EcalendarTableDataFestivalBean[] festivals = new EcalendarTableDataFestivalBean[4];
	private String[] defaultNames = {"我的生日", "妈妈的生日", "爸爸的生日", "朋友的生日"};

	private int selectIndex = 0;

	private NoticeDialog2 usageDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;
		context = getApplicationContext();
		setContentView(R.layout.activity_birth_quick_add);

		initFestivals();
		initViews();
	}

	/**
	 * Builds one bean per tab, seeded with today's date, the current hour, minute 0 and no
	 * advance. Each tab then gets its own title, start year and relation; only the year is
	 * overridden, so month and day stay at today until the user picks a date.
	 */
	private void initFestivals() {
		for (int i = 0; i < 4; i ++) {
			festivals[i] = new EcalendarTableDataFestivalBean();
			festivals[i].birthdayData = new DataFestival4BirBean();
			festivals[0].isNormal = 1;
			Calendar calendar = Calendar.getInstance();
			festivals[i].startYear = calendar.get(Calendar.YEAR);
			festivals[i].startMonth = calendar.get(Calendar.MONTH) + 1;
			festivals[i].startDate = calendar.get(Calendar.DAY_OF_MONTH);
			festivals[i].startHour = calendar.get(Calendar.HOUR_OF_DAY);
			festivals[i].startMinute = 0;
			festivals[i].advanceMillis = 0;
			festivals[i].birthdayData.advances = new long[2];
			festivals[i].birthdayData.advances[0] = 0;
			// The second advance entry is 24 * 3600 = 86400.
			festivals[i].birthdayData.advances[1] = 24 * 3600;
		}

		festivals[0].title = defaultNames[0];
		festivals[0].startYear = 1987;
		festivals[0].birthdayData.role.relation_desc = "自己";

		festivals[1].title = defaultNames[1];
		festivals[1].startYear = 1960;
		festivals[1].birthdayData.role.relation_desc = "妈妈";
		festivals[1].birthdayData.role.sex = 0;

		festivals[2].title = defaultNames[2];
		festivals[2].startYear = 1960;
		festivals[2].birthdayData.role.relation_desc = "爸爸";
		festivals[2].birthdayData.role.sex = 1;

		festivals[3].title = defaultNames[3];
		festivals[3].startYear = 1987;
		festivals[3].birthdayData.role.relation_desc = "朋友";

	}

	private void initViews() {

		// The touch listener returns false, so it never consumes touches and they still reach the
		// child views.
		ViewGroup rl_root2 = (ViewGroup) findViewById(R.id.rl_root2);
		setupRootView(rl_root2);
		rl_root2.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				return false;
			}
		});

		titleEditText = (EditText) findViewById(R.id.et_title);
		phoneEditText = (EditText) findViewById(R.id.et_phone);

		btn_back = (TextView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		iv_top = (ImageView) findViewById(R.id.iv_top);
		// The header image is kept at a 15:7 width-to-height ratio; for example, a 1080-pixel-wide
		// screen gives 1080 * 7 / 15 = 504 pixels of height.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ThemeColors.screenWidth, ThemeColors.screenWidth * 7 / 15);
		iv_top.setLayoutParams(lp);
		btn_done = (Button) findViewById(R.id.btn_done);
		btn_done.setOnClickListener(this);
		CalendarUtils.setRoundBackground(btn_done, 1, ThemeColors.themeColor, ThemeColors.themeColor, ThemeColors.themeColor, ThemeColors.themeColor, CalendarUtils.dipToPx(context, 4.0F));
		btn_done.setTextColor(0xFFFFFFFF);
		
		for (int i = 0; i < rl_ids.length; i ++) {
			tvs[i] = (TextView) findViewById(tv_ids[i]);
			images[i] = (ImageView) findViewById(image_ids[i]);
			rls[i] = (RelativeLayout) findViewById(rl_ids[i]);
			// The tag carries the tab index, so the one shared click logic can tell which tile was
			// tapped.
			rls[i].setTag(i);
			rls[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final int index = (Integer) v.getTag();

					// Tapping the current tab or an already saved tab does nothing.
					if (index == selectIndex) {
						return;
					}
					if (isDones[index]) {
						return;
					}
					if (hasChanges(festivals[selectIndex])) {
						// The dialog is built once and reused, but its buttons are set again on
						// every tap so their handlers capture this tap's index.
						if (warnDialog == null) {
							warnDialog = new NoticeDialog2(activity);
							warnDialog.setTitleText(context.getString(R.string.warn));
							warnDialog.setMessage(context.getString(R.string.save_birth_warning));
						}

						warnDialog.setSecondButton(context.getString(R.string.zanbu), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Keeps the edits in the bean without saving them, so they
								// reappear if the user returns to this tab.
								readInputs(festivals[selectIndex]);
								selectIndex = index;
								selectTab(selectIndex);
							}
						});
						warnDialog.setFirstButton(context.getString(R.string.hao), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								readInputs(festivals[selectIndex]);

								applyDefaultName();

								saveFestival(festivals[selectIndex]);

								isDones[selectIndex] = true;

								com.nineoldandroids.view.ViewHelper.setAlpha(rls[selectIndex], 0.4f);

								// Searches the other three tabs in wrap-around order for one not
								// yet saved; -1 means none is left.
								int nextIndex = -1;
								for (int i = 1; i < 4; i ++) {
									nextIndex = (selectIndex + i) % 4;
									if (!isDones[nextIndex]) {
										break;
									}
									nextIndex = -1;
								}

								if (nextIndex >= 0) {
									selectIndex = nextIndex;
									selectTab(selectIndex);
								} else {
									activity.finish();
								}

								selectIndex = index;
								selectTab(selectIndex);
							}
						});
						warnDialog.show();
					} else {
						selectIndex = index;
						selectTab(selectIndex);
					}
				}
			});
		}

		// The date passed here is only an initial value, because selectTab(0) below calls setDate
		// with the first bean.
		picker = new LunarDatePicker(activity, false, true, false, true,2000,1,1);
		picker_content = (FrameLayout) findViewById(R.id.fl_content);
		picker_content.addView(picker.getView());
		
		view_binfo = (ImageView) findViewById(R.id.view_info);
		view_binfo.setImageBitmap(CalendarUtils.tintBitmap(CalendarUtils.drawableToBitmap(activity.getResources()
					.getDrawable(R.drawable.red_question)), ThemeColors.themeColor));
		view_binfo.setOnClickListener(this);

		tv_import_contact = (TextView) findViewById(R.id.tv_import_contact);
		int radius = CalendarUtils.dipToPx(ApplicationManager.appContext, 3.0F);
		CalendarUtils.setRoundBackground(tv_import_contact, 1, ThemeColors.themeTextColor, ThemeColors.themeTextColor, Color.WHITE, Color.WHITE, radius,radius,radius,radius);
		tv_import_contact.setTextColor(ThemeColors.themeTextColor);
		tv_import_contact.setOnClickListener(this);

		selectTab(0);
	}

	/**
	 * Puts each cursor at the end of its text. Both the title and the phone must be non-null,
	 * since their lengths are read.
	 */
	private void showFestival(EcalendarTableDataFestivalBean f) {
		titleEditText.setText(f.title);
		titleEditText.setSelection(f.title.length());

		phoneEditText.setText(f.birthdayData.role.phone);
		phoneEditText.setSelection(f.birthdayData.role.phone.length());
	}

	/**
	 * Shows the chosen tab's text in the dark colour with the selected marker, and the others in
	 * grey; saved tabs other than the current one get alpha 0.6. It then loads that tab's bean
	 * into the form and the picker. The info icon shows only on the first tab, and the
	 * import-contact button only on the others.
	 */
	private void selectTab(final int index) {
		selectIndex = index;

		for (int i = 0; i < rls.length; i ++) {
			RelativeLayout v = rls[i];
			TextView tv = tvs[i];
			ImageView image = images[i];


			if (selectIndex == i) {
				tv.setTextColor(context.getResources().getColor(R.color.color_222222));
				image.setImageResource(R.drawable.btn_guide_selected);
			} else {
				tv.setTextColor(context.getResources().getColor(R.color.color_999999));
				image.setImageResource(R.drawable.btn_guide_notselected);

				if (isDones[i]) {
					com.nineoldandroids.view.ViewHelper.setAlpha(v, 0.6f);
				} else {
					com.nineoldandroids.view.ViewHelper.setAlpha(v, 1);
				}
			}
		}

		if (selectIndex < 4) {
			btn_done.setText(activity.getString(R.string.note_save) + defaultNames[selectIndex]);
			showFestival(festivals[selectIndex]);
			this.picker.setDate(festivals[selectIndex]);
		}

		if (selectIndex == 0) {
			view_binfo.setVisibility(View.VISIBLE);
			tv_import_contact.setVisibility(View.GONE);
		} else {
			view_binfo.setVisibility(View.GONE);
			tv_import_contact.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Copies the trimmed form values into the bean. The picker's array maps index 0 to isNormal
	 * and indexes 1 to 3 to year, month and day. Hour and minute are not read here, so they keep
	 * the values set in initFestivals.
	 */
	private void readInputs(EcalendarTableDataFestivalBean f) {
		f.title = titleEditText.getText().toString().trim();
		f.birthdayData.role.phone = phoneEditText.getText().toString().trim();

		if (!TextUtils.isEmpty(f.birthdayData.peoples.phone) && !f.birthdayData.role.phone.equals(CalendarUtils.formatPhone(f.birthdayData.peoples.phone))) {
			f.birthdayData.peoples.phone = CalendarUtils.formatPhone(f.birthdayData.peoples.phone);
		}

		int[] date = picker.getDate();
		f.isNormal = date[0];
		f.startYear = date[1];
		f.startMonth = date[2];
		f.startDate = date[3];
	}

	/**
	 * Returns true at the first field where the bean differs from the form. Titles and phones are
	 * compared after trimming, so added spaces alone do not count as a change.
	 */
	private boolean hasChanges(EcalendarTableDataFestivalBean f) {
		if (!f.title.equals(titleEditText.getText().toString().trim())) {
			return true;
		}

		if (!f.birthdayData.role.phone.equals(phoneEditText.getText().toString().trim())) {
			return true;
		}

		int[] date = picker.getDate();

		if (f.isNormal != date[0]) {
			return true;
		}

		if (f.startYear != date[1]) {
			return true;
		}

		if (f.startMonth != date[2]) {
			return true;
		}

		if (f.startDate != date[3]) {
			return true;
		}

		return false;
	}

	/**
	 * If the current tab's title still equals its default, it is replaced with a shorter fixed
	 * name before saving. A title the user typed is left as is.
	 */
	private void applyDefaultName() {
		switch (selectIndex) {
			case 0:
				if (festivals[0].title.equals(defaultNames[0])) {
					festivals[0].title = "我";
				}
				break;
			case 1:
				if (festivals[1].title.equals(defaultNames[1])) {
					festivals[1].title = "妈妈";
				}
				break;
			case 2:
				if (festivals[2].title.equals(defaultNames[2])) {
					festivals[2].title = "爸爸";
				}
				break;
			case 3:
				if (festivals[3].title.equals(defaultNames[3])) {
					festivals[3].title = "朋友";
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.btn_done) {
			// An empty phone is accepted. A non-empty phone that fails isPhoneNumber reopens the
			// keyboard with the cursor at the end, shows a toast and saves nothing.
			String phone = phoneEditText.getText().toString().trim();
			if (!TextUtils.isEmpty(phone) && !CalendarUtils.isPhoneNumber(phone)) {
				CalendarUtils.showSoftKeyboard(phoneEditText);
				phoneEditText.setSelection(phone.length());
				CalendarUtils.showToast(context, R.string.phone_invalid);
				return;
			}

			readInputs(festivals[selectIndex]);

			applyDefaultName();

			saveFestival(festivals[selectIndex]);

			isDones[selectIndex] = true;

			com.nineoldandroids.view.ViewHelper.setAlpha(rls[selectIndex], 0.4f);

			// For example, with selectIndex 2 and isDones {true, false, true, false}, i = 1 gives
			// (2 + 1) % 4 = 3, which is unsaved, so tab 3 opens next. If all four are done,
			// nextIndex stays -1 and the activity finishes.
			int nextIndex = -1;
			for (int i = 1; i < 4; i ++) {
				nextIndex = (selectIndex + i) % 4;
				if (!isDones[nextIndex]) {
					break;
				}
				nextIndex = -1;
			}

			if (nextIndex >= 0) {
				selectIndex = nextIndex;
				selectTab(selectIndex);
			} else {
				activity.finish();
			}
		} else if (id == R.id.view_info) {
			// Built on first use and reused afterwards; its single button is given a null
			// listener.
			if (usageDialog == null) {
				usageDialog = new NoticeDialog2(activity);
				usageDialog.setTitleText(context.getString(R.string.phone_usage_title));
				usageDialog.setMessage(context.getString(R.string.phone_usage_content));
				usageDialog.setFirstButton(context.getString(R.string.btn_ok), null);
			}
			usageDialog.show();
		} else if (id == R.id.tv_import_contact) {
			pickContact(festivals[selectIndex]);
		}
	}

	/**
	 * Derives the stored schedule from the bean's start fields. time is the birthday moment, and
	 * the next* fields are that moment minus advanceMillis seconds. With the default advance of 0
	 * they equal the start date, hour and minute. Returns the id from insertTableData.
	 */
	public long saveFestival(EcalendarTableDataFestivalBean f) {
		Calendar ca = Calendar.getInstance();
		f.updateTime = System.currentTimeMillis();
		f.isSync = 0;
		f.lineType = 2;
		f.flag = 5;
		// The month is converted back to Calendar's zero-based form. Seconds and milliseconds are
		// not set here, so they keep the values from getInstance.
		ca.set(f.startYear, f.startMonth - 1, f.startDate, f.startHour, f.startMinute);
		f.time = ca.getTimeInMillis();
		// reminder moment is the birthday time minus the advance
		ca.setTimeInMillis(ca.getTimeInMillis() - f.advanceMillis * 1000L);
		f.nextYear = ca.get(Calendar.YEAR);
		f.nextMonth = ca.get(Calendar.MONTH) + 1;
		f.nextDate = ca.get(Calendar.DAY_OF_MONTH);
		f.nextHour = ca.get(Calendar.HOUR_OF_DAY);
		f.nextMinute = ca.get(Calendar.MINUTE);
		f.cycle = 1;
		f.cycleWeek = 0;
		// 1003 (birthday) is the sub category, the same id passed as "catid" to SelectContactActivity.
		f.subCatId = 1003;
		f.data = f.getDataStr();

		long id = CalendarDatabase.getInstance(context).insertTableData(f);
		CalendarRefreshManager.getInstance(activity).saveNotice(f.eventId, f.flag, f.lineType, f.subCatId);

		return id;
	}

	/**
	 * With no contact phone on the bean, an empty contacts extra is sent. Otherwise a one-element
	 * JSON array with the contact's name, icon, phone and email is sent, which
	 * SelectContactActivity receives as its current contact. Both paths use request code 2001,
	 * which onActivityResult matches.
	 */
	private void pickContact(EcalendarTableDataFestivalBean f) {
		if (!(f.birthdayData != null && f.birthdayData.peoples != null && !TextUtils.isEmpty(f.birthdayData.peoples.phone))) {
			Intent intent=new Intent(activity, SelectContactActivity.class);
			intent.putExtra("catid", "1003");
			intent.putExtra("contacts", "");
			startActivityForResult(intent, 2001);
		} else {
			Intent intent = new Intent(activity, SelectContactActivity.class);
			JSONArray array = new JSONArray();
			JSONObject object;
			if (null != f.birthdayData.peoples) {
				object = new JSONObject();
				try {
					object.put("name", f.birthdayData.peoples.name);
					object.put("icon", f.birthdayData.peoples.icon);
					object.put("phone", f.birthdayData.peoples.phone);
					object.put("email", f.birthdayData.peoples.email);
					array.put(object);
				} catch (JSONException e) {
					com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
				}
			}
			intent.putExtra("contacts", array.toString());
			intent.putExtra("catid", "1003");
			startActivityForResult(intent, 2001);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request 2001 is handled. A malformed contacts string throws
		// JSONException in the constructor and is caught below, leaving the bean unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 2001:
					String jsonStr = data.getStringExtra("contacts");
					
					try {
						JSONArray jsonArray;
						jsonArray = new JSONArray(jsonStr);

						if (selectIndex >= 4) {
							return;
						}

						EcalendarTableDataFestivalBean f = festivals[selectIndex];

						// The stored contact is cleared first, so only the first returned contact
						// is kept. The form phone is taken from its formatted number, and an empty
						// result clears the form phone.
						f.birthdayData.peoples.clear();
						if (jsonArray.length() > 0) {							
							try {
								JSONObject object = jsonArray.getJSONObject(0);
								
								if (object.has("icon")) {
									f.birthdayData.peoples.icon = object.optString("icon");
								}
								if (object.has("phone")) {
									f.birthdayData.peoples.phone = object.optString("phone");
									f.birthdayData.role.phone = CalendarUtils.formatPhone(f.birthdayData.peoples.phone);
								}
								if (object.has("name")) {
									f.birthdayData.peoples.name = object.optString("name");
								}
							} catch (JSONException e) {
								com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
							}

						} else {
							f.birthdayData.role.phone = "";
						}
						// Refreshes the form from the bean. The picker date is left as it was,
						// since only the contact fields changed.
						showFestival(f);
					} catch (JSONException e) {
						com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
					}
					break;
			}
		}
	}

	@Override
	public boolean isSwipeBackEnabled() {
		return true;
	}
}
