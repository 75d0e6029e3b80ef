/*
 * Builds the form for creating or editing one reminder record and saves it to the calendar
 * database. onCreateView inflates the layout once, reads the arguments, then fills tableData and
 * festivalBean from guide preload data, from defaults or from a stored record loaded by id. The
 * date, advance and repeat dialogs write straight into those two beans and post handler messages
 * that refresh the matching labels. The public save() turns the start fields into an epoch time
 * and a next-reminder time, inserts or updates the row, then shows a result dialog or finishes the
 * host activity. getExitWarning compares the current text against a snapshot taken after an
 * existing record is loaded.
 */
package cn.ralvitor.ecalendar.tools.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppState;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarRefreshManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.EcalendarItemActions;
import cn.ralvitor.ecalendar.module.mine.ui.LoginTransActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataFestivalBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataFestivalBean;
import cn.ralvitor.ecalendar.refactoring.gson.bean.RecordGuideNetBean;
import cn.ralvitor.ecalendar.settings.ui.WxNotificationOpenActivity;
import cn.ralvitor.ecalendar.sync.AccountPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountUtils;
import cn.ralvitor.ecalendar.tools.notebook.AdvanceDialog;
import cn.ralvitor.ecalendar.tools.notebook.NoteTextHelper;
import cn.ralvitor.ecalendar.tools.ugc.AddUgcSuccessDialog;
import cn.ralvitor.ecalendar.tools.ugc.EventBeans;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Calendar;

/**
 * One onClick serves every clickable row by comparing the clicked view against the stored layout
 * references.
 */
public class AddMemorialFragment extends Fragment implements View.OnClickListener{
	private Activity activity;
	private View rootView;
	private EditText titleEdit;

	private ViewGroup timeLayout;
	private ViewGroup noticeLayout;
	private ViewGroup replyLayout;

	private TextView timeText;
	private TextView noticeText;
	private TextView replyText;
	private TextView gongNongText;
	private EditText remarkEdit;

	private AppPreferences appSettings;
	private AccountPrefs syncService;
	
	private RelativeLayout memorialLayout;
	private CalendarDatabase memorialManager;
	
	/**
	 * The record being edited and the object save() writes; loadBean can replace it with a stored
	 * instance.
	 */
	private EcalendarTableDataFestivalBean tableData;
	/**
	 * Holds the advance list and leap-month flag; save() attaches it to tableData as festivalData
	 * before serializing.
	 */
	private DataFestivalBean festivalBean;
	private RecordGuideNetBean.PreloadData preloadData;

	private boolean isGuideAdd = false;
	private boolean isEdit = false;
	/**
	 * -1 means a new record: it selects fillDefault, an insert in save() with flag 5, and the
	 * title-only exit check.
	 */
	private int dataId = -1;
	
	/**
	 * Stays empty for new records, since it is only compared when dataId is not -1.
	 */
	private String originalContent = "";
	
