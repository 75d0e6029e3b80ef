/*
 * Lets the user create or edit a countdown record with a title, a remark, a solar or lunar start
 * date and time, reminder offsets and a repeat cycle. onCreateView builds the form once and seeds
 * two shared beans, countdownData and festivalData, from one of three sources: guide preload data
 * held in AppState, date arguments, or a stored record looked up by id. The date, reminder and
 * repeat dialogs write into those beans and then post a message to the handler, which redraws the
 * matching label. The host calls save(), which reads the text fields, works out the event and
 * reminder times, then inserts or updates the row and closes the screen. getUnsavedChangesTip
 * tells the host whether leaving would drop edits.
 */
package cn.ralvitor.ecalendar.tools.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.AppState;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.manager.CalendarRefreshManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.EcalendarItemActions;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.module.mine.ui.LoginTransActivity;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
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
 * The host activity is cast to EFragmentActivity when closing, so this fragment must be hosted by
 * one. The host drives saving and the leave prompt through the public methods.
 */
public class AddCountdownFragment extends Fragment implements View.OnClickListener {
    private View                        rootView                   = null;
    private Activity                    activity                   = null;
    private boolean                     isGuideAdd                 = false;
    private boolean                     isEditMode                 = false;
    private CalendarDatabase dataManager;
    /**
     * -1 marks a new record. Any other value is the id of the stored row to load, and it also
     * selects update instead of insert in save().
     */
    private int                         dataId                     = -1;
    private EcalendarTableDataFestivalBean countdownData;
    private DataFestivalBean  festivalData;
    private RecordGuideNetBean.PreloadData      preloadData;
    private EditText                    titleEdit, remarkEdit;
    private ViewGroup                   timeLayout, noticeLayout, replyLayout;
    private TextView                    timeText, noticeText, replyText, lunarText;
    private RelativeLayout              countdownLayout;
    /**
     * Stays empty except in edit mode, where it holds the form text right after loading.
     * getUnsavedChangesTip compares against it.
     */
    private String                      initialContent             = "";
    private AppPreferences              settings;
    private AccountPrefs syncManager;
    private Listener                listener;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so
     * labels are redrawn later on that thread. They are drawn from the bean values current at
     * handling time, not when the message was sent.
     */
    Handler                             handler                    = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 2008 redraws the reminder label. It shows the no-notice text when isRing
                // is 0, otherwise it shows every offset in festivalData.advances.
                case 2008:
                    if (countdownData.isRing == 0) {
                        noticeText.setText(R.string.noNotice);
                    } else {
                        noticeText.setText(NoteTextHelper.getReminderText(festivalData.advances));
                    }
                    break;
                // Message 2003 redraws the start date and time and the solar or lunar caption.
                // isNormal == 1 selects solar formatting, and festivalData.isLeapMonth is passed
                // through for lunar dates.
                case 2003:
                    timeText.setText(
                            NoteTextHelper.formatDateFull(countdownData.startYear, countdownData.startMonth, countdownData.startDate,
                                    countdownData.isNormal == 1, true, festivalData.isLeapMonth) + " "
                                    + CalendarUtils.formatTime(
                            countdownData.startHour, countdownData.startMinute));
                    if (countdownData.isNormal == 1)
                        lunarText.setText(getString(R.string.bir_remind_gong_nong_title, getString(R.string.gongli)));
                    else lunarText.setText(getString(R.string.bir_remind_gong_nong_title, getString(R.string.nongli)));

