/*
 * Fragment screen that creates a new birthday record or edits an existing one, binding an
 * EcalendarTableDataFestivalBean and its nested DataFestival4BirBean to a name field, a date and
 * time picker, a reminder picker, a phone field, a relation picker and a remark. onCreateView runs
 * readArguments, initViews and initData once, and initData fills the form from shared guide
 * preload data, from a default date, or from the record loaded by data_id. saveBirthday is a
 * public entry point that copies the form back into the bean and inserts or updates it through
 * CalendarDatabase. For new records it also inserts up to three stage records through
 * showCountdownHint and addStageReminder. Picker dialogs and child activities write their choices
 * back into the same beans, and getUnsavedWarning compares the form against a text snapshot taken
 * after loading.
 */
package cn.ralvitor.ecalendar.tools.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppState;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.InputState;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarRefreshManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.EcalendarItemActions;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;
import cn.ralvitor.ecalendar.module.mine.ui.LoginTransActivity;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataFestivalBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataFestival4BirBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataFestivalBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.RoleItem;
import cn.ralvitor.ecalendar.refactoring.gson.bean.RecordGuideNetBean;
import cn.ralvitor.ecalendar.settings.ImportBirthdayActivity;
import cn.ralvitor.ecalendar.settings.ui.WxNotificationOpenActivity;
import cn.ralvitor.ecalendar.sync.AccountPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountUtils;
import cn.ralvitor.ecalendar.tools.notebook.AdvanceDialog;
import cn.ralvitor.ecalendar.tools.notebook.NoteTextHelper;
import cn.ralvitor.ecalendar.tools.task.SelectContactActivity;
import cn.ralvitor.ecalendar.tools.ugc.AddUgcSuccessDialog;
import cn.ralvitor.ecalendar.tools.ugc.EventBeans;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddBirthdayFragment extends Fragment implements View.OnClickListener {
    private AppPreferences settingsManager;
    private AccountPrefs syncManager;
    /**
     * Inflated once and kept; later onCreateView calls return the same view, so the form keeps its
     * contents.
     */
    private View rootView = null;
    private Activity activity = null;
    /** 姓名 */
    private EditText nameEdit;
    /** 导入联系人 */
    private TextView importContactText;
    /** 时间选择 */
    private ViewGroup timeLayout;
    /** 提醒选择 */
    private ViewGroup noticeLayout;
    private TextView timeText;
    private TextView noticeText;
    private RelativeLayout roleLayout;
    private EditText phoneEdit;
    private TextView roleText;
    /**
     * Relation labels from a string array, indexed by role.relation minus one, so relation 1 maps
     * to element 0.
     */
    private String[] relationNames;
    /** 备注 */
    private EditText remarkEdit;
    /**
     * Role that saveBirthday stores as birthdayBean.role. It starts as a new object, fillRoleInfo
     * swaps in the loaded role, and the phone watcher writes each edit into whichever object is
     * current.
     */
    private RoleItem role = new RoleItem();
    private TextView calendarTypeText;
    private TextView findBirthText;

    private boolean guideAdd = false;
    /**
     * Id of the record being edited. -1, the default when the argument is absent, means a new
     * record and selects insert rather than update throughout.
     */
    private int dataId = -1;
    private CalendarDatabase birthdayManager;
    /**
     * Record being built or edited. birthdayBean is normally the same object as
     * festivalBean.birthdayData: initData links them for a new bean and fillFromBean relinks them
     * after loading.
     */
    private EcalendarTableDataFestivalBean festivalBean;
    private DataFestival4BirBean birthdayBean;
    /**
     * Shared guide data taken from AppState in initData; saveBirthday clears the shared copy after
     * a successful save when asked to.
     */
    private RecordGuideNetBean.PreloadData preloadData;
    /** 数据变更检测 */
    private String originalState = "";
    /**
     * Stage numbers passed to addStageReminder. As final fields with constant initializers they
     * are constant variables, which is why the switch there can use them as case labels.
     */
    final int stageFirst = 1;
    final int stageSecond = 2;
    final int stageThird = 3;
    /**
     * Receives choices from the AdvanceDialog opened by showAdvancePicker. Both callbacks reset
     * advanceMillis to 0 and refresh the label, so the next* fields that saveBirthday computes for
     * the main record equal the start fields after any pick.
     */
    private AdvanceDialog.AdvanceListener advanceListener = new AdvanceDialog.AdvanceListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onAdvancesSelected(long[] advances) {
            // An empty selection means no reminder: isRing becomes 0 while advances falls back to
            // the same-day and one-day-before pair (0 and 86400 seconds), so the array is never
            // left empty. Any non-empty selection is kept as is with isRing 2.
            if (advances.length <= 0) {
                birthdayBean.advances = new long[] { 0, 24 * 60 * 60 };
                festivalBean.isRing = 0;
            } else {
                birthdayBean.advances = advances;
                festivalBean.isRing = 2;
            }
            festivalBean.advanceMillis = 0;
            refreshNoticeText();
        }

        @Override
        public void onAdvanceSelected(long advance) {
            // Only the sign of the single value is used here: a negative value turns reminders off
            // and any other sets isRing to 2. In both cases advances is reset to the default pair
            // below.
            if (advance < 0) {
                festivalBean.isRing = 0;
            } else {
                festivalBean.isRing = 2;
            }
            birthdayBean.advances = new long[] { 0, 24 * 60 * 60 };
            festivalBean.advanceMillis = 0;
            refreshNoticeText();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the form only on the first call. readArguments must run before initData, which
        // reads dataId and guideAdd, and initViews must run before it too, because every fill path
        // writes into the views.
        if (rootView == null) {
            activity = getActivity();
            rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_add_birthday, null);
            readArguments();
            initViews();
            initData();
        } else {
            // On a repeat call the cached view may still be attached to the previous container.
            // Android does not let a view that has a parent be added to another one, so it is
            // detached first.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (null != args) {
            // Argument keys read here are isGuideAdd and data_id; fillDefaultDate later reads
            // year, month and date from the same bundle.
            guideAdd = args.getBoolean("isGuideAdd", false);
            dataId = args.getInt("data_id", -1);
        }
        // The labels and the database handle are fetched here so that initData, which runs next,
        // can load a record and fillRoleInfo can map relations.
        relationNames = activity.getResources().getStringArray(R.array.bir_remind_relation_array);
        birthdayManager = CalendarDatabase.getInstance(activity);
    }

    private void initViews() {
        settingsManager = AppPreferences.getInstance(activity);
        syncManager = AccountPrefs.getInstance(activity);

        nameEdit = (EditText) rootView.findViewById(R.id.et_birthday_name);
        // Requests focus and the keyboard as soon as the name field exists; the keyboard itself
        // appears after the short delay posted by focusNameField.
        focusNameField();
        importContactText = (TextView) rootView.findViewById(R.id.tv_import_contact);
        importContactText.setOnClickListener(this);
        timeLayout = (ViewGroup) rootView.findViewById(R.id.ll_select_time_birthday);
        timeLayout.setOnClickListener(this);
        noticeLayout = (ViewGroup) rootView.findViewById(R.id.ll_select_notice_birthday);
        noticeLayout.setOnClickListener(this);
        timeText = (TextView) rootView.findViewById(R.id.text_time_birthday);
        noticeText = (TextView) rootView.findViewById(R.id.text_notice_birthday);

        roleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_remind_role);
        roleLayout.setOnClickListener(this);
        phoneEdit = (EditText) rootView.findViewById(R.id.et_phone);
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // A TextWatcher also fires on setText, so programmatic fills (fillRoleInfo,
                // contact import) copy the phone into role and clear the shared InputState.isSaved
                // flag just as typing does.
                role.phone = s.toString();
                InputState.isSaved = false;
            }
        });
        roleText = (TextView) rootView.findViewById(R.id.tv_remind_role);

        remarkEdit = (EditText) rootView.findViewById(R.id.et_remark);
        calendarTypeText = (TextView) rootView.findViewById(R.id.tv_gongli_nongli);
        findBirthText = (TextView) rootView.findViewById(R.id.tv_find_birth);
        findBirthText.setOnClickListener(this);
        applyTheme();
    }

    private void applyTheme() {
        findBirthText.setTextColor(ThemeColors.themeColor);
        // 50 dp converted to pixels and used for all four corner radii, so both buttons get a
        // rounded outline in the theme color.
        int dimen = CalendarUtils.dipToPx(ApplicationManager.appContext, 50.0F);
        CalendarUtils.setRoundBackground(importContactText, 1, ThemeColors.themeColor, ThemeColors.themeColor, -1, -1, dimen, dimen, dimen, dimen);
        CalendarUtils.setRoundBackground(findBirthText, 1, ThemeColors.themeColor, ThemeColors.themeColor, -1, -1, dimen, dimen, dimen, dimen);

        importContactText.setTextColor(ThemeColors.themeColor);
        findBirthText.setTextColor(ThemeColors.themeColor);
    }

    private void initData() {
        // festivalBean is null on the first call, so a fresh bean pair is created and linked. In
        // edit mode loadBirthdayById may replace festivalBean afterwards.
        if (festivalBean == null) {
            festivalBean = new EcalendarTableDataFestivalBean();
            birthdayBean = new DataFestival4BirBean();
            festivalBean.birthdayData = birthdayBean;
        }
        // Three ways to fill the form: guide preload data when opened in guide mode and the shared
        // data is still present, a default date for a new record, or the stored record for an
        // edit. Only the edit path records originalState, because getUnsavedWarning compares
        // snapshots only when dataId is not -1.
        if (guideAdd && AppState.guidePreloadData != null) {
            preloadData = AppState.guidePreloadData;
            fillFromPreload();
        } else {
            if (dataId == -1) {
                fillDefaultDate();
            } else {
                loadBirthdayById();
                fillFromBean();
                originalState = getStateSnapshot();
            }
        }
    }

    private String getStateSnapshot() {
        // Concatenates the visible texts of name, date, phone, reminder, relation and remark.
        // Anything not shown in these views, such as the contact icon, plays no part in the
        // comparison.
        StringBuffer buff = new StringBuffer();
        buff.append(nameEdit.getText());
        buff.append(timeText.getText());
        buff.append(phoneEdit.getText());
        buff.append(noticeText.getText());
        buff.append(roleText.getText());
        buff.append(remarkEdit.getText());
        return buff.toString();
    }

    private void fillFromPreload() {
        // Defaults to the current time, which is kept when start_time is empty or fails to parse
        // as epoch milliseconds.
        Calendar calendar = Calendar.getInstance();
        nameEdit.setText(preloadData.title);
        nameEdit.setSelection(preloadData.title.length());
        if (!TextUtils.isEmpty(preloadData.start_time)) {
            try {
                calendar.setTimeInMillis(Long.parseLong(preloadData.start_time));
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
        // Calendar months are 0-based, hence the +1; the bean stores 1-based months, as the -1 in
        // saveBirthday when converting back shows.
        festivalBean.startYear = calendar.get(Calendar.YEAR);
        festivalBean.startMonth = calendar.get(Calendar.MONTH) + 1;
        festivalBean.startDate = calendar.get(Calendar.DATE);
        festivalBean.startHour = calendar.get(Calendar.HOUR_OF_DAY);
        festivalBean.startMinute = calendar.get(Calendar.MINUTE);
        // is_normal is parsed only when present; otherwise isNormal keeps the value the bean
        // already had.
        if (!TextUtils.isEmpty(preloadData.is_normal)) {
            try {
                festivalBean.isNormal = Integer.parseInt(preloadData.is_normal);
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
        // advance is a number of seconds, since saveBirthday multiplies advanceMillis by 1000. A
        // negative value turns reminders off. The parsed value becomes the only entry of advances;
        // for example "3600" gives advances {3600} and a reminder one hour before the start time.
        if (!TextUtils.isEmpty(preloadData.advance)) {
            try {
                festivalBean.advanceMillis = Integer.parseInt(preloadData.advance);
                if (festivalBean.advanceMillis < 0) {
                    festivalBean.isRing = 0;
                }
                birthdayBean.advances = new long[] { festivalBean.advanceMillis };
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        } else {
            // 默认当天和提前一天提醒
            festivalBean.advanceMillis = 0;
            birthdayBean.advances = new long[] { 0, 24 * 60 * 60 };
        }
        noticeText.setText(NoteTextHelper.getReminderText(birthdayBean.advances));
    }

    private void fillDefaultDate() {
        int[] todayArr = CalendarUtils.getCurrentDateTime();
        Bundle bundle = getArguments();
        // Date passed by the caller; any missing part (0) makes the form use today instead.
        int year = bundle.getInt("year", 0);
        int month = bundle.getInt("month", 0);
        int day = bundle.getInt("date", 0);
        if (year == 0 || month == 0 || day == 0) {
            year = todayArr[0];
            month = todayArr[1];
            day = todayArr[2];
        } else {
            // Dates are compared as yyyymmdd integers, e.g. 2024-03-15 becomes 20240315, so a
            // passed date later than today is replaced by today.
            if (todayArr[0] * 10000 + todayArr[1] * 100 + todayArr[2] < year * 10000 + month * 100 + day) {
                year = todayArr[0];
                month = todayArr[1];
                day = todayArr[2];
            }
        }
        // The chosen gongli date is stored in its nongli form. Elements 0 to 2 of the result are
        // used as year, month and day and element 6 as the leap-month flag; isNormal 0 below marks
        // the stored values as that form.
        long[] nongliArr = new CnNongLiManager().calGongliToNongli(year, month, day);
        festivalBean.startYear = (int) nongliArr[0];
        festivalBean.startMonth = (int) nongliArr[1];
        festivalBean.startDate = (int) nongliArr[2];
        birthdayBean.isLeapMonth = (int) nongliArr[6];
        // Start time defaults to the current hour (element 3 of the current date-time) on the full
        // hour.
        festivalBean.startHour = todayArr[3];
        festivalBean.startMinute = 0;
        festivalBean.isNormal = 0;

        festivalBean.advanceMillis = 0;
        // Default reminders are the same day (0) and one day before (86400 seconds); advanceMillis
        // 0 keeps the main record's next* fields equal to the start fields.
        birthdayBean.advances = new long[] { 0, 24 * 60 * 60 };
        noticeText.setText(NoteTextHelper.getReminderText(birthdayBean.advances));
        timeText.setText(NoteTextHelper.formatDateFull(festivalBean.startYear, festivalBean.startMonth, festivalBean.startDate,
                festivalBean.isNormal == 1 ? true : false, true, birthdayBean.isLeapMonth) + " "+ CalendarUtils.formatTime(festivalBean.startHour, festivalBean.startMinute));
        if (festivalBean.isNormal == 1) {
            calendarTypeText.setText(getString(R.string.bir_remind_gong_nong_title, getString(R.string.gongli)));
        } else {
            calendarTypeText.setText(getString(R.string.bir_remind_gong_nong_title, getString(R.string.nongli)));
        }
        // The find-birthday shortcut is offered only for new records; fillFromBean hides it.
        findBirthText.setVisibility(View.VISIBLE);
        roleLayout.setVisibility(View.VISIBLE);
    }

    private void fillFromBean() {
        if (festivalBean.birthdayData != null) {
            // Relinks birthdayBean to the loaded bean's nested data so later edits land in the
            // object that saveBirthday serializes. When the loaded bean has no nested data a fresh
            // one is used, and saveBirthday attaches it before saving.
            birthdayBean = festivalBean.birthdayData;
        } else {
            birthdayBean = new DataFestival4BirBean();
        }

        nameEdit.setText(festivalBean.title);
        nameEdit.setSelection(festivalBean.title.length());

        // isRing 0 means reminders are off: the label shows the no-reminder text and advances is
        // reset to the default pair. A record with reminders on but no stored advances also gets
        // the default pair.
        if (festivalBean.isRing == 0) {
            festivalBean.advanceMillis = 0;
            birthdayBean.advances = new long[] { 0, 24 * 60 * 60 };
            noticeText.setText(R.string.noNotice);
        } else {
            if (null == birthdayBean.advances || birthdayBean.advances.length <= 0) {
                birthdayBean.advances = new long[] { 0, 24 * 60 * 60 };
            }
            noticeText.setText(NoteTextHelper.getReminderText(birthdayBean.advances));
        }

        timeText.setText(NoteTextHelper.formatDateFull(festivalBean.startYear, festivalBean.startMonth, festivalBean.startDate,
                festivalBean.isNormal == 1 ? true : false, true, birthdayBean.isLeapMonth) + " "+ CalendarUtils.formatTime(festivalBean.startHour, festivalBean.startMinute));
        if (festivalBean.isNormal == 1) {
            calendarTypeText.setText(getString(R.string.bir_remind_gong_nong_title, getString(R.string.gongli)));
        } else {
            calendarTypeText.setText(getString(R.string.bir_remind_gong_nong_title, getString(R.string.nongli)));
        }
        fillRoleInfo();
        findBirthText.setVisibility(View.GONE);
        roleLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(festivalBean.note)) {
            remarkEdit.setText(festivalBean.note);
        }
    }

    private void fillRoleInfo() {
        // Loads the stored role into the form. relation_desc wins over the numeric relation;
        // otherwise a relation in 1..relationNames.length picks its label (relation 3 shows
        // element 2) and writes it back into relation_desc so it is saved. Out-of-range values,
        // including 0, leave the label as it is.
        if (null != birthdayBean && null != birthdayBean.role) {
            // Replacing the field means the phone watcher and saveBirthday both work on the loaded
            // role from here on.
            role = birthdayBean.role;
            if (!TextUtils.isEmpty(role.phone)) {
                phoneEdit.setText(role.phone);
            }
            if (!TextUtils.isEmpty(role.relation_desc)) {
                roleText.setText(role.relation_desc);
            } else if (role.relation - 1 < 0 || role.relation - 1 >= relationNames.length) {
            } else {
                roleText.setText(relationNames[role.relation - 1]);
                role.relation_desc = relationNames[role.relation - 1];
            }
        }
    }

    /**
     * Copies the form into festivalBean and saves it, returning the row id from insert or the
     * result of update. clearPending controls whether the shared guide data is dropped after a
     * positive result. For new records the stage records are inserted first, inside
     * showCountdownHint, before the main record. It ends by calling showSuccessAndFinish, which
     * may close the hosting activity before this method returns.
     */
    public long saveBirthday(boolean clearPending) {
        hideInputMethod();
        festivalBean.updateTime = System.currentTimeMillis();
        festivalBean.isSync = 0;
        festivalBean.lineType = 2;
        // flag 5 is used for a new record and 6 for an edit; the stage records added for a new
        // record also use 5.
        if(dataId == -1){
            festivalBean.flag = 5;
            showCountdownHint();//倒数提醒
        }else{
            festivalBean.flag = 6;
        }
        festivalBean.title = nameEdit.getText().toString().trim();
        festivalBean.note = remarkEdit.getText().toString().trim();

        Calendar calendar = Calendar.getInstance();
        // A start year of 0, the date picker's year-less choice, is replaced by the current year.
        // Calendar.set leaves seconds and milliseconds at the current time's values, so time is
        // not rounded to the minute.
        calendar.set(festivalBean.startYear == 0 ? calendar.get(Calendar.YEAR) : festivalBean.startYear,
                festivalBean.startMonth - 1, festivalBean.startDate, festivalBean.startHour, festivalBean.startMinute);
        // The reminder moment is time minus advanceMillis seconds; e.g. advanceMillis 86400 moves
        // next* one day back, while 0 leaves next* equal to the start fields.
        festivalBean.time = calendar.getTimeInMillis();
        // 提醒时间
        calendar.setTimeInMillis(calendar.getTimeInMillis() - festivalBean.advanceMillis * 1000);
        festivalBean.nextYear = calendar.get(Calendar.YEAR);
        festivalBean.nextMonth = calendar.get(Calendar.MONTH) + 1;
        festivalBean.nextDate = calendar.get(Calendar.DATE);
        festivalBean.nextHour = calendar.get(Calendar.HOUR_OF_DAY);
        festivalBean.nextMinute = calendar.get(Calendar.MINUTE);

        // Fixed repeat and category values for birthday records; pickContact passes the same 1003
        // as catid.
        festivalBean.cycle = 1;
        festivalBean.cycleWeek = 0;
        festivalBean.subCatId = 1003;

        // role and birthdayData must be attached before getDataStr, whose result is stored in
        // data, or the saved data would lack them.
        birthdayBean.role = role;
        festivalBean.birthdayData = birthdayBean;
        festivalBean.data = festivalBean.getDataStr();

        long resId = -1;
        if (dataId == -1) {
            resId = birthdayManager.insertTableData(festivalBean);
            // Only a positive result with clearPending set drops the shared guide data, so a
            // failed save keeps it for another attempt.
            if (resId > 0 && clearPending) {
                if (AppState.guidePreloadData != null) {
                    AppState.guidePreloadData = null;
                }
            }
            // The id is stored even when the insert returned a non-positive value;
            // showSuccessAndFinish(true) may then open this bean's item view.
            festivalBean.eventId = (int) resId;
            showSuccessAndFinish(true);

        } else {
            // After an update, saveNotice is called with the record's existing eventId and the
            // same flag, line type and sub category.
            resId = birthdayManager.updateTableData(festivalBean);
            if (resId > 0 && clearPending) {
                if (AppState.guidePreloadData != null) {
                    AppState.guidePreloadData = null;
                }
            }
            CalendarRefreshManager.getInstance(activity).saveNotice(festivalBean.eventId, festivalBean.flag, festivalBean.lineType,
                    festivalBean.subCatId);
            showSuccessAndFinish(false);
        }
        AdEventTracker.trackEvent("click", -12031L, 22, 0, "", "");
        return resId;
    }

    /**
     * Chooses which stage records to add from how long ago the birth moment was. Nongli dates are
     * first converted with nongliToGongli using the leap flag, so the comparison is on gongli
     * dates; calendarNext is the same moment one year later. Each chosen case adds its stages,
     * logs a view event and shows a toast starting with the name.
     */
    private void showCountdownHint() {
        Calendar calendar = Calendar.getInstance();
        Calendar calendarNext = Calendar.getInstance();
        long currentTime = System.currentTimeMillis();
        if (festivalBean.isNormal == 1) {
            calendar.set(festivalBean.startYear, festivalBean.startMonth - 1, festivalBean.startDate, festivalBean.startHour, festivalBean.startMinute);
            calendarNext.set(festivalBean.startYear + 1, festivalBean.startMonth - 1, festivalBean.startDate, festivalBean.startHour, festivalBean.startMinute);
        } else {
            CnNongLiManager cnNongLiManager = new CnNongLiManager();
            long[] solar = cnNongLiManager.nongliToGongli(festivalBean.startYear, festivalBean.startMonth, festivalBean.startDate, festivalBean.birthdayData.isLeapMonth == 1 ? true : false);
            calendar.set((int) solar[0], (int) solar[1] - 1, (int) solar[2], festivalBean.startHour, festivalBean.startMinute);
            calendarNext.set((int) solar[0] + 1, (int) solar[1] - 1, (int) solar[2], festivalBean.startHour, festivalBean.startMinute);
        }
        // Birth in the past: days is whole elapsed days (milliseconds / 86,400,000). 0 to 29 days
        // adds all three stages; 30 to 98 adds the second and third; 99 or more adds only the
        // third, and only before the first anniversary, otherwise nothing. Example: 40 days ago
        // adds the second and third.
        if (currentTime >= calendar.getTimeInMillis()) {
            int days = (int) ((currentTime - calendar.getTimeInMillis()) / (1000 * 24 * 60 * 60));
            if (days <= 29) {
                addStageReminder(stageFirst);
                addStageReminder(stageSecond);
                addStageReminder(stageThird);
                AdEventTracker.trackEvent("view", -12034L, 22, 0, "", "");
                CalendarUtils.showToast(getActivity(), nameEdit.getText().toString().trim() + getString(R.string.ugc_count_down_3_str));
            } else if (days < 99) {
                addStageReminder(stageSecond);
                addStageReminder(stageThird);
                AdEventTracker.trackEvent("view", -12034L, 22, 0, "", "");
                CalendarUtils.showToast(getActivity(), nameEdit.getText().toString().trim() + getString(R.string.ugc_count_down_2_str));
            } else {
                if (currentTime < calendarNext.getTimeInMillis()) {
                    addStageReminder(stageThird);
                    AdEventTracker.trackEvent("view", -12034L, 22, 0, "", "");
                    CalendarUtils.showToast(getActivity(), nameEdit.getText().toString().trim() + getString(R.string.ugc_count_down_1_str));
                }
            }
        } else {
            // A birth moment later than now gets all three stages.
            addStageReminder(stageFirst);
            addStageReminder(stageSecond);
            addStageReminder(stageThird);
            AdEventTracker.trackEvent("view", -12034L, 22, 0, "", "");
            CalendarUtils.showToast(getActivity(), nameEdit.getText().toString().trim() + getString(R.string.ugc_count_down_3_str));
        }
    }

    /**
     * Builds and inserts a separate record with sub category 1005 for one stage. Its date is the birth
     * date plus 29 days, plus 99 days, or plus one year. Offsets are always applied to the solar
     * date. For a lunar birthday the result is converted back to lunar together with its leap
     * flag.
     */
    private void addStageReminder(int stage) {
        // Copies type, start fields and remark from the main record; the start fields are
        // overwritten per stage below. festivalData is a fresh DataFestivalBean rather than
        // birthday data, so the stage record carries its own reminder list.
        EcalendarTableDataFestivalBean stageFestivalBean = new EcalendarTableDataFestivalBean();
        stageFestivalBean.isNormal = festivalBean.isNormal;
        stageFestivalBean.updateTime = System.currentTimeMillis();
        stageFestivalBean.isSync = 0;
        stageFestivalBean.lineType = 2;
        stageFestivalBean.flag = 5;
        stageFestivalBean.startYear = festivalBean.startYear;
        stageFestivalBean.startMonth = festivalBean.startMonth;
        stageFestivalBean.startDate = festivalBean.startDate;
        stageFestivalBean.startHour = festivalBean.startHour;
        stageFestivalBean.startMinute = festivalBean.startMinute;
        stageFestivalBean.note = remarkEdit.getText().toString().trim();
        stageFestivalBean.festivalData = new DataFestivalBean();

        Calendar calendar = Calendar.getInstance();
        CnNongLiManager cnNongLiManager = new CnNongLiManager();
        int year, month, day;
        long[] solar;
        // Both branches leave calendar at the birth moment in gongli form, with year, month and
        // day as its 1-based parts. The nongli branch falls back to leap flag 0 when no birthday
        // data is attached.
        if (stageFestivalBean.isNormal == 1) {
            calendar.set(festivalBean.startYear, festivalBean.startMonth - 1, festivalBean.startDate, festivalBean.startHour, festivalBean.startMinute);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DATE);
        } else {
            int isLeapMonth = festivalBean.birthdayData != null ? festivalBean.birthdayData.isLeapMonth : 0;
            solar = cnNongLiManager.nongliToGongli(festivalBean.startYear, festivalBean.startMonth, festivalBean.startDate, isLeapMonth == 1 ? true : false);
            calendar.set((int) solar[0], (int) solar[1] - 1, (int) solar[2], festivalBean.startHour, festivalBean.startMinute);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DATE);
        }
        // Offsets rely on Calendar's lenient rollover and keep the hour and minute set above.
        // Example: birth 2024-01-10 gives day 39 for the first stage, i.e. 2024-02-08, and day 109
        // for the second, i.e. 2024-04-18. For a nongli record each result is converted back with
        // calGongliToNongli, storing element 6 as the leap flag.
        switch (stage) {
            case stageFirst:
                day = day +29;
                calendar.set(year, month - 1, day);
                if (stageFestivalBean.isNormal == 1) {
                    stageFestivalBean.startYear = calendar.get(Calendar.YEAR);
                    stageFestivalBean.startMonth = calendar.get(Calendar.MONTH) + 1;
                    stageFestivalBean.startDate = calendar.get(Calendar.DATE);
                } else {
                    solar = cnNongLiManager.calGongliToNongli(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
                    stageFestivalBean.startYear = (int) solar[0];
                    stageFestivalBean.startMonth = (int) solar[1];
                    stageFestivalBean.startDate = (int) solar[2];
                    stageFestivalBean.leapMonthFlag = (int)solar[6];
                    if (stageFestivalBean.festivalData != null) {
                        stageFestivalBean.festivalData.isLeapMonth = (int) solar[6];
                    }
                }
                stageFestivalBean.title = nameEdit.getText().toString().trim() + getString(R.string.ugc_count_down_manyue_str);
                break;
            case stageSecond:
                day = day + 99;
                calendar.set(year, month - 1, day);
                if (stageFestivalBean.isNormal == 1) {
                    stageFestivalBean.startYear = calendar.get(Calendar.YEAR);
                    stageFestivalBean.startMonth = calendar.get(Calendar.MONTH) + 1;
                    stageFestivalBean.startDate = calendar.get(Calendar.DATE);
                } else {
                    solar = cnNongLiManager.calGongliToNongli(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
                    stageFestivalBean.startYear = (int) solar[0];
                    stageFestivalBean.startMonth = (int) solar[1];
                    stageFestivalBean.startDate = (int) solar[2];
                    stageFestivalBean.leapMonthFlag = (int)solar[6];
                    if (stageFestivalBean.festivalData != null) {
                        stageFestivalBean.festivalData.isLeapMonth = (int) solar[6];
                    }
                }
                stageFestivalBean.title = nameEdit.getText().toString().trim() + getString(R.string.ugc_count_down_baisui_str);
                break;
            case stageThird:
                // Same month and day one year later, e.g. 2024-01-10 becomes 2025-01-10; a Feb 29
                // birth rolls over to Mar 1, because the following year has no Feb 29.
                calendar.set(year + 1, month - 1, day);
                if (stageFestivalBean.isNormal == 1) {
                    stageFestivalBean.startYear = calendar.get(Calendar.YEAR);
                    stageFestivalBean.startMonth = calendar.get(Calendar.MONTH) + 1;
                    stageFestivalBean.startDate = calendar.get(Calendar.DATE);
                } else {
                    solar = cnNongLiManager.calGongliToNongli(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
                    stageFestivalBean.startYear = (int) solar[0];
                    stageFestivalBean.startMonth = (int) solar[1];
                    stageFestivalBean.startDate = (int) solar[2];
                    stageFestivalBean.leapMonthFlag = (int)solar[6];
                    if (stageFestivalBean.festivalData != null) {
                        stageFestivalBean.festivalData.isLeapMonth = (int) solar[6];
                    }
                }
                stageFestivalBean.title = nameEdit.getText().toString().trim() + getString(R.string.ugc_count_down_zhuazhou_str);
                break;
            default:
                break;
        }
        long gongliTime =  calendar.getTimeInMillis();
        stageFestivalBean.time = calendar.getTimeInMillis();
        long remindTime =  calendar.getTimeInMillis();
        // Stages more than three days away (259,200,000 ms, which still fits in an int) remind
        // three days early with advances {259200 seconds}. Nearer or past stages remind at the
        // stage moment with advances {0}.
        if(gongliTime - System.currentTimeMillis() > 3*24*60*60*1000){
            remindTime =  calendar.getTimeInMillis() - 3*24*60*60*1000;
            if(stageFestivalBean.festivalData.advances != null && stageFestivalBean.festivalData.advances.length>0){
                stageFestivalBean.festivalData.advances = new long[]{3*24*60*60L};
            }else{
                stageFestivalBean.festivalData.advances = new long[]{3*24*60*60L};
            }
        }else{
            if(stageFestivalBean.festivalData.advances != null && stageFestivalBean.festivalData.advances.length>0){
                stageFestivalBean.festivalData.advances = new long[]{0};
            }else{
                stageFestivalBean.festivalData.advances = new long[]{0};
            }
        }
        // advanceMillis mirrors the single advance in seconds, and next* are taken from
        // remindTime, so for a far stage they fall three days before the start fields.
        stageFestivalBean.advanceMillis = stageFestivalBean.festivalData.advances[0];
        calendar.setTimeInMillis(remindTime);
        stageFestivalBean.nextYear = calendar.get(Calendar.YEAR);
        stageFestivalBean.nextMonth = calendar.get(Calendar.MONTH) + 1;
        stageFestivalBean.nextDate = calendar.get(Calendar.DATE);
        stageFestivalBean.nextHour = calendar.get(Calendar.HOUR_OF_DAY);
        stageFestivalBean.nextMinute = calendar.get(Calendar.MINUTE);
        // Sub category 1005 differs from the 1003 that saveBirthday gives the main record.
        stageFestivalBean.subCatId = 1005;
        stageFestivalBean.nextYear = calendar.get(Calendar.YEAR);
        stageFestivalBean.nextMonth = calendar.get(Calendar.MONTH) + 1;
        stageFestivalBean.nextDate = calendar.get(Calendar.DATE);
        stageFestivalBean.nextHour = calendar.get(Calendar.HOUR_OF_DAY);
        stageFestivalBean.nextMinute = calendar.get(Calendar.MINUTE);
        // Serialized only after all fields, including festivalData's advances, are set.
        stageFestivalBean.data = stageFestivalBean.getDataStr();
        if (dataId == -1) {
            stageFestivalBean.eventId = (int) birthdayManager.insertTableData(stageFestivalBean);
        } else {
            CalendarRefreshManager.getInstance(activity).saveNotice(stageFestivalBean.eventId, stageFestivalBean.flag, stageFestivalBean.lineType, stageFestivalBean.subCatId);
        }
    }

    /**
     * Finishes the screen after a save; isFinish is true for a new record. Does nothing if the
     * fragment is no longer attached. When both preferences checked below return false it shows
     * AddUgcSuccessDialog; otherwise it finishes at once, first opening the item view for a new
     * record.
     */
    private void showSuccessAndFinish(final boolean isFinish) {
        if (getActivity() == null){
            return;
        }
        if (!settingsManager.isUgcSuccessDialog() && !syncManager.isWxMpSubscribed()) {
            // runOnUiThread runs the block at once when already on the UI thread and posts it
            // otherwise, so the dialog is always created there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AddUgcSuccessDialog addUgcSuccessDialog = new AddUgcSuccessDialog(activity);
                    addUgcSuccessDialog.setUgcTitle(getString(R.string.birth));
                    addUgcSuccessDialog.setNotShowFlag(isFinish);
                    addUgcSuccessDialog.setListener(new AddUgcSuccessDialog.AddUgcSuccessListener() {

                        @Override
                        public void onOkClicked() {
                            AdEventTracker.trackEvent("click", -2000L, 22, 0, "", "");
                            WxNotificationOpenActivity.sourceType = 2;
                            // A logged-in user goes straight to WxNotificationOpenActivity;
                            // otherwise LoginTransActivity opens with login_from 1. Either way the
                            // host closes with RESULT_OK.
                            if (AccountUtils.isLoggedIn(activity)) {
                                startActivity(new Intent(activity,WxNotificationOpenActivity.class));
                            } else {
                                Intent loginTransIntent = new Intent(activity, LoginTransActivity.class);
                                loginTransIntent.putExtra("login_from", 1);
                                startActivity(loginTransIntent);
                            }
                            activity.setResult(Activity.RESULT_OK);
                            ((EFragmentActivity) activity).close();
                        }

                        @Override
                        public void onCancelClicked(boolean showNotice) {
                            // With showNotice the saved record's item view opens with no
                            // transition animation before the host closes.
                            if (showNotice) {
                                EcalendarItemActions ecalendarItemActions = new EcalendarItemActions(activity);
                                ecalendarItemActions.onItemClick(festivalBean);
                                getActivity().overridePendingTransition(0, 0);
                            }
                            activity.setResult(Activity.RESULT_OK);
                            ((EFragmentActivity) activity).close();
                        }
                    });
                    addUgcSuccessDialog.show();
                    AdEventTracker.trackEvent("view", -2000L, 22, 0, "", "");
                }
            });
        } else {
            if (isFinish) {
                EcalendarItemActions ecalendarItemActions = new EcalendarItemActions(activity);
                ecalendarItemActions.onItemClick(festivalBean);
                getActivity().overridePendingTransition(0, 0);
            }
            // Every path sets RESULT_OK before closing, so the caller sees a successful save.
            activity.setResult(Activity.RESULT_OK);
            ((EFragmentActivity) activity).close();
        }
    }

    /**
     * Replaces festivalBean only when a record was found for dataId; otherwise the empty bean from
     * initData stays and the form fills from it.
     */
    private void loadBirthdayById() {
        EcalendarTableDataFestivalBean temp = EventBeans.loadFestivalBean(activity, dataId);
        if (temp != null) {
            festivalBean = temp;
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any dialog or screen opens.
        hideInputMethod();
        if (v == importContactText) {
            pickContact();
        } else if (v == timeLayout) {
            showDatePicker();
            AdEventTracker.trackEvent("click", -12033L, 22, 0, "", "");
        } else if (v == noticeLayout) {
            showAdvancePicker();
        } else if (v == roleLayout) {
            // Request 222 returns sex and relation. This reads festivalBean.birthdayData.role, so
            // that nested role must exist when the row is tapped.
            RelationPickerActivity.start(this,222,festivalBean.title,festivalBean.birthdayData.role.sex,festivalBean.birthdayData.role.relation_desc);
        } else if (v == findBirthText) {
            // Build.VERSION.SDK is the API level as a string; below 5 the import is refused with a
            // toast. Result 1010 is handled in onActivityResult by closing this screen and opening
            // MainActivity.
            if (Integer.parseInt(Build.VERSION.SDK) >= 5) {
                startActivityForResult(new Intent(activity, ImportBirthdayActivity.class), 1010);
            } else {
                CalendarUtils.showToast((Context) activity, R.string.import_error);
            }
        }
    }

    private void showAdvancePicker() {
        hideInputMethod();
        AdvanceDialog advanceDialog = new AdvanceDialog(activity);
        advanceDialog.setListener(advanceListener);
        // With reminders off the dialog gets -1 and {-1}, a negative value that onAdvanceSelected
        // treats as off; otherwise it starts from the current offset and list.
        if (festivalBean.isRing != 0) {
            advanceDialog.setData(false, festivalBean.advanceMillis, birthdayBean.advances, 1);
        } else {
            advanceDialog.setData(false, -1, new long[] { -1 }, 1);
        }
        advanceDialog.show();

    }

    private void showDatePicker() {
        hideInputMethod();
        FestivalSelectDialog festivalSelectDialog = new FestivalSelectDialog(activity, true);
        festivalSelectDialog.setData(festivalBean, true, true, true, birthdayBean.isLeapMonth);
        festivalSelectDialog.setOnSelectListener(new FestivalSelectDialog.DateTimeSelectListener() {

            @Override
            public void onSubmit(boolean isNormal, boolean mTvDatePickerYearClicked, int year, int month, int day,
                    int hour, int minute, int isLeapMonth) {
                // When the dialog reports mTvDatePickerYearClicked the year is passed as 0, a
                // year-less birthday; saveBirthday later substitutes the current year for 0.
                setBirthdayDate(mTvDatePickerYearClicked ? 0 : year, month, day, hour, minute, isNormal ? 1 : 0,
                        isLeapMonth);
            }

            @Override
            public void onCancel() {}
        });
        festivalSelectDialog.selectTab(1);
        festivalSelectDialog.show();
    }

    /**
     * Stores the picked values as given, in whichever form isNormal says, without converting
     * between gongli and nongli, then refreshes the date label and the calendar-type title.
     */
    public void setBirthdayDate(int year, int month, int day, int hour, int minute, int isNormal, int isLeapMonth) {
        festivalBean.startYear = year;
        festivalBean.startMonth = month;
        festivalBean.startDate = day;
        festivalBean.startHour = hour;
        festivalBean.startMinute = minute;
        festivalBean.isNormal = isNormal;
        birthdayBean.isLeapMonth = isLeapMonth;

        timeText.setText(NoteTextHelper.formatDateFull(festivalBean.startYear, festivalBean.startMonth, festivalBean.startDate,
                festivalBean.isNormal == 1 ? true : false, true, isLeapMonth) + " "+ CalendarUtils.formatTime(festivalBean.startHour, festivalBean.startMinute));
        if (festivalBean.isNormal == 1) {
            calendarTypeText.setText(getString(R.string.bir_remind_gong_nong_title, getString(R.string.gongli)));
        } else {
            calendarTypeText.setText(getString(R.string.bir_remind_gong_nong_title, getString(R.string.nongli)));
        }
    }

    private void pickContact() {
        // A contact counts as already chosen only when it has a non-empty phone; it is then sent
        // as a one-element JSON array of name, icon, phone and email. Otherwise an empty contacts
        // string is passed. Both use request 2001.
        boolean hasContact = festivalBean.birthdayData != null && festivalBean.birthdayData.peoples != null
                && !TextUtils.isEmpty(festivalBean.birthdayData.peoples.phone);
        if (hasContact) {
            Intent intent = new Intent(activity, SelectContactActivity.class);
            JSONArray jsonarr = new JSONArray();
            if (null != festivalBean.birthdayData.peoples) {
                JSONObject entry = new JSONObject();
                try {
                    entry.put("name", festivalBean.birthdayData.peoples.name);
                    entry.put("icon", festivalBean.birthdayData.peoples.icon);
                    entry.put("phone", festivalBean.birthdayData.peoples.phone);
                    entry.put("email", festivalBean.birthdayData.peoples.email);
                    jsonarr.put(entry);
                } catch (JSONException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
            intent.putExtra("contacts", jsonarr.toString());
            intent.putExtra("catid", "1003");
            startActivityForResult(intent, 2001);
        } else {
            Intent intent = new Intent(activity, SelectContactActivity.class);
            intent.putExtra("catid", "1003");
            intent.putExtra("contacts", "");
            startActivityForResult(intent, 2001);
        }
    }

    /**
     * Same label rule as fillFromBean: isRing 0 shows the no-reminder text, anything else lists
     * advances.
     */
    public void refreshNoticeText() {
        if (festivalBean.isRing == 0) {
            noticeText.setText(R.string.noNotice);
        } else {
            noticeText.setText(NoteTextHelper.getReminderText(birthdayBean.advances));
        }
    }

    public void hideInputMethod() {
        CalendarUtils.hideSoftKeyboard(nameEdit);
        CalendarUtils.hideSoftKeyboard(phoneEdit);
    }

    /** 返回未保存的数据修改提醒 */
    public String getUnsavedWarning() {
        hideInputMethod();
        if (dataId == -1) {// 如果是添加，只要姓名不为空就提示是否保存。
            if (!TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                return activity.getString(R.string.lose_your_modify);
            }
        } else {
            // When editing, the warning appears only if the concatenated texts differ from the
            // snapshot taken after loading.
            String nowState = getStateSnapshot();
            if (!nowState.equals(originalState)) {
                return activity.getString(R.string.lose_your_modify);
            }
        }
        // An empty string means there is nothing to warn about.
        return "";
    }

    /** 返回标题是否为空 */
    public boolean isNameEmpty() {
        return TextUtils.isEmpty(nameEdit.getText().toString().trim());
    }

    /** 返回手机号码是否合法 */
    public boolean isPhoneValid() {
        // A blank phone counts as valid; only non-blank text is checked with isPhoneNumber.
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            return true;
        }
        if (!CalendarUtils.isPhoneNumber(phone)) {
            return false;
        }
        return true;
    }

    /**
     * Created with the fragment; Handler() binds to the looper of the thread that constructs it.
     */
    Handler handler = new Handler();

    /**
     * Public and may run before onCreateView, so it checks nameEdit for null. The keyboard is
     * shown 100 ms after the focus request.
     */
    public void focusNameField() {
        if (nameEdit != null) {
            nameEdit.requestFocus();
            nameEdit.setSelection(nameEdit.getText().toString().trim().length());
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    CalendarUtils.showSoftKeyboard(nameEdit);
                }
            }, 100);
        }
    }

    /**
     * Handles results from the contact picker (2001), the birthday import (1010) and the relation
     * picker (222). resultCode -1 is Activity.RESULT_OK; other results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == -1) {
            if (requestCode == 2001) {
                // The result is a JSON array string; an unparsable value is printed and ignored,
                // leaving the form and the stored contact unchanged.
                String contact = data.getStringExtra("contacts");
                // 获得联系人
                JSONArray jsonArray;
                try {
                    jsonArray = new JSONArray(contact);
                    festivalBean.birthdayData.peoples.clear();
                    // Only the first contact is used. Its phone is formatted into
                    // birthdayData.role.phone and its name becomes the title.
                    if (jsonArray.length() > 0) {// 有联系人
                        try {
                            JSONObject object = jsonArray.getJSONObject(0);
                            if (object.has("icon")) {
                                festivalBean.birthdayData.peoples.icon = object.optString("icon");
                            }
                            if (object.has("phone")) {
                                festivalBean.birthdayData.peoples.phone = object.optString("phone");
                                festivalBean.birthdayData.role.phone = CalendarUtils
                                        .formatPhone(festivalBean.birthdayData.peoples.phone);
                            }
                            if (object.has("name")) {
                                festivalBean.birthdayData.peoples.name = object.optString("name");
                                festivalBean.title = festivalBean.birthdayData.peoples.name;
                            }
                            // Setting phoneEdit fires the watcher, which copies the phone into the
                            // role field; that object is what saveBirthday stores, so the
                            // watcher's copy is the one saved.
                            phoneEdit.setText(festivalBean.birthdayData.role.phone);
                            nameEdit.setText(festivalBean.title);
                            nameEdit.setSelection(festivalBean.title.length());
                            phoneEdit.setSelection(festivalBean.birthdayData.role.phone.length());
                            // An invalid phone is still kept; the toast only warns.
                            if (!CalendarUtils.isPhoneNumber(festivalBean.birthdayData.role.phone)) {
                                CalendarUtils.showToast(activity, getResources().getString(R.string.errorPhoneNum));
                            }
                        } catch (Exception e) {
                            MLog.e(e);
                        }
                    } else {// 无联系人
                        // An empty result clears the phone in both the nested role and the field.
                        festivalBean.birthdayData.role.phone = "";
                        phoneEdit.setText(festivalBean.birthdayData.role.phone);
                    }
                } catch (JSONException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            } else if (requestCode == 1010) {
                ((EFragmentActivity) activity).close();
                // The import screen returned a result, so this screen closes and MainActivity
                // opens.
                Intent intent = new Intent(activity, MainActivity.class);
                startActivity(intent);
            } else if (requestCode == 222) {
                hideInputMethod();
                // Sex defaults to 1 when absent. The choice goes to both the nested role and the
                // role field, since saveBirthday stores the latter.
                festivalBean.birthdayData.role.sex = data.getIntExtra("sex", 1);
                role.sex = data.getIntExtra("sex", 1);
                festivalBean.birthdayData.role.relation_desc = data.getStringExtra("relation");
                if (!TextUtils.isEmpty(festivalBean.birthdayData.role.relation_desc)) {
                    // birthdayBean is the same object as festivalBean.birthdayData after initData,
                    // so this reads the description just stored; an empty one shows the not-set
                    // text.
                    roleText.setText(birthdayBean.role.relation_desc);
                    role.relation_desc = birthdayBean.role.relation_desc;
                } else {
                    roleText.setText(R.string.not_setting);
                }
            }
        }
    }

}