	private OnMemorialClickListener listener;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is kept across view recreation; a reused view is first detached from its old
		// parent, because adding a view that still has a parent throws IllegalStateException.
		if (rootView == null) {
			activity = getActivity();
			rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_add_memorial, null);
			// Arguments must be read before initViews, which uses isEdit, and initData must run
			// after it because it writes into the views.
			initArguments();
			initViews();
			initData();
		} else {
			ViewGroup group = (ViewGroup)rootView.getParent();
			if (group != null) {
				group.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initViews() {
		appSettings = AppPreferences.getInstance(activity);
		syncService = AccountPrefs.getInstance(activity);
		titleEdit = (EditText) rootView.findViewById(R.id.et_memorial_title);
		focusTitle();
		
		timeLayout = (LinearLayout) rootView.findViewById(R.id.ll_select_time_memorial);
		timeLayout.setOnClickListener(this);
		noticeLayout = (ViewGroup) rootView.findViewById(R.id.ll_select_notice_memorial);
		noticeLayout.setOnClickListener(this);
		replyLayout = (ViewGroup) rootView.findViewById(R.id.ll_select_reply_memorial);
		replyLayout.setOnClickListener(this);
		
		timeText = (TextView) rootView.findViewById(R.id.text_time_memorial);
		noticeText = (TextView) rootView.findViewById(R.id.text_notice_memorial);
		replyText = (TextView) rootView.findViewById(R.id.text_reply_memorial);
		remarkEdit = (EditText) rootView.findViewById(R.id.et_remark);
		gongNongText = (TextView) rootView.findViewById(R.id.tv_gongli_nongli);
		
		memorialLayout = (RelativeLayout) rootView.findViewById(R.id.memorial_layout);
		memorialLayout.setOnClickListener(this);
		// The row is hidden while editing an existing record.
		memorialLayout.setVisibility(isEdit ? View.GONE : View.VISIBLE);
	}
	
	private void initArguments() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			isGuideAdd = bundle.getBoolean("isGuideAdd", false);
			isEdit = bundle.getBoolean("isEdit", false);
			dataId = bundle.getInt("data_id", -1);
		}
		
		memorialManager = CalendarDatabase.getInstance(activity);
	}

	private void initData() {
		// Beans are created only once; loadBean may still swap tableData for a stored one.
		if (tableData == null) {
			tableData = new EcalendarTableDataFestivalBean();
			festivalBean = new DataFestivalBean();
		}
		// The guide path wins only when the static preload data exists; otherwise isGuideAdd falls
		// through to the dataId check.
		if (isGuideAdd && AppState.guidePreloadData != null) {
			preloadData = AppState.guidePreloadData;
			fillFromPreload();
		} else if (dataId == -1) {
			fillDefault();
		} else {
			loadBean();
			fillFromExisting();
			// The snapshot is taken after the fields are filled, so later differences come only
			// from the user.
			originalContent = buildContentSnapshot();
		}
	}

	/**
	 * Concatenates the title, time label, repeat label and remark with no separators; the reminder
	 * label is not part of it.
	 */
	private String buildContentSnapshot() {
		StringBuilder sb = new StringBuilder();
		sb.append(titleEdit.getText()).append(timeText.getText())
				.append(replyText.getText()).append(remarkEdit.getText());
		return sb.toString();
	}

	private void fillFromPreload() {
		// Starts at the current time, which stays in place when start_time is empty or not a
		// number.
		Calendar calendar = Calendar.getInstance();
		titleEdit.setText(preloadData.title);
		titleEdit.setSelection(preloadData.title.length());
		if (!TextUtils.isEmpty(preloadData.start_time)) {
			try {
				// start_time is read as epoch milliseconds.
				calendar.setTimeInMillis(Long.parseLong(preloadData.start_time));
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		tableData.startYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so January (0) is stored as 1.
		tableData.startMonth = calendar.get(Calendar.MONTH) + 1;
		tableData.startDate = calendar.get(Calendar.DATE);
		tableData.startHour = calendar.get(Calendar.HOUR_OF_DAY);
		tableData.startMinute = calendar.get(Calendar.MINUTE);

		if (!TextUtils.isEmpty(preloadData.is_normal)) {
			try {
				tableData.isNormal = Integer.parseInt(preloadData.is_normal);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}

		if (!TextUtils.isEmpty(preloadData.advance)) {
			try {
				// A negative advance turns the ring off but is still kept as the single advance
				// entry.
				tableData.advanceMillis = Integer.parseInt(preloadData.advance);
				if(tableData.advanceMillis < 0)
					tableData.isRing = 0;
				festivalBean.advances = new long[]{(long)(tableData.advanceMillis)};
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}else{
			// Default advance is 86400; save() multiplies it by 1000, so it is one day in seconds.
			tableData.advanceMillis = 86400;
			festivalBean.advances = new long[]{(long)(tableData.advanceMillis)};
		}
		noticeText.setText(NoteTextHelper.getReminderText(festivalBean.advances));

		if (!TextUtils.isEmpty(preloadData.cycle_type)) {
			try {
				int cycle = Integer.parseInt(preloadData.cycle_type);
				// An empty cycle_week counts as 0; a parse failure in either value leaves the
				// cycle fields unchanged.
				int cycleWeek = (TextUtils.isEmpty(preloadData.cycle_week) ? 0 : Integer.parseInt(preloadData.cycle_week));
				tableData.cycle = cycle;
				tableData.cycleWeek = cycleWeek;
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}else{
			// With no preload cycle the record gets cycle 1 and week 0, as in fillDefault.
			tableData.cycle = 1;
			tableData.cycleWeek = 0;
		}
		replyText.setText(CalendarUtils.getCycleText(tableData.cycle,tableData.cycleWeek));
		// The time label is refreshed through the handler, so it is set after this method returns.
		handler.sendEmptyMessage(MSG_SET_TIME);
	}

	private void fillDefault() {
		Calendar calendar = Calendar.getInstance();
		// All three date arguments must be non-zero, otherwise today's date is used.
		int year = getArguments().getInt("year", 0);
		int month = getArguments().getInt("month", 0);
		int date = getArguments().getInt("date", 0);
		if (year == 0 || month == 0 || date == 0) {
			tableData.startYear = calendar.get(Calendar.YEAR);
			tableData.startMonth = calendar.get(Calendar.MONTH) + 1;
			tableData.startDate = calendar.get(Calendar.DATE);
		}else{
			tableData.startYear = year;
			tableData.startMonth = month;
			tableData.startDate = date;
		}
		tableData.startHour = calendar.get(Calendar.HOUR_OF_DAY);
		// Only the current hour is kept; a form opened at 14:37 starts at 14:00.
		tableData.startMinute = 0;
		tableData.advanceMillis = 86400;
		
		festivalBean.advances = new long[]{(long)(tableData.advanceMillis)};
		noticeText.setText(NoteTextHelper.getReminderText(festivalBean.advances));
		
		timeText.setText(new StringBuilder().
				append(NoteTextHelper.formatDateFull(tableData.startYear, tableData.startMonth, tableData.startDate, tableData.isNormal == 1, true, festivalBean.isLeapMonth)).
				append(" ").
				append(CalendarUtils.formatTime(tableData.startHour, tableData.startMinute)));
		// isNormal 1 selects the gongli label, any other value the nongli label.
		if(tableData.isNormal == 1)
			gongNongText.setText(getString(R.string.bir_remind_gong_nong_title, getString(R.string.gongli)));
		else
			gongNongText.setText(getString(R.string.bir_remind_gong_nong_title, getString(R.string.nongli)));
		
		tableData.cycle = 1;
		tableData.cycleWeek = 0;
		replyText.setText(CalendarUtils.getCycleText(tableData.cycle,tableData.cycleWeek));
	}

	private void fillFromExisting() {
		// Reuses the stored festival data so its advances and leap-month flag carry over.
		if(tableData.festivalData != null)
			festivalBean = tableData.festivalData;
		else
			festivalBean = new DataFestivalBean();
		
		titleEdit.setText(tableData.title);
		titleEdit.setSelection(tableData.title.length());

		// With the ring off the advance is reset to one day so the dialog and save() still get a
		// value, while the label shows no reminder.
		if(tableData.isRing == 0){
			tableData.advanceMillis = 86400;
			festivalBean.advances = new long[]{(long)(tableData.advanceMillis)};
			noticeText.setText(R.string.noNotice);
		}else{
			// An empty advance list gets a single one-day entry.
			if(festivalBean.advances.length <= 0)
				festivalBean.advances = new long[]{(long)(86400)};
			noticeText.setText(NoteTextHelper.getReminderText(festivalBean.advances));
		}
		replyText.setText(CalendarUtils.getCycleText(tableData.cycle,tableData.cycleWeek));
		
		timeText.setText(new StringBuilder().
				append(NoteTextHelper.formatDateFull(tableData.startYear, tableData.startMonth, tableData.startDate, tableData.isNormal == 1, true, festivalBean.isLeapMonth)).
				append(" ").
				append(CalendarUtils.formatTime(tableData.startHour, tableData.startMinute)));
		if(tableData.isNormal == 1)
			gongNongText.setText(getString(R.string.bir_remind_gong_nong_title, getString(R.string.gongli)));
		else
			gongNongText.setText(getString(R.string.bir_remind_gong_nong_title, getString(R.string.nongli)));
		
		if(!TextUtils.isEmpty(tableData.note))
			remarkEdit.setText(tableData.note);
	}
	
	/**
	 * isCloseCountdown only controls whether the static guide data is cleared after a successful
	 * write (id greater than 0).
	 */
	public long save(boolean isCloseCountdown) {
		tableData.updateTime = System.currentTimeMillis();
		tableData.isSync = 0;
		tableData.lineType = 2;
		if (dataId == -1) {
			tableData.flag = 5;
		} else {
			tableData.flag = 6;
		}
		tableData.title = titleEdit.getText().toString().trim();
		tableData.note = remarkEdit.getText().toString().trim();
		
		Calendar calendar = Calendar.getInstance();
		// startYear 0 comes from the "always" choice in the date dialog and is replaced by the
		// current year here.
		int year = tableData.startYear == 0 ? calendar.get(Calendar.YEAR) : tableData.startYear;
		// Seconds and milliseconds are not reset by this set call, so they keep the values of the
		// current time.
		calendar.set(year, tableData.startMonth - 1, tableData.startDate, tableData.startHour,
			tableData.startMinute);
		tableData.time = calendar.getTimeInMillis();
		// next reminder time = event time minus the advance
		calendar.setTimeInMillis(calendar.getTimeInMillis() - tableData.advanceMillis * 1000l);
		// For an event at 09:00 with the default 86400, 86,400,000 ms are subtracted and the next
		// reminder lands at 09:00 the day before.
		tableData.nextYear = calendar.get(Calendar.YEAR);
		tableData.nextMonth = calendar.get(Calendar.MONTH) + 1;
		tableData.nextDate = calendar.get(Calendar.DATE);
		tableData.nextHour = calendar.get(Calendar.HOUR_OF_DAY);
		tableData.nextMinute = calendar.get(Calendar.MINUTE);
		tableData.subCatId = 1004;
		tableData.festivalData = festivalBean;
		// Must run after festivalData is assigned so the serialized data includes the current
		// advances.
		tableData.data = tableData.getDataStr();
		long eventId = 0l;
		if(dataId == -1){
			eventId = memorialManager.insertTableData(tableData);
			if (eventId > 0l && isCloseCountdown) {
				if (AppState.guidePreloadData != null) {
					AppState.guidePreloadData = null;
				}
			}
			// The new id is stored so the share action in showResultAndExit works with the
			// inserted row.
			tableData.eventId = (int)eventId;
			showResultAndExit(true);
		}else{
			// The update result is checked like an id; the refresh below uses the eventId that
			// came with the loaded record.
			eventId = memorialManager.updateTableData(tableData);
			if (eventId > 0l && isCloseCountdown) {
				if (AppState.guidePreloadData != null) {
					AppState.guidePreloadData = null;
				}
			}
			CalendarRefreshManager.getInstance(activity).saveNotice(tableData.eventId,tableData.flag,tableData.lineType,tableData.subCatId);
			showResultAndExit(false);
		}
		// Logged on both the insert and the update path.
		AdEventTracker.trackEvent("click", -13021L, 22, 0, "", "");
		return eventId;
	}
	
	/**
	 * showSharedDialog is true only after an insert.
	 */
	private void showResultAndExit(final boolean showSharedDialog) {
		// Returns without finishing when the fragment is no longer attached.
		if (getActivity() == null)
			return;
		// If either flag is set, no dialog is shown: a new record runs the item-click action with
		// no transition animation, then the activity finishes with RESULT_OK.
		if (appSettings.isUgcSuccessDialog() || syncService.isWxMpSubscribed()) {
			if(showSharedDialog){
				new EcalendarItemActions(activity).onItemClick(tableData);
				getActivity().overridePendingTransition(0, 0);
			}
			activity.setResult(Activity.RESULT_OK);
			((EFragmentActivity)activity).finishWithResult();
		} else {
			// The dialog branch is posted to the UI thread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AddUgcSuccessDialog dialog = new AddUgcSuccessDialog(activity);
					dialog.setUgcTitle(getString(R.string.catid_name5));
					dialog.setNotShowFlag(showSharedDialog);
					dialog.setListener(new AddUgcSuccessDialog.AddUgcSuccessListener() {
						
						@Override
						public void onOkClicked() {
							AdEventTracker.trackEvent("click", -2000L, 22, 0, "", "");
							WxNotificationOpenActivity.sourceType = 2;
							if (AccountUtils.isLogin(activity)) {
								Intent intent = new Intent(activity,WxNotificationOpenActivity.class);
								startActivity(intent);
							} else {
								Intent intent = new Intent(activity, LoginTransActivity.class);
								intent.putExtra("login_from", 1);
								startActivity(intent);
							}
							activity.setResult(Activity.RESULT_OK);
							((EFragmentActivity)activity).finishWithResult();
						}
						
						@Override
						public void onCancelClicked(boolean isShare) {
							// The share action runs only when the dialog reports isShare.
							if(isShare){
								new EcalendarItemActions(activity).onItemClick(tableData);
								getActivity().overridePendingTransition(0, 0);
							}
							activity.setResult(Activity.RESULT_OK);
							((EFragmentActivity)activity).finishWithResult();
						}
					});
					dialog.show();
					AdEventTracker.trackEvent("view", -2000L, 22, 0, "", "");
				}
			});
		}
	}
	
	private void loadBean() {
		// A null result keeps the empty beans made in initData.
		EcalendarTableDataFestivalBean loadBean = EventBeans.loadFestivalBean(activity, dataId);
		if (loadBean != null) {
			tableData = loadBean;
		}
	}
	
	@Override
	public void onClick(final View v) {
		if (v == timeLayout) {
			CalendarUtils.hideSoftKeyboard(titleEdit);
			showDateDialog();
		} else if (v == noticeLayout) {
			showAdvanceDialog();
		} else if(v == replyLayout){
			showCycleDialog();
		}else if(v == memorialLayout && listener != null){
			listener.onMemorialClick();
			AdEventTracker.trackEvent("click", -11101L, 22, 0, "", "");
		}
	}

	private void showAdvanceDialog() {
		hideKeyboard();
		AdvanceDialog dialog = new AdvanceDialog(activity);
		dialog.setListener(advanceListener);
		// When the ring is off the dialog gets -1 values instead of the kept one-day default.
		if(tableData.isRing != 0)
			dialog.setData(false, tableData.advanceMillis, festivalBean.advances, 1);
		else
			dialog.setData(false, -1, new long[]{-1}, 1);
		dialog.show();
	}
	
	AdvanceDialog.AdvanceListener advanceListener = new AdvanceDialog.AdvanceListener() {

		@Override
		public void onAdvanceSelected(long advance) {
			// A negative choice means no reminder; the one-day defaults keep later dialogs and
			// save() working.
			if(advance < 0){
				tableData.isRing = 0;
				festivalBean.advances = new long[]{(long)(86400)};
				tableData.advanceMillis = 86400;
			}else{
				tableData.isRing = 2;
				festivalBean.advances = new long[]{advance};
				tableData.advanceMillis = (int) advance;
			}
			handler.sendEmptyMessage(MSG_SET_NOTICE);
		}

		@Override
		public void onAdvancesSelected(long[] advances) {
			// An empty selection turns the ring off; either way advanceMillis becomes one day, so
			// save() computes the next-reminder time from one day rather than from the chosen
			// list.
			if(advances.length <= 0){
				festivalBean.advances = new long[]{(long)(86400)};
				tableData.isRing = 0;
			}else{
				festivalBean.advances = advances;
				tableData.isRing = 2;
			}
			tableData.advanceMillis = 86400;
			handler.sendEmptyMessage(MSG_SET_NOTICE);
		}

		@Override
		public void onCancel() {
			
		}
	};
	
	private void showDateDialog() {
		hideKeyboard();
		FestivalSelectDialog dialog = new FestivalSelectDialog(activity, true);
		dialog.setData(tableData, true, true, true, festivalBean.isLeapMonth);
		dialog.setOnSelectListener(new FestivalSelectDialog.DateTimeSelectListener() {
			@Override
			public void onSubmit(boolean isNormal, boolean isAlways, int year, int month, int date, int hour, int minute, int isLeapMonth) {
				// Choosing "always" stores year 0, which save() turns into the current year.
				tableData.startYear = isAlways ? 0 : year;
				tableData.startMonth = month;
				tableData.startDate = date;
				tableData.startHour = hour;
				tableData.startMinute = minute;
				festivalBean.isLeapMonth = isLeapMonth;
				// Runs only when the calendar type changes; leaving gongli while cycle is 3 resets
				// the cycle to 0 and refreshes the repeat label.
				if(tableData.isNormal != (isNormal ? 1 : 0)){
					tableData.isNormal = isNormal ? 1 : 0;
					if(tableData.isNormal != 1 && tableData.cycle == 3){
						tableData.cycle = 0;
						tableData.cycleWeek = 0;
						handler.sendEmptyMessage(MSG_SET_CYCLE);
					}
				}
				handler.sendEmptyMessage(MSG_SET_TIME);
			}

			@Override
			public void onCancel() {
			}
		});
		dialog.selectTab(1);
		dialog.show();
	}
	
	private void showCycleDialog() {
		hideKeyboard();
		RepeatFestivalDialog dialog = new RepeatFestivalDialog(activity);
		dialog.setListener(cycleListener);
		// The dialog reads the current record; the result returns through cycleListener.
		dialog.bind(tableData);
		dialog.show();
	}
	
	RepeatFestivalDialog.RepeatSelectListener cycleListener = new RepeatFestivalDialog.RepeatSelectListener() {
		@Override
		public void onSubmitRepeat(int cycleType, int cycleWeek) {
			tableData.cycle = cycleType;
			tableData.cycleWeek = cycleWeek;
			handler.sendEmptyMessage(MSG_SET_CYCLE);
		}

		@Override
		public void onCancelRepeat() {

		}
	};
	
	
	/**
	 * Message codes only need to be distinct within this handler.
	 */
	private static final int MSG_SET_TIME = 2003;
	private static final int MSG_SET_CYCLE = 2009;
	private static final int MSG_SET_NOTICE = 2008;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
	 * all label updates run there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_TIME:
				timeText.setText(new StringBuilder()
						.append(NoteTextHelper.formatDateFull(tableData.startYear, tableData.startMonth, tableData.startDate, tableData.isNormal == 1, true, festivalBean.isLeapMonth)).append(" ")
						.append(CalendarUtils.formatTime(tableData.startHour, tableData.startMinute)));
				if(tableData.isNormal == 1)
					gongNongText.setText(getString(R.string.bir_remind_gong_nong_title, getString(R.string.gongli)));
				else
					gongNongText.setText(getString(R.string.bir_remind_gong_nong_title, getString(R.string.nongli)));
				break;
			case MSG_SET_NOTICE:
				// isRing 0 shows the no-reminder text whatever the advance list holds.
				if(tableData.isRing == 0)
					noticeText.setText(R.string.noNotice);
				else{
					noticeText.setText(NoteTextHelper.getReminderText(festivalBean.advances));
				}
				break;
			case MSG_SET_CYCLE:
				replyText.setText(CalendarUtils.getCycleText(tableData.cycle, tableData.cycleWeek));
				break;
			default:
				break;
			}
		};
	};
	
	public void hideKeyboard() {
		CalendarUtils.hideSoftKeyboard(titleEdit);
	}
	
	public boolean isTitleEmpty() {
		return TextUtils.isEmpty(titleEdit.getText().toString().trim());
	}

	/**
	 * Returns an empty string when nothing would be lost: a new record warns only if the title is
	 * non-blank, an existing one if the snapshot changed.
	 */
	public String getExitWarning() {
		CalendarUtils.hideSoftKeyboard(titleEdit);
		if (dataId == -1) {
			if (!TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
				return activity.getString(R.string.lose_your_modify);
			}
		} else if (!buildContentSnapshot().equals(originalContent)) {
			return activity.getString(R.string.lose_your_modify);
		}
		return "";
	}
	
	/**
	 * The null check allows calls before initViews; the keyboard is shown 100 ms later through the
	 * handler.
	 */
	public void focusTitle() {
		if(titleEdit != null) {
			titleEdit.requestFocus();
			titleEdit.setSelection(titleEdit.getText().toString().trim().length());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					CalendarUtils.showSoftKeyboard(titleEdit);
				}
			}, 100);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void setListener(OnMemorialClickListener l){
		listener = l;
	}
	
	public interface OnMemorialClickListener{
		public void onMemorialClick();
	}
}