                    break;
                // Message 2009 redraws the repeat label from cycle and cycleWeek.
                case 2009:
                    replyText.setText(CalendarUtils.getCycleText(countdownData.cycle, countdownData.cycleWeek));
                    break;
            }
        }
    };

    /**
     * Receives choices from AdvanceDialog. When reminders are turned off, both callbacks still
     * store a default offset of 24 * 3600 = 86400. save() multiplies advanceMillis by 1000, so
     * that default is one day.
     */
    private AdvanceDialog.AdvanceListener               advancesListener           = new AdvanceDialog.AdvanceListener() {
        @Override
        public void onAdvancesSelected(long[] advances) {
            // An empty selection turns the notice off (isRing 0) but keeps one default offset, so
            // the array is never left empty for the label code.
            if (advances.length <= 0) {
                festivalData.advances = new long[]{24 * (long) 3600};
                countdownData.isRing = 0;
            } else {
                festivalData.advances = advances;
                countdownData.isRing = 2;
            }
            // In multi-select mode advanceMillis is always reset to 86400, whichever offsets were
            // picked. The picked values live only in festivalData.advances.
            countdownData.advanceMillis = 24 * (long) 3600;
            handler.sendEmptyMessage(2008);
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onAdvanceSelected(long time) {
            // A negative time turns the notice off. showAdvanceDialog passes -1 as the current
            // value when the notice is already off. Any value of zero or more becomes the single
            // offset and sets isRing to 2.
            if (time < 0) {
                countdownData.isRing = 0;
                festivalData.advances = new long[]{24 * (long) 3600};
                countdownData.advanceMillis = 24 * (long) 3600;
            } else {
                countdownData.isRing = 2;
                festivalData.advances = new long[]{time};
                countdownData.advanceMillis = time;
            }
            handler.sendEmptyMessage(2008);
        }
    };
    private RepeatFestivalDialog.RepeatSelectListener    cycleListener              = new RepeatFestivalDialog.RepeatSelectListener() {

        @Override
        public void onCancelRepeat() {

        }

        // Stores the picked repeat mode and week number on the bean, then asks the handler to
        // redraw the repeat label.
        @Override
        public void onSubmitRepeat(int repeateMode, int repeateWeekNum) {
            countdownData.cycle = repeateMode;
            countdownData.cycleWeek = repeateWeekNum;
            handler.sendEmptyMessage(2009);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built and filled only once. When the fragment's view is recreated, the
        // cached view is detached from its old parent first, because a view cannot be added to a
        // second parent while it still has one.
        if (rootView == null) {
            activity = getActivity();
            rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_add_countdown, null);
            // Order matters here. Arguments decide the mode, initViews finds the views and sets
            // the countdown row's visibility, and setupData then writes into those views.
            loadArguments();
            initViews();
            setupData();
        } else {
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

    /**
     * With no arguments bundle the defaults stay: not guide mode, not edit mode, and dataId -1
     * (new record).
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            isGuideAdd = bundle.getBoolean("isGuideAdd", false);
            isEditMode = bundle.getBoolean("isEdit", false);
            dataId = bundle.getInt("data_id", -1);
        }
        dataManager = CalendarDatabase.getInstance(activity);
    }


    private void initViews() {
        settings = AppPreferences.getInstance(activity);
        syncManager = AccountPrefs.getInstance(activity);
        titleEdit = (EditText) rootView.findViewById(R.id.et_countdown_title);
        // Runs before the other views are looked up. It only touches titleEdit, which is already
        // assigned at this point.
        showKeyboard();

        timeLayout = (LinearLayout) rootView.findViewById(R.id.ll_select_time_countdown);
        timeLayout.setOnClickListener(this);
        noticeLayout = (ViewGroup) rootView.findViewById(R.id.ll_select_notice_countdown);
        noticeLayout.setOnClickListener(this);
        replyLayout = (ViewGroup) rootView.findViewById(R.id.ll_select_reply_countdown);
        replyLayout.setOnClickListener(this);

        timeText = (TextView) rootView.findViewById(R.id.text_time_countdown);
        noticeText = (TextView) rootView.findViewById(R.id.text_notice_countdown);
        replyText = (TextView) rootView.findViewById(R.id.text_reply_countdown);
        remarkEdit = (EditText) rootView.findViewById(R.id.et_remark);
        lunarText = (TextView) rootView.findViewById(R.id.tv_gongli_nongli);
        countdownLayout = (RelativeLayout) rootView.findViewById(R.id.countdown_layout);
        countdownLayout.setOnClickListener(this);
        // The countdown row, whose click goes to the host's Listener, is hidden when editing.
        countdownLayout.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
    }

    /**
     * Guide data wins only when isGuideAdd is set and AppState still holds preload data. Otherwise
     * dataId -1 means a new record filled from date arguments, and any other id loads the stored
     * row. Only the stored-row path takes a snapshot for change detection.
     */
    private void setupData() {

        if (countdownData == null) {
            countdownData = new EcalendarTableDataFestivalBean();
            festivalData = new DataFestivalBean();
        }
        if (isGuideAdd && AppState.guidePreloadData != null) {
            preloadData = AppState.guidePreloadData;
            fillFromGuide();
        } else if (dataId == -1) {
            fillFromDate();
        } else {
            loadExistingBean();
            fillFromExisting();
            // fillFromExisting sets every label directly rather than through the handler, so the
            // snapshot already includes the loaded text.
            initialContent = contentSnapshot();
        }
    }

    /**
     * Joins the title, time, reminder, repeat and remark text into one string. Any edit to one of
     * these fields changes the result.
     */
    private String contentSnapshot() {
        return titleEdit.getText() + "" + timeText.getText() + "" + noticeText.getText() + "" + replyText.getText() + "" + remarkEdit.getText();
    }

    /**
     * Fills the form from guide preload strings. Each numeric field is parsed on its own, and a
     * field that fails to parse keeps its previous bean value.
     */
    private void fillFromGuide() {
        Calendar calendar = Calendar.getInstance();
        titleEdit.setText(preloadData.title);
        // Puts the cursor after the preset title.
        titleEdit.setSelection(preloadData.title.length());

        if (!TextUtils.isEmpty(preloadData.start_time)) {
            try {
                // start_time is read as epoch milliseconds. If it is empty or fails to parse, the
                // calendar keeps the current time.
                calendar.setTimeInMillis(Long.parseLong(preloadData.start_time));
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        countdownData.startYear = calendar.get(Calendar.YEAR);
        // Calendar months run from 0 and the bean's months run from 1, hence the +1.
        countdownData.startMonth = calendar.get(Calendar.MONTH) + 1;
        countdownData.startDate = calendar.get(Calendar.DAY_OF_MONTH);
        countdownData.startHour = calendar.get(Calendar.HOUR_OF_DAY);
        countdownData.startMinute = calendar.get(Calendar.MINUTE);

        // 是否是阳历
        if (!TextUtils.isEmpty(preloadData.is_normal)) {
            try {
                countdownData.isNormal = Integer.parseInt(preloadData.is_normal);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

        }
        //提醒时间
        if (!TextUtils.isEmpty(preloadData.advance)) {
            try {
                countdownData.advanceMillis = Integer.parseInt(preloadData.advance);
                // A negative advance turns the notice off, but that negative value is still stored
                // as the only offset.
                if (countdownData.advanceMillis < 0) {
                    countdownData.isRing = 0;
                }
                festivalData.advances = new long[]{countdownData.advanceMillis};
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            countdownData.advanceMillis = 24 * (long) 3600;
            festivalData.advances = new long[]{countdownData.advanceMillis};
        }
        noticeText.setText(NoteTextHelper.getReminderText(festivalData.advances));
        //重复方式

        if (!TextUtils.isEmpty(preloadData.cycle_type)) {
            // The week number defaults to 0 when only a cycle type is given. If either number
            // fails to parse, neither cycle field is changed.
            int cycle_week = 0;
            try {
                int cycle_type = Integer.parseInt(preloadData.cycle_type);
                if (!TextUtils.isEmpty(preloadData.cycle_week)) {
                    cycle_week = Integer.parseInt(preloadData.cycle_week);
                }
                countdownData.cycle = cycle_type;
                countdownData.cycleWeek = cycle_week;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        replyText.setText(CalendarUtils.getCycleText(countdownData.cycle, countdownData.cycleWeek));
        // The time label is drawn through the handler here, so it updates after this method
        // returns.
        handler.sendEmptyMessage(2003);
    }

    private void fillFromDate() {
        Calendar calendar = Calendar.getInstance();
        // Year, month and day arguments are used only if all three are non-zero. Month is taken as
        // 1-based and stored as given. Otherwise today's date is used.
        int year = getArguments().getInt("year", 0);
        int month = getArguments().getInt("month", 0);
        int day = getArguments().getInt("date", 0);
        if (year != 0 && month != 0 && day != 0) {
            countdownData.startYear = year;
            countdownData.startMonth = month;
            countdownData.startDate = day;
        } else {
            countdownData.startYear = calendar.get(Calendar.YEAR);
            countdownData.startMonth = calendar.get(Calendar.MONTH) + 1;
            countdownData.startDate = calendar.get(Calendar.DAY_OF_MONTH);
        }

        // The time is the current hour on the hour. For example, opening the form at 14:37 gives
        // 14:00.
        countdownData.startHour = calendar.get(Calendar.HOUR_OF_DAY);
        countdownData.startMinute = 0;
        // New records start with a single reminder offset of 86400, one day once save() converts
        // it to milliseconds.
        countdownData.advanceMillis = 24 * (long) 3600;
        festivalData.advances = new long[]{countdownData.advanceMillis};
        noticeText.setText(NoteTextHelper.getReminderText(festivalData.advances));
        timeText.setText(NoteTextHelper.formatDateFull(countdownData.startYear, countdownData.startMonth, countdownData.startDate, countdownData.isNormal == 1, true, festivalData.isLeapMonth) + " " + CalendarUtils.formatTime(
                countdownData.startHour, countdownData.startMinute));
        if (countdownData.isNormal == 1)
            lunarText.setText(getString(R.string.bir_remind_gong_nong_title, getString(R.string.gongli)));
        else lunarText.setText(getString(R.string.bir_remind_gong_nong_title, getString(R.string.nongli)));
        replyText.setText(CalendarUtils.getCycleText(countdownData.cycle, countdownData.cycleWeek));
    }

    /**
     * festivalData is replaced by the object held on the loaded bean, so later dialog changes
     * write into that same object. A new empty one is created only when the bean has none.
     */
    private void fillFromExisting() {
        if (countdownData.festivalData != null) {
            festivalData = countdownData.festivalData;
        } else {
            festivalData = new DataFestivalBean();
        }
        titleEdit.setText(countdownData.title);
        titleEdit.setSelection(countdownData.title.length());

        // When the notice is off, the offset is reset to the one-day default so that turning it
        // back on starts from there. When the notice is on and no offsets are stored, one default
        // offset is added before the label is drawn.
        if (countdownData.isRing == 0) {
            countdownData.advanceMillis = 24 * (long) 3600;
            festivalData.advances = new long[]{countdownData.advanceMillis};
            noticeText.setText(R.string.noNotice);
        } else {
            if (festivalData.advances.length <= 0) {
                festivalData.advances = new long[]{24 * (long) 3600};
            }
            noticeText.setText(NoteTextHelper.getReminderText(festivalData.advances));
        }
        replyText.setText(CalendarUtils.getCycleText(countdownData.cycle, countdownData.cycleWeek));
        timeText.setText(NoteTextHelper.formatDateFull(countdownData.startYear, countdownData.startMonth, countdownData.startDate, countdownData.isNormal == 1, true, festivalData.isLeapMonth) + " " + CalendarUtils.formatTime(
                countdownData.startHour, countdownData.startMinute));
        if (countdownData.isNormal == 1)
            lunarText.setText(getString(R.string.bir_remind_gong_nong_title, getString(R.string.gongli)));
        else lunarText.setText(getString(R.string.bir_remind_gong_nong_title, getString(R.string.nongli)));
        // The remark is filled only when a note exists, so an empty note leaves the field blank.
        if (!TextUtils.isEmpty(countdownData.note)) {
            remarkEdit.setText(countdownData.note);
        }
    }

    /**
     * Copies the form into countdownData and computes its times, then inserts or updates it and
     * shows the result. It returns the id given by CalendarDatabase. New records get flag 5 and
     * stored ones get flag 6.
     */
    public long save() {
        countdownData.updateTime = System.currentTimeMillis();
        countdownData.lineType = 2;
        if (dataId == -1) {
            countdownData.flag = 5;
        } else {
            countdownData.flag = 6;
        }
        countdownData.festivalData = festivalData;
        countdownData.title = titleEdit.getText().toString().trim();
        countdownData.note = remarkEdit.getText().toString().trim();
        Calendar calendar = Calendar.getInstance();
        CnNongLiManager cnNongLiManager = new CnNongLiManager();
        // For solar dates the bean's 1-based month is turned back into the 0-based Calendar month.
        if (countdownData.isNormal == 1) {
            calendar.set(countdownData.startYear, countdownData.startMonth - 1, countdownData.startDate, countdownData.startHour, countdownData.startMinute);
        } else {
            // A lunar date is first converted to a solar year, month and day, using the leap-month
            // flag from festivalData. That flag is also copied to leapMonthFlag. The returned
            // month is 1-based, hence the -1 in the next call.
            int isLeapMonth = 0;
            if (countdownData.festivalData != null) {
                isLeapMonth = countdownData.festivalData.isLeapMonth;
                countdownData.leapMonthFlag = isLeapMonth;
            }

            long[] cal = cnNongLiManager.nongliToGongli(
                    countdownData.startYear, countdownData.startMonth,
                    countdownData.startDate, isLeapMonth == 1);
            calendar.set((int) cal[0], (int) cal[1] - 1,
                    (int) cal[2], countdownData.startHour, countdownData.startMinute);
        }
        // time holds the event moment. The calendar is then moved back by the reminder offset in
        // seconds to get the next* fields, which mark when the reminder falls. For example, a
        // start at 09:00 with advanceMillis 86400 gives next fields one day earlier at 09:00.
        countdownData.time = calendar.getTimeInMillis();
        calendar.setTimeInMillis(calendar.getTimeInMillis() - countdownData.advanceMillis * 1000);
        countdownData.nextYear = calendar.get(Calendar.YEAR);
        countdownData.nextMonth = calendar.get(Calendar.MONTH) + 1;
        countdownData.nextDate = calendar.get(Calendar.DATE);
        countdownData.nextHour = calendar.get(Calendar.HOUR_OF_DAY);
        countdownData.nextMinute = calendar.get(Calendar.MINUTE);

        countdownData.subCatId = 1005;
        // The serialised data string is built only after every field above is set, so it reflects
        // the final values.
        countdownData.data = countdownData.getDataStr();

        long id;

        if (dataId == -1) {
            id = dataManager.insertTableData(countdownData);
            if (id > 0) {
                // The shared guide data is cleared only after a successful write in guide mode. A
                // failed write leaves it in place.
                if (isGuideAdd && AppState.guidePreloadData != null) {
                    AppState.guidePreloadData = null;
                }

            }
            // The insert result is cast to int and stored as eventId before the item is opened in
            // showResult.
            countdownData.eventId = (int) id;
            showResult(true);
        } else {
            id = dataManager.updateTableData(countdownData);
            if (id > 0) {
                if (isGuideAdd && AppState.guidePreloadData != null) {
                    AppState.guidePreloadData = null;
                }

            }
            // After an update the stored eventId, flag, line type and sub-category are passed to
            // the refresh manager. Inserts do not make this call here.
            CalendarRefreshManager.getInstance(activity)
                    .saveNotice(countdownData.
                            eventId, countdownData.flag, countdownData.lineType, countdownData.subCatId);
            showResult(false);
        }
        AdEventTracker.trackEvent("click", -13021, 22, 0, "", "");
        return id;
    }

    /**
     * Does nothing once the fragment is detached. When either preference check returns true, no
     * dialog is shown: a new record is opened straight away with no transition animation, and the
     * activity is closed with RESULT_OK. Otherwise a success dialog is posted to the UI thread.
     */
    private void showResult(final boolean isAdd) {
        if (getActivity() == null) {
            return;
        }
        if (settings.isUgcSuccessDialog() || syncManager.isWxMpSubscribed()) {
            if (isAdd) {
                new EcalendarItemActions(activity).onItemClick(countdownData);
                getActivity().overridePendingTransition(0, 0);
            }
            activity.setResult(Activity.RESULT_OK);
            ((EFragmentActivity)activity).close();
            return;
        }
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AddUgcSuccessDialog dialog = new AddUgcSuccessDialog(activity);
                dialog.setUgcTitle(getString(R.string.catid_name6));
                // The dialog gets the add or edit flag through setNotShowFlag.
                dialog.setNotShowFlag(isAdd);
                dialog.setListener(new AddUgcSuccessDialog.AddUgcSuccessListener() {

                    @Override
                    public void onOkClicked() {
                        AdEventTracker.trackEvent("click", -2000, 22, 0, "", "");
                        WxNotificationOpenActivity.fromType = 2;
                        if (AccountUtils.isLoggedIn(activity)) {
                            startActivity(new Intent(activity, WxNotificationOpenActivity.class));
                        } else {
                            Intent intent = new Intent(activity, LoginTransActivity.class);
                            intent.putExtra("login_from", 1);
                            startActivity(intent);
                        }
                        activity.setResult(Activity.RESULT_OK);
                        ((EFragmentActivity)activity).close();
                    }

                    @Override
                    public void onCancelClicked(boolean preformBack) {
                        // When the dialog reports a back action, the saved item is opened first,
                        // and then the activity closes.
                        if (preformBack) {
                            new EcalendarItemActions(activity).onItemClick(countdownData);
                            getActivity().overridePendingTransition(0, 0);
                        }
                        activity.setResult(Activity.RESULT_OK);
                        ((EFragmentActivity)activity).close();
                    }
                });
                dialog.show();
                AdEventTracker.trackEvent("view", -2000, 22, 0, "", "");
            }
        });
    }

    /**
     * When nothing is found for dataId, the empty bean created in setupData is kept.
     */
    private void loadExistingBean() {
        EcalendarTableDataFestivalBean bean = EventBeans.loadFestivalBean(activity,dataId);
        if (bean != null) {
            countdownData = bean;
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference against the fields set in initViews.
        if (v == timeLayout) {
            CalendarUtils.hideSoftKeyboard(titleEdit);
            showDateDialog();
        } else if (v == noticeLayout) {
            showAdvanceDialog();
        } else if (v == replyLayout) {
            showCycleDialog();
        } else if (v == countdownLayout) {
            // Clicks on the countdown row are only forwarded, and only tracked, when a Listener
            // has been set.
            if (listener != null) {
                listener.onCountdownLayoutClick();
                AdEventTracker.trackEvent("click", -11101, 22, 0, "", "");
            }

        }
    }

    private void showAdvanceDialog() {
        hideKeyboard();
        AdvanceDialog dialog = new AdvanceDialog(activity);
        dialog.setListener(advancesListener);
        // When the notice is off, -1 is passed as both the current value and the only offset. The
        // listener then treats a negative pick as no notice.
        if (countdownData.isRing != 0) {
            dialog.setData(false, countdownData.advanceMillis, festivalData.advances, 1);
        } else {
            dialog.setData(false, -1, new long[]{-1}, 1);
        }
        dialog.show();
    }

    private void showCycleDialog() {
        hideKeyboard();
        RepeatFestivalDialog dialog = new RepeatFestivalDialog(activity);
        dialog.setListener(cycleListener);
        // The dialog is bound to countdownData so it can show the current repeat settings.
        dialog.bind(countdownData);
        dialog.show();
    }

    private void showDateDialog() {
        hideKeyboard();
        // The dialog is seeded from countdownData and the current leap-month flag, and it opens on
        // tab index 1.
        FestivalSelectDialog dialog = new FestivalSelectDialog(activity, true);
        dialog.setData(countdownData, true, false, true, festivalData.isLeapMonth);
        dialog.setOnSelectListener(new FestivalSelectDialog.DateTimeSelectListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSubmit(boolean isSolar, boolean yearHidden, int year, int month, int day,
                                 int hour, int minute, int isLeapMonth) {
                countdownData.startYear = year;
                countdownData.startMonth = month;
                countdownData.startDate = day;
                countdownData.startHour = hour;
                countdownData.startMinute = minute;
                festivalData.isLeapMonth = isLeapMonth;
                if (countdownData.isNormal != (isSolar ? 1 : 0)) {
                    countdownData.isNormal = isSolar ? 1 : 0;
                    // switching to lunar drops a cycle type of 3
                    if (countdownData.isNormal != 1 && countdownData.cycle == 3) {
                        countdownData.cycle = 0;
                        countdownData.cycleWeek = 0;
                        // The repeat label is redrawn only when the cycle was actually reset. The
                        // time label is redrawn for every submit.
                        handler.sendEmptyMessage(2009);
                    }
                }
                handler.sendEmptyMessage(2003);
            }
        });
        dialog.selectTab(1);
        dialog.show();
    }

    public void hideKeyboard() {
        CalendarUtils.hideSoftKeyboard(titleEdit);
    }

    /**
     * A title made only of whitespace counts as empty.
     */
    public boolean isTitleEmpty() {
        return TextUtils.isEmpty(titleEdit.getText().toString().trim());
    }

    /**
     * Returns the warning text when leaving would lose input, and an empty string otherwise. A new
     * record warns only when its trimmed title is not empty. An existing record warns when the
     * current snapshot differs from the one taken after loading.
     */
    public String getUnsavedChangesTip() {
        CalendarUtils.hideSoftKeyboard(titleEdit);
        if (dataId == -1) {
            if (!TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
                return activity.getString(R.string.lose_your_modify);
            } else {
                return "";
            }
        } else {
            if (!(contentSnapshot().equals(initialContent))) {
                return activity.getString(R.string.lose_your_modify);
            }
        }
        return "";
    }

    /**
     * Focuses the title with the cursor placed at the length of the trimmed text. The handler then
     * shows the keyboard 100 ms later instead of at once.
     */
    public void showKeyboard() {
        if (titleEdit != null) {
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
    public void onActivityResult(int request, int result, Intent data) {

        super.onActivityResult(request, result, data);
    }

    /**
     * Implemented by the host to handle clicks on the countdown row, which is only visible when
     * creating a record.
     */
    public interface Listener {
        void onCountdownLayoutClick();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
