/*
 * Screen fragment for creating or editing a timed record, either one kept in the app's
 * CalendarDatabase or an event in the device's system calendar. onCreateView builds the form once
 * through initData, initViews and initState. The mode then decides how the form is filled: from
 * intent extras, from a stored record, or through an asynchronous system-calendar query chain that
 * ends in MSG_QUERY_DONE. Dialogs, picker activities and EventBus events write into the shared
 * recordBean and dataRecord, then post a message to handler so that handlerMessage redraws the
 * affected row. Saving goes through saveRecord, which flattens the form via fillRecordFromForm and
 * either inserts or updates the database row, or rewrites the system event through TaskHelper.
 */
package cn.ralvitor.ecalendar.tools.ugc;

import android.app.Activity;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.CalendarContract.Calendars;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.DateTimeBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.BitmapUtils;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EcalendarDateHelper;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.SystemCalendarManager;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.customviews.imageviewer.ImageViewer;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.manager.CalendarRefreshManager;
import cn.ralvitor.ecalendar.module.mine.ui.LoginTransActivity;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataRecordBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataRecordBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.MediaItem;
import cn.ralvitor.ecalendar.refactoring.bean.data.PeopleItem;
import cn.ralvitor.ecalendar.settings.ui.WxNotificationOpenActivity;
import cn.ralvitor.ecalendar.sync.AccountPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountUtils;
import cn.ralvitor.ecalendar.tools.notebook.AddressSelectActivity;
import cn.ralvitor.ecalendar.tools.notebook.AdvanceDialog;
import cn.ralvitor.ecalendar.tools.notebook.ImageLoader;
import cn.ralvitor.ecalendar.tools.notebook.NoteBookGroupActivity;
import cn.ralvitor.ecalendar.tools.notebook.NoteTextHelper;
import cn.ralvitor.ecalendar.tools.notebook.RecordAttachmentView;
import cn.ralvitor.ecalendar.tools.notebook.RepeatDialog;
import cn.ralvitor.ecalendar.tools.notebook.imagelvjing.SelectLocalPicturesActivity;
import cn.ralvitor.ecalendar.tools.record.NoteChangeEvent;
import cn.ralvitor.ecalendar.tools.task.SelectContactActivity;
import cn.ralvitor.ecalendar.tools.task.dialog.DateTimeDialog;
import cn.ralvitor.ecalendar.tools.task.util.CalendarInfo;
import cn.ralvitor.ecalendar.tools.task.util.TaskBean;
import cn.ralvitor.ecalendar.tools.task.util.TaskDataHelper;
import cn.ralvitor.ecalendar.tools.task.util.TaskHelper;
import cn.ralvitor.ecalendar.tools.task.util.TaskLoadCallback;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddRecordFragment extends Fragment
        implements View.OnClickListener, ChannelManager.HandlerCallback {
    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them, so each value
     * must stay distinct.
     */
    private static final int REQUEST_SELECT_CAT = 1000;
    private static final int REQUEST_ADD_PIC = 1001;
    private static final int REQUEST_PEOPLE = 1002;
    private static final int REQUEST_SELECT_ADDRESS = 1003;
    private static final int REQUEST_DEL_PIC = 1004;

    /**
     * Message ids handled in handlerMessage; callbacks post these to redraw rows instead of
     * setting the widgets themselves.
     */
    private static final int MSG_REFRESH_ATTACHMENTS = 2001;
    private static final int MSG_REFRESH_PEOPLE = 2004;
    private static final int MSG_REFRESH_CATEGORY = 2006;
    private static final int MSG_REFRESH_ADDRESS = 2007;
    private static final int MSG_REFRESH_NOTICE = 2008;
    private static final int MSG_REFRESH_CYCLE = 2009;
    private static final int MSG_QUERY_DONE = 2011;

    /**
     * Upper bound on pictures per record, checked in showAttachmentMenu and passed to the picker
     * as canselectPicNums; addPictures itself appends whatever the picker returns.
     */
    private static final int MAX_UGCPIC_LIMIT = 12;

    private Context context = null;
    private Activity activity = null;
    private View rootView = null;

    /**
     * Host callback for audio recording and playback; every use is null-checked, so the fragment
     * also runs without one.
     */
    private UGCDataAddActivity.RecordCallback listener;

    private CalendarDatabase calendarManager;
    private AppPreferences settings;
    private AccountPrefs syncHelper;

    private EditText contentEdit;
    private RelativeLayout categoryLayout;
    private TextView categoryText;
    private RelativeLayout startTimeLayout;
    private TextView startTimeText;
    private RelativeLayout endTimeLayout;
    private TextView endTimeText;
    private RelativeLayout noticeLayout;
    private TextView noticeText;
    private RelativeLayout cycleLayout;
    private TextView cycleText;
    private RelativeLayout addressLayout;
    private TextView addressText;
    private RelativeLayout peopleLayout;
    private TextView peopleText;

    private LinearLayout attachmentLayout;
    private RecordAttachmentView attachmentView;

    /**
     * Working copy of the record being edited; loadRecordById replaces it wholesale, and
     * fillRecordFromForm fills it from the form right before saving.
     */
    private EcalendarTableDataRecordBean recordBean = new EcalendarTableDataRecordBean();
    /**
     * Structured extra data (end time, reminders, media, people, place). fillRecordFromForm
     * attaches it as recordBean.recordData, and fillViews swaps in the loaded one when the record
     * has it.
     */
    private DataRecordBean dataRecord = new DataRecordBean();
    private CnNongLiManager lunarCalendar;

    /**
     * Messages posted here come back to this fragment through handlerMessage.
     */
    private ChannelManager.ChannelHandler handler = new ChannelManager.ChannelHandler(this);

    /**
     * Read from the intent. isSysCalendar switches the whole screen to editing an event in the
     * device calendar, identified by eventId and startMillis; both are -1 when absent.
     */
    private boolean isSysCalendar = false;
    private long eventId;
    private long startMillis;

    /**
     * True once the record has an explicit end time. When false, the end row is hidden and
     * fillRecordFromForm saves end_date as 0.
     */
    private boolean hasEndDate = false;

    /**
     * JSON snapshot of the record as loaded. Saving compares recordBean.toJson() against it to
     * detect an unchanged form; it stays empty for a new record.
     */
    private String originalContent = "";
    private TaskHelper taskHelper;
    /**
     * Task built from the loaded system event in MSG_QUERY_DONE. saveEdit takes the event and
     * calendar ids from it and passes it to saveTask as the previous state.
     */
    private TaskBean previousTask;

    /**
     * Attachments are kept split by type (1 picture, 2 audio) while editing. They are merged into
     * dataRecord.medias, audio first, both on save and for display.
     */
    private ArrayList<MediaItem> pictures = new ArrayList<>();
    private ArrayList<MediaItem> audios = new ArrayList<>();

    /**
     * Takes no arguments; the mode and the ids are read from the host activity's intent in
     * initData and initState.
     */
    public static AddRecordFragment newInstance() {
        return new AddRecordFragment();
    }

    public void setListener(UGCDataAddActivity.RecordCallback listener) {
        this.listener = listener;
    }

    /**
     * The inflated view is cached in rootView. When the view is recreated, the filled form is
     * reused instead of the intent being read again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            activity = getActivity();
            context = getActivity().getApplicationContext();
            // Inflated with a null parent. The order initData, initViews, initState matters
            // because initState reads the intent data and writes into the bound views.
            rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_add_record, null);

            initData();
            initViews();
            initState();
        } else {
            // A view can have only one parent, so the cached root is detached from its previous
            // container before the framework attaches it again.
            if ((rootView.getParent()) != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Registers for NoteChangeEvent delivery to onEvent; onDestroy unregisters, so the two calls
     * stay paired across the fragment's life.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    private void initData() {
        calendarManager = CalendarDatabase.getInstance(activity);
        settings = AppPreferences.getInstance(context);
        syncHelper = AccountPrefs.getInstance(context);
        lunarCalendar = new CnNongLiManager();
        taskHelper = new TaskHelper(activity);

        // The defaults, false and -1, mean a normal app record with no system event to load.
        isSysCalendar = activity.getIntent().getBooleanExtra("isSysCalendar", false);
        eventId = activity.getIntent().getLongExtra("eventId", -1);
        startMillis = activity.getIntent().getLongExtra("startMillis", -1);
    }

    /**
     * Binds every form row to this fragment's onClick. The attachment view is made editable and
     * reports deletes, image taps and add taps through the listener below.
     */
    private void initViews() {
        contentEdit = (EditText) rootView.findViewById(R.id.editText_content);
        categoryLayout = (RelativeLayout) rootView.findViewById(R.id.rl_category);
        categoryLayout.setOnClickListener(this);
        categoryText = (TextView) rootView.findViewById(R.id.text_category);

        startTimeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_start_time);
        startTimeLayout.setOnClickListener(this);
        startTimeText = (TextView) rootView.findViewById(R.id.text_start_time);

        endTimeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_end_time);
        endTimeLayout.setOnClickListener(this);
        endTimeText = (TextView) rootView.findViewById(R.id.text_end_time);

        noticeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_notice);
        noticeLayout.setOnClickListener(this);
        noticeText = (TextView) rootView.findViewById(R.id.text_notice);

        cycleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_cycle);
        cycleLayout.setOnClickListener(this);
        cycleText = (TextView) rootView.findViewById(R.id.text_cycle);

        addressLayout = (RelativeLayout) rootView.findViewById(R.id.rl_address);
        addressLayout.setOnClickListener(this);
        addressText = (TextView) rootView.findViewById(R.id.text_address);

        peopleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_people);
        peopleLayout.setOnClickListener(this);
        peopleText = (TextView) rootView.findViewById(R.id.text_people);

        attachmentLayout = (LinearLayout) rootView.findViewById(R.id.ll_record_attachment);
        attachmentLayout.setOnClickListener(this);
        attachmentView = (RecordAttachmentView) rootView.findViewById(R.id.record_attach);
        attachmentView.setModifiabled(true);
        attachmentView.setListener(new RecordAttachmentView.AttachmentListener() {

            @Override
            public void onDeleteClick(MediaItem item) {
                int audiosSize = audios.size();
                for (int i = 0; i < audiosSize; i++) {
                    if (audios.get(i).path.contains(item.path)) {
                        audios.remove(i);
                        handler.sendEmptyMessage(MSG_REFRESH_ATTACHMENTS);
                        if (listener != null) {
                            listener.onPlayStop(item.path);
                        }
                        return;
                    }
                }

                int picturesSize = pictures.size();
                for (int i = 0; i < picturesSize; i++) {
                    if (pictures.get(i).path.contains(item.path)) {
                        pictures.remove(i);
                        handler.sendEmptyMessage(MSG_REFRESH_ATTACHMENTS);
                        return;
                    }
                }
            }

            @Override
            public void onImageClick(MediaItem item) {
                previewMedia(item);
            }

            // Left empty; attachments are added through the attachment row's onClick, which opens
            // showAttachmentMenu.
            @Override
            public void onAddClick() {
            }
        });
    }

    /**
     * Chooses how the form is loaded. System events start an asynchronous query chain and show a
     * reduced form. App records load synchronously by data_id, or start fresh when data_id is -1.
     */
    private void initState() {
        if (isSysCalendar) {
            // The repeat, reminder, people and attachment rows are hidden in system-calendar mode.
            cycleLayout.setVisibility(View.GONE);
            noticeLayout.setVisibility(View.GONE);
            peopleLayout.setVisibility(View.GONE);
            attachmentLayout.setVisibility(View.GONE);

            // CalendarContract exists from API level 14, so on older devices nothing is queried
            // and the form keeps its defaults.
            if (android.os.Build.VERSION.SDK_INT >= 14) {
                // The chain runs as follows: onCalendarsQueried lists the calendars and then loads
                // the event. onEventLoaded stores the event and posts MSG_QUERY_DONE, and the
                // handler for that message fills the views.
                taskHelper.queryCalendars(calendarQueryListener);
            }
        } else {
            int tempId = activity.getIntent().getIntExtra("data_id", -1);
            if (tempId == -1) {
                initNewRecord();
            } else {
                loadRecordById(tempId);
                fillViews();
            }

            CalendarUtils.showSoftKeyboard(contentEdit);
        }
    }

    /**
     * Called by the host to put the cursor at the end of the trimmed content. The keyboard is
     * opened 100 ms later through the handler rather than at once.
     */
    public void focusContent() {
        if (contentEdit != null) {
            contentEdit.requestFocus();
            contentEdit.setSelection(contentEdit.getText().toString().trim().length());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CalendarUtils.showSoftKeyboard(contentEdit);
                }
            }, 100);
        }
    }

    /**
     * Builds a fresh record. The category comes from the intent or, if absent, from the last
     * category picked. The start is the intent's date at the current clock time plus one hour, and
     * the end defaults to one hour after that.
     */
    private void initNewRecord() {
        recordBean.catId = activity.getIntent().getIntExtra("catId", -1);
        // A category passed in by the caller also becomes the remembered choice for the next new
        // record.
        if (recordBean.catId == -1) {
            recordBean.catId = settings.getLastSelectCatId();
        } else {
            settings.setLastSelectCatId(recordBean.catId);
        }
        refreshCategory();

        Calendar cal = Calendar.getInstance();

        int cyear = activity.getIntent().getIntExtra("year", 0);
        int cmonth = activity.getIntent().getIntExtra("month", 0);
        int cday = activity.getIntent().getIntExtra("date", 0);
        // The date is applied only when all three extras are non-zero. The intent month is 1-based
        // while Calendar months are 0-based, hence cmonth - 1.
        if (cyear != 0 && cmonth != 0 && cday != 0)
            cal.set(cyear, cmonth - 1, cday, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));

        // Shifts the start one hour ahead. At 23:30 the start becomes 00:30, and the date fields
        // below roll to the next day because they are read back from the Calendar after the shift.
        long startTime = cal.getTimeInMillis() + 60 * 60 * 1000;
        cn.ralvitor.log.Logger.debug(startTime + "");
        cal.setTimeInMillis(startTime);
        recordBean.startYear = cal.get(Calendar.YEAR);
        recordBean.startMonth = cal.get(Calendar.MONTH) + 1;
        recordBean.startDate = cal.get(Calendar.DATE);
        recordBean.startHour = cal.get(Calendar.HOUR_OF_DAY);
        recordBean.startMinute = cal.get(Calendar.MINUTE);

        // With 0 the end is derived as start plus one hour and hasEndDate stays false, so only the
        // start row is shown.
        updateEndDate(0);
        updateTimeViews(false);

        cycleText.setText(R.string.norepeat);
        noticeText.setText(R.string.notice_on_time);
    }

    /**
     * Keeps the empty default record if nothing is found for the id. On success, the JSON snapshot
     * becomes the baseline for change detection.
     */
    private void loadRecordById(int id) {
        EcalendarTableDataRecordBean recordTemp = EventBeans.loadRecordBean(context, id);
        if (recordTemp != null) {
            recordBean = recordTemp;
            originalContent = recordBean.toJson();
        }
    }

    /**
     * Writes the record into all rows. Records with recordData take their reminders, repeat rule,
     * media, people and place from it; records without it get a default end and reminder text from
     * the bean's own fields. This also runs again on each MSG_QUERY_DONE.
     */
    private void fillViews() {
        if (isSysCalendar) {
            if (!TextUtils.isEmpty(recordBean.sysCalendarData.calendarAccount)) {
                categoryText.setText(recordBean.sysCalendarData.calendarAccount);
            } else {
                categoryText.setText(R.string.defaultgroup);
            }
        } else {
            refreshCategory();
        }

        if (recordBean.recordData != null) {
            // From here on, dataRecord is the loaded object itself, so later edits write into
            // recordBean.recordData directly.
            dataRecord = recordBean.recordData;
            cycleText.setText(NoteTextHelper.getCycleText(recordBean.cycle, recordBean.cycleWeek,
                    dataRecord.stop_date, recordBean.isNormal));

            // isRing 0 means no reminder. All-day records describe advanceMillis, and timed
            // records describe the advances array.
            if (recordBean.isRing == 0) {
                noticeText.setText(R.string.noNotice);
            } else {
                noticeText.setText(dataRecord.is_allday == 1 ? NoteTextHelper.getAllDayReminderText(recordBean.advanceMillis)
                        : NoteTextHelper.getReminderText(dataRecord.advances));
            }

            // A stored end_date greater than 0 marks an explicit end, which updateEndDate converts
            // for display.
            updateEndDate(dataRecord.end_date);
            updateTimeViews(hasEndDate);

            // Splits the stored media into the two edit lists by type, 1 for pictures and 2 for
            // audio. Items of any other type go into neither list.
            if (dataRecord.medias != null && dataRecord.medias.size() > 0) {
                int size = dataRecord.medias.size();
                pictures.clear();
                audios.clear();
                for (int i = 0; i < size; i++) {
                    if (dataRecord.medias.get(i).type == 1) {
                        pictures.add(dataRecord.medias.get(i));
                    } else if (dataRecord.medias.get(i).type == 2) {
                        audios.add(dataRecord.medias.get(i));
                    }
                }

                handler.sendEmptyMessage(MSG_REFRESH_ATTACHMENTS);
            }

            if (dataRecord.peoples != null && dataRecord.peoples.size() > 0) {
                peopleText.setText(NoteTextHelper.joinPeopleNames(dataRecord.peoples));
            }

            // The address row is filled when either the address or the place name is present.
            if (dataRecord.place != null && (!TextUtils.isEmpty(dataRecord.place.address)
                    || !TextUtils.isEmpty(dataRecord.place.name))) {
                refreshAddress();
            }

        } else {
            updateEndDate(0);
            updateTimeViews(false);

            if (recordBean.isRing == 0) {
                noticeText.setText(R.string.notice_on_time);
            } else {
                noticeText.setText(dataRecord.is_allday == 1 ? NoteTextHelper.getAllDayReminderText(recordBean.advanceMillis)
                        : NoteTextHelper.getTimedReminderText(recordBean.advanceMillis));
            }

            // For records without recordData, the repeat text comes from CalendarUtils, which
            // reads the whole bean.
            cycleText.setText(CalendarUtils.getCycleText(recordBean));
        }

        fillContentText();
    }

    /**
     * Prefers the title over the note and puts the cursor at the end of whichever is shown. If
     * both are empty, the field is left untouched.
     */
    private void fillContentText() {
        if (!TextUtils.isEmpty(recordBean.title)) {
            contentEdit.setText(recordBean.title);
            contentEdit.setSelection(recordBean.title.length());
        } else if (!TextUtils.isEmpty(recordBean.note)) {
            contentEdit.setText(recordBean.note);
            contentEdit.setSelection(recordBean.note.length());
        }
    }

    private void refreshCategory() {
        // catId -1 stands for the default group.
        if (recordBean.catId == -1) {
            categoryText.setText(R.string.defaultgroup);
        } else {
            categoryText.setText(NoteTextHelper.getGroupName(context, recordBean.catId));
        }
    }

    /**
     * Shows the full address when known, otherwise the place name.
     */
    private void refreshAddress() {
        if (!TextUtils.isEmpty(dataRecord.place.address)) {
            addressText.setText(dataRecord.place.address);
        } else {
            addressText.setText(dataRecord.place.name);
        }
    }

    private void showNoticeDialog() {
        hideKeyboard();
        AdvanceDialog advanceDialog = new AdvanceDialog(activity);
        advanceDialog.setListener(reminderListener);
        // With reminders off, the dialog gets -1 both as the single advance and as the only array
        // entry. onAdvanceSelected maps that same negative value to isRing 0.
        if (recordBean.isRing == 0) {
            advanceDialog.setData(dataRecord.is_allday == 1, -1, new long[]{-1}, 1);
        } else {
            advanceDialog.setData(dataRecord.is_allday == 1, recordBean.advanceMillis,
                    dataRecord.advances, 1);
        }
        advanceDialog.show();
    }

    private void showRepeatDialog() {
        hideKeyboard();
        RepeatDialog repeatDialog = new RepeatDialog(activity);
        repeatDialog.setListener(repeatListener);
        repeatDialog.setData(recordBean, dataRecord);
        repeatDialog.show();
    }

    /**
     * Sets hasEndDate and dataRecord.end_date. A positive value marks an explicit end; for records
     * whose isNormal is not 1, it is re-expressed through lunarCalendar.calGongliToNongli, keeping
     * the clock time, and fillRecordFromForm converts it back with nongliToGongli before saving.
     * Zero or less means no explicit end, and end_date becomes start plus one hour, so a 09:30
     * start gives a 10:30 end.
     */
    private void updateEndDate(long endtodate) {
        Calendar cal = Calendar.getInstance();
        if (endtodate > 0) {
            hasEndDate = true;
            // When isNormal is 1 nothing is written here. The callers pass either 0 or
            // dataRecord.end_date itself, so the field already holds the value.
            if (recordBean.isNormal != 1) {
                cal.setTimeInMillis(endtodate);
                long[] temp = lunarCalendar.calGongliToNongli(cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
                // The conversion returns year, month and day in temp[0] to temp[2]. The month is
                // 1-based, hence the -1.
                cal.set((int) (temp[0]), (int) (temp[1]) - 1, (int) (temp[2]), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
                dataRecord.end_date = cal.getTimeInMillis();
            }
        } else {
            hasEndDate = false;
            cal.set(recordBean.startYear, recordBean.startMonth - 1, recordBean.startDate, recordBean.startHour, recordBean.startMinute);
            cal.setTimeInMillis(cal.getTimeInMillis() + 60 * 60 * 1000);
            dataRecord.end_date = cal.getTimeInMillis();
        }
    }

    /**
     * Renders the start row and, when hasEndDate is set, the end row as well. Dates are formatted
     * according to isNormal, so both rows follow the record's calendar type.
     */
    private void updateTimeViews(boolean hasEndDate) {
        Calendar c;
        c = Calendar.getInstance();

        String sdate = "";
        String etime = "";
        if (hasEndDate) {
            endTimeLayout.setVisibility(View.VISIBLE);
            c.set(recordBean.startYear, recordBean.startMonth - 1, recordBean.startDate,
                    recordBean.startHour, recordBean.startMinute);

            sdate = NoteTextHelper.formatDate(recordBean.startYear, recordBean.startMonth, recordBean.startDate, recordBean.isNormal == 1) + " "
                    + NoteTextHelper.getWeekdayName(recordBean.startYear, recordBean.startMonth, recordBean.startDate, recordBean.isNormal == 1);
            etime = CalendarUtils.formatTime(recordBean.startHour, recordBean.startMinute);

            startTimeText.setText(sdate + " " + etime);

            c.setTimeInMillis(dataRecord.end_date);
            int endyear = c.get(Calendar.YEAR);
            int endmonth = c.get(Calendar.MONTH) + 1;
            int endday = c.get(Calendar.DATE);
            int endhour = c.get(Calendar.HOUR_OF_DAY);
            int endminute = c.get(Calendar.MINUTE);

            // An end on the same day as the start shows a fixed label instead of repeating the
            // date. A 09:00 start and a 17:00 end on one day show just the label and 17:00.
            sdate = (endyear == recordBean.startYear && endmonth == recordBean.startMonth && endday == recordBean.startDate) ? "当日" : NoteTextHelper.formatDate(endyear, endmonth, endday, recordBean.isNormal == 1) + " "
                    + NoteTextHelper.getWeekdayName(endyear, endmonth, endday, recordBean.isNormal == 1);
            etime = CalendarUtils.formatTime(endhour, endminute);

            endTimeText.setText(sdate + " " + etime);
        } else {
            endTimeLayout.setVisibility(View.GONE);
            sdate = NoteTextHelper.formatDate(recordBean.startYear, recordBean.startMonth, recordBean.startDate, recordBean.isNormal == 1) + " "
                    + NoteTextHelper.getWeekdayName(recordBean.startYear, recordBean.startMonth, recordBean.startDate, recordBean.isNormal == 1);

            etime = CalendarUtils.formatTime(recordBean.startHour, recordBean.startMinute);
            startTimeText.setText(sdate + " " + etime);
        }
    }


    /**
     * Back handling used by the host: a form with content asks for confirmation, and an empty form
     * closes at once.
     */
    public void handleBack() {
        hideKeyboard();
        if (hasContent()) {
            showExitDialog();
        } else {
            ((EFragmentActivity) activity).close();
        }
    }

    /**
     * Does nothing when the fragment is no longer attached, since getResources and the dialog need
     * a live activity.
     */
    private void showExitDialog() {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        NoticeDialog2 dialog = new NoticeDialog2(getActivity());
        dialog.setTitleText(getResources().getString(R.string.wenxintishi));
        dialog.setMessage(getResources().getString(R.string.is_exit_edit));

        dialog.setFirstButton(getResources().getString(R.string.menu_exit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EFragmentActivity) getActivity()).close();
            }
        });

        // The continue button has no listener, so it only dismisses the dialog and editing goes
        // on.
        dialog.setSecondButton(getResources().getString(R.string.manager_continue), null);
        dialog.show();
    }

    /**
     * Entry point for the save action. System events go through saveEdit. App records first need
     * content (see hasContent), and then saveRecordData's result is mapped: above 0 is success, -1
     * means unchanged, and any other value is reported as a failed save.
     */
    public void saveRecord() {
        hideKeyboard();

        if (isSysCalendar) {
            saveEdit();
        } else {
            if (hasContent()) {
                // isAdd is read before the insert, while a new record's id is still -1.
                boolean isAdd = recordBean.eventId == -1;
                // For an insert this returns the new row id, which becomes the record's eventId
                // below so that saveNotice gets a real id.
                long saveId = saveRecordData();
                if (saveId > 0) {
                    if (isAdd) {
                        recordBean.eventId = (int) saveId;
                    }
                    // Uses recordBean.flag as set by saveRecordData: 5 for an insert, 6 for an
                    // update.
                    CalendarRefreshManager.getInstance(context).saveNotice(recordBean.eventId, recordBean.flag,
                            recordBean.lineType, recordBean.subCatId);
                    CalendarUtils.showToast(activity, isAdd ? "添加成功"
                            : "编辑成功");

                    AdEventTracker.trackEvent("click", -11031, 22, 0, "", "");

                    // After a first save, the follow-up dialog appears only while the notification
                    // guide is not closed and the account is not subscribed. Both dialog buttons,
                    // like the plain branch below, finish with RESULT_OK.
                    if (isAdd && !cn.ralvitor.ecalendar.remind.NoticePrefs.get(activity).isWxNotifyGuideClosed() && !syncHelper.isWxMpSubscribed()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final AddUgcSuccessDialog successDialog = new AddUgcSuccessDialog(activity);
                                successDialog.setUgcTitle(getString(R.string.task_str));
                                successDialog
                                        .setListener(new AddUgcSuccessDialog.AddUgcSuccessListener() {

                                            @Override
                                            public void onOkClicked() {
                                                AdEventTracker.trackEvent("click", -2000, 22, 0, "", "");
                                                WxNotificationOpenActivity.fromType = 2;
                                                // Logged-in users go straight to
                                                // WxNotificationOpenActivity; others go through
                                                // login first, tagged with login_from 1.
                                                if (AccountUtils.isLoggedIn(activity)) {
                                                    startActivity(new Intent(activity, WxNotificationOpenActivity.class));
                                                } else {
                                                    Intent intent = new Intent(activity, LoginTransActivity.class);
                                                    intent.putExtra("login_from", 1);
                                                    startActivity(intent);
                                                }

                                                activity.setResult(Activity.RESULT_OK);
                                                ((EFragmentActivity) activity).close();
                                            }

                                            @Override
                                            public void onCancelClicked(boolean isCheck) {
                                                activity.setResult(Activity.RESULT_OK);
                                                ((EFragmentActivity) activity).close();
                                            }
                                        });
                                successDialog.show();

                                AdEventTracker.trackEvent("view", -2000, 22, 0, "", "");
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.setResult(Activity.RESULT_OK);
                                ((EFragmentActivity) activity).close();
                            }
                        });
                    }
                } else if (saveId == -1) {
                    // Only an existing record can produce -1, and the edit then ends with
                    // RESULT_CANCELED.
                    CalendarUtils.showToast(activity, "内容未修改");
                    activity.setResult(Activity.RESULT_CANCELED);
                    ((EFragmentActivity) activity).close();
                } else {
                    CalendarUtils.showToast(context, "未保存成功，请重试");
                }
            } else {
                CalendarUtils.showToast(context, "请添加内容后进行保存");
            }
        }
    }

    /**
     * Makes the same decision as handleBack but returns true in both branches, telling the caller
     * the back press was consumed.
     */
    public boolean handleBackPress() {
        if (hasContent()) {
            showExitDialog();
            return true;
        }
        ((EFragmentActivity) activity).close();
        return true;
    }

    /**
     * Fills the bean from the form and writes it. For an existing record (eventId not -1), an
     * unchanged JSON form returns -1 without writing. Otherwise updateTime and time are stamped,
     * isSync is reset to 0, and flag becomes 5 for an insert or 6 for an update before the
     * database call.
     */
    public long saveRecordData() {
        fillRecordFromForm();
        if (recordBean.eventId != -1) {
            if (originalContent.equals(recordBean.toJson())) {
                return -1;
            }
        }

        recordBean.updateTime = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        // time is the start moment in epoch millis, built from the 1-based month converted back to
        // Calendar's 0-based form.
        c.set(recordBean.startYear, recordBean.startMonth - 1, recordBean.startDate, recordBean.startHour, recordBean.startMinute);
        recordBean.time = c.getTimeInMillis();


        if (recordBean.eventId == -1) {
            recordBean.isSync = 0;
            recordBean.flag = 5;
            return calendarManager.insertTableData(recordBean);
        } else {
            recordBean.isSync = 0;
            recordBean.flag = 6;
            return calendarManager.updateTableData(recordBean);
        }
    }

    /**
     * Copies the form into recordBean and dataRecord before any save or comparison. The content
     * goes to title and note is cleared, the next fire time is derived from the reminder offset, a
     * stop date before the start is cleared, the end date is normalised, and the media lists are
     * merged. Both save paths call it before comparing with originalContent.
     */
    private void fillRecordFromForm() {
        Calendar c = Calendar.getInstance();
        String content = contentEdit.getText().toString().trim();
        // lineType 8 and subCatId 8001 are stamped on every save, so an edited record ends up with
        // these values whatever it had before.
        recordBean.lineType = 8;
        recordBean.subCatId = 8001;
        recordBean.title = content;
        recordBean.note = "";

        // advanceMillis is used in seconds here. With a 09:00 start and advanceMillis 900, the
        // next fields become 08:45. A zero offset copies the start fields unchanged.
        if (recordBean.advanceMillis != 0) {
            c.set(recordBean.startYear, recordBean.startMonth - 1, recordBean.startDate, recordBean.startHour, recordBean.startMinute);
            c.setTimeInMillis(c.getTimeInMillis() - recordBean.advanceMillis * 1000);
            recordBean.nextYear = c.get(Calendar.YEAR);
            recordBean.nextMonth = c.get(Calendar.MONTH) + 1;
            recordBean.nextDate = c.get(Calendar.DATE);
            recordBean.nextHour = c.get(Calendar.HOUR_OF_DAY);
            recordBean.nextMinute = c.get(Calendar.MINUTE);
        } else {
            recordBean.nextYear = recordBean.startYear;
            recordBean.nextMonth = recordBean.startMonth;
            recordBean.nextDate = recordBean.startDate;
            recordBean.nextHour = recordBean.startHour;
            recordBean.nextMinute = recordBean.startMinute;
        }

        // A stop date earlier than the start moment is cleared to 0, meaning no stop date. When
        // isNormal is not 1, the start fields are first converted with nongliToGongli, and the
        // comparison uses that result.
        if (dataRecord.stop_date != 0) {
            if (recordBean.isNormal == 1) {
                c.set(recordBean.startYear, recordBean.startMonth - 1, recordBean.startDate, recordBean.startHour, recordBean.startMinute);
                if (c.getTimeInMillis() > dataRecord.stop_date) {
                    dataRecord.stop_date = 0;
                }
            } else {
                // lunarCalendar is created in initData, but this method also creates it when it is
                // null.
                if (lunarCalendar == null) {
                    lunarCalendar = new CnNongLiManager();
                }
                long[] temp = lunarCalendar.nongliToGongli(recordBean.startYear, recordBean.startMonth, recordBean.startDate, false);
                c.set((int) (temp[0]), (int) (temp[1]) - 1, (int) (temp[2]), recordBean.startHour, recordBean.startMinute);
                if (c.getTimeInMillis() > dataRecord.stop_date) {
                    dataRecord.stop_date = 0;
                }
            }
        }

        // Reverses the conversion done in updateEndDate, so the stored end_date is the
        // nongliToGongli result. Without an explicit end, the stored value is 0.
        if (hasEndDate) {
            if (recordBean.isNormal != 1) {
                if (lunarCalendar == null) {
                    lunarCalendar = new CnNongLiManager();
                }
                c.setTimeInMillis(dataRecord.end_date);
                long[] temp = lunarCalendar.nongliToGongli(c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE), false);
                c.set((int) (temp[0]), (int) (temp[1]) - 1, (int) (temp[2]), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
                dataRecord.end_date = c.getTimeInMillis();
            }
        } else {
            dataRecord.end_date = 0;
        }

        // Rebuilt from the edit lists on every call, audio first, so deletions made in the lists
        // carry into what is saved.
        dataRecord.medias.clear();
        dataRecord.medias.addAll(audios);
        dataRecord.medias.addAll(pictures);
        recordBean.recordData = dataRecord;

        // last_happen_date is derived only when a stop date survives the check above.
        if (dataRecord.stop_date != 0) {
            recordBean.recordData.last_happen_date = EcalendarDateHelper.getRecordMillis(recordBean);
        }
        // data holds the serialised extra data and is refreshed last, after every field it draws
        // on has been set.
        recordBean.data = recordBean.getDataStr();
    }

    /**
     * Counts as content: non-blank text, any picture or audio, a place name or address, or any
     * person. Time, category, reminder and repeat choices alone do not count, so a form with only
     * those closes without the exit prompt and saveRecord rejects it.
     */
    private boolean hasContent() {
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content) && pictures.size() <= 0
                && TextUtils.isEmpty(dataRecord.place.name)
                && TextUtils.isEmpty(dataRecord.place.address)
                && dataRecord.peoples.size() <= 0 && audios.size() <= 0) {
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked row. The category of a system event cannot be changed here, so
        // that row only shows a hint.
        if (v == categoryLayout) {
            if (isSysCalendar) {
                CalendarUtils.showToast(activity, R.string.add_record_system_cat_tips);
            } else {
                hideKeyboard();
                Intent intent = new Intent(activity, NoteBookGroupActivity.class);
                // The category picker opens in TASK mode, and its result arrives as catid under
                // REQUEST_SELECT_CAT.
                intent.putExtra("type", "TASK");
                intent.putExtra("isAdd", true);
                startActivityForResult(intent, REQUEST_SELECT_CAT);
            }
        } else if (v == startTimeLayout) {
            showDateTimePicker(false);
        } else if (v == endTimeLayout) {
            showDateTimePicker(true);
        } else if (v == noticeLayout) {
            showNoticeDialog();
        } else if (v == cycleLayout) {
            showRepeatDialog();
        } else if (v == addressLayout) {
            hideKeyboard();
            startActivityForResult(new Intent(activity, AddressSelectActivity.class),
                    REQUEST_SELECT_ADDRESS);

        } else if (v == peopleLayout) {
            selectPeople();
        } else if (v == attachmentLayout) {
            showAttachmentMenu();
        }
    }

    /**
     * Opens the combined start and end picker with the current start fields, end_date, calendar
     * type and all-day flag; isEnd selects which part is edited. The result returns through
     * dateTimeListener into applyDateTime.
     */
    private void showDateTimePicker(boolean isEnd) {
        hideKeyboard();
        DateTimeBean dateTimeBean = new DateTimeBean(recordBean.startYear, recordBean.startMonth,
                recordBean.startDate, recordBean.startHour, recordBean.startMinute, dataRecord.end_date, recordBean.isNormal, dataRecord.is_allday == 1);

        DateTimeDialog picker = new DateTimeDialog(activity);
        picker.setData(dateTimeBean, isEnd);
        picker.setListener(dateTimeListener);
        picker.show();
    }

    /**
     * Applies the picker output. A change of calendar type clears stop_date, cycle and cycleWeek
     * and redraws the repeat text. Switching all-day on or off clears advanceMillis and advances
     * and redraws the reminder text. needEndTime can turn the end row on but never turns it off.
     */
    private void applyDateTime(DateTimeBean bean, boolean needEndTime) {
        recordBean.startYear = bean.year;
        recordBean.startMonth = bean.month;
        recordBean.startDate = bean.day;
        recordBean.startHour = bean.hour;
        recordBean.startMinute = bean.minute;

        Calendar c = Calendar.getInstance();
        // The end is stored in epoch millis, built from the picker's 1-based end month.
        c.set(bean.endYear, bean.endMonth - 1, bean.endDay, bean.endHour, bean.endMinute);
        dataRecord.end_date = c.getTimeInMillis();
        if (recordBean.isNormal != bean.dateType) {
            recordBean.isNormal = bean.dateType;
            dataRecord.stop_date = 0;
            recordBean.cycle = 0;
            recordBean.cycleWeek = 0;
            cycleText.setText(NoteTextHelper.getCycleText(recordBean.cycle, recordBean.cycleWeek,
                    dataRecord.stop_date, recordBean.isNormal));
        }
        if ((dataRecord.is_allday == 1) != bean.isAllDay) {
            dataRecord.is_allday = bean.isAllDay ? 1 : 0;
            recordBean.advanceMillis = 0;
            dataRecord.advances = new long[]{0};
            if (recordBean.isRing == 0) {
                noticeText.setText(R.string.noNotice);
            } else {
                noticeText.setText(dataRecord.is_allday == 1 ? NoteTextHelper.getAllDayReminderText(recordBean.advanceMillis)
                        : NoteTextHelper.getReminderText(dataRecord.advances));
            }
        }
        if (needEndTime) {
            hasEndDate = true;
        }
        updateTimeViews(hasEndDate);
    }

    /**
     * Sends the current people as a JSON array string, or an empty string when there are none; an
     * item that fails to serialise is skipped. The picked list returns in onActivityResult under
     * REQUEST_PEOPLE.
     */
    private void selectPeople() {
        hideKeyboard();
        Intent intent = new Intent(activity, SelectContactActivity.class);
        int size = dataRecord.peoples.size();
        JSONArray array = new JSONArray();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                try {
                    array.put(dataRecord.peoples.get(i).getDataJSONObject());
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            intent.putExtra("contacts", array.toString());
        } else {
            intent.putExtra("contacts", "");
        }

        startActivityForResult(intent, REQUEST_PEOPLE);
    }


    /**
     * Type 1 starts audio recording through the host and allows one recording per record. Type 2
     * opens the image picker unless MAX_UGCPIC_LIMIT pictures are already attached.
     */
    private void showAttachmentMenu() {
        hideKeyboard();
        RecordTypeDialog typeSelect = new RecordTypeDialog(activity);
        typeSelect.setListener(new RecordTypeDialog.RecordTypeListener() {
            @Override
            public void onTypeSelected(int type) {
                if (type == 1) {
                    if (audios.size() > 0) {
                        CalendarUtils.showToast(activity, "您已经添加了一条录音，请求删除后再进行添加！");
                    } else {
                        if (listener != null) {
                            listener.onRecordStart();
                        }
                    }
                } else if (type == 2) {
                    if (pictures.size() >= MAX_UGCPIC_LIMIT) {
                        CalendarUtils.showToast(activity, activity.getResources().getString(R.string.select_picture_full, MAX_UGCPIC_LIMIT));
                        return;
                    }
                    openImagePicker();
                }
            }
        });
        typeSelect.show();
    }

    /**
     * Called by the host with a finished recording. It replaces any previous audio, so at most one
     * is kept. The size is the file length as a string, which is 0 when the file does not exist.
     */
    public void setAudio(String path, int length) {
        audios.clear();
        MediaItem item = new MediaItem();
        item.path = path;
        item.name = NoteTextHelper.getFileNameFromUrl(path);
        item.size = String.valueOf((new File(path).length()));
        item.type = 2;
        item.action = "A";
        item.length = length;
        audios.add(item);

        handler.sendEmptyMessage(MSG_REFRESH_ATTACHMENTS);
    }

    /**
     * Tells the picker the limit and, when non-zero, how many pictures are already attached. The
     * selections return under REQUEST_ADD_PIC with paths and orientations.
     */
    private void openImagePicker() {
        hideKeyboard();
        Intent intent = new Intent(activity, SelectLocalPicturesActivity.class);
        intent.putExtra("canselectPicNums", MAX_UGCPIC_LIMIT);
        int size = pictures.size();
        if (size > 0) {
            intent.putExtra("imagesNum", size);
        }
        intent.putExtra("actionType", 2);
        startActivityForResult(intent, REQUEST_ADD_PIC);
    }

    /**
     * A picture opens the full-screen viewer at the tapped position, with the whole picture list
     * passed in. Deletions made there return under REQUEST_DEL_PIC. Audio items go to the host for
     * playback.
     */
    private void previewMedia(MediaItem item) {
        if (item.type == 1) {
            hideKeyboard();

            int size = pictures.size();
            String[] imgurls = new String[size];

            int currentItem = -1;
            for (int i = 0; i < size; i++) {
                imgurls[i] = pictures.get(i).path;
                // Matches by substring, as onDeleteClick does; if several paths match, the last
                // one wins. With no match the viewer is not opened.
                if (imgurls[i].contains(item.path)) {
                    currentItem = i;
                }
            }
            if (currentItem == -1)
                return;
            Intent intent = new Intent(activity, ImageViewer.class);
            intent.putExtra("pic_paths", imgurls);
            intent.putExtra("isAddData", true);
            intent.putExtra("position", currentItem);
            startActivityForResult(intent, REQUEST_DEL_PIC);
        } else if (item.type == 2 && listener != null) {
            listener.onPlayStart(item.path);
        }
    }

    /**
     * This processes the images on the shared thread pool, then adds them to pictures and
     * refreshes the view through the handler. An empty or null result list does nothing.
     */
    private void addPictures(final ArrayList<String> result, final ArrayList<Integer> oris) {
        if (result == null || result.size() <= 0)
            return;

        ApplicationManager.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                BitmapUtils bitmapUtils = new BitmapUtils();
                final ArrayList<MediaItem> added = new ArrayList<>();
                // orientation is declared outside the loop, so when oris is shorter than result,
                // later pictures reuse the last known value. For example, oris [90] with three
                // paths applies 90 to all three.
                int orientation = 0;
                for (int i = 0; i < result.size(); i++) {
                    if (oris != null && i < oris.size()) {
                        orientation = oris.get(i);
                    }
                    String path = result.get(i);
                    if (!TextUtils.isEmpty(path)) {
                        // Remote images are downloaded to the image cache. If that yields no local
                        // file, the URL itself is kept as the path.
                        if (path.startsWith("http")) {
                            MediaItem item;
                            String[] img = ImageLoader.getInstance().downloadImage(path, ThemeColors.imageCacheDir, 320);
                            if (!TextUtils.isEmpty(img[0])) {
                                path = img[0];
                            }
                            item = new MediaItem();
                            item.path = path;
                            item.name = NoteTextHelper.getFileNameFromUrl(path);
                            item.size = String.valueOf((new File(path).length()));
                            item.type = 1;
                            item.action = "A";
                            added.add(item);
                        } else if (!TextUtils.isEmpty(bitmapUtils.saveNotebookPicture(path, orientation, false))) {
                            String savedPath = bitmapUtils.saveNotebookPicture(path, orientation, false);

                            MediaItem item = new MediaItem();
                            item.path = savedPath;
                            item.name = NoteTextHelper.getFileNameFromUrl(savedPath);
                            item.size = String.valueOf((new File(savedPath).length()));
                            item.type = 1;
                            item.action = "A";
                            added.add(item);
                        }
                    }
                }

                // The collected items are appended through handler.post rather than from the
                // background runnable, and then the attachment view is refreshed.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pictures.addAll(added);
                        handler.sendEmptyMessage(MSG_REFRESH_ATTACHMENTS);
                    }
                });
            }
        });
    }

    /**
     * The calendars on the device, filled once the query from initState returns. MSG_QUERY_DONE
     * looks up the event's calendar in this list.
     */
    private ArrayList<CalendarInfo> calendars = new ArrayList<CalendarInfo>();
    /**
     * Receives the TaskHelper results in turn: the calendar list, the event and its reminders. The
     * batch and cursor callbacks have empty bodies.
     */
    private TaskLoadCallback calendarQueryListener = new TaskLoadCallback() {
        @Override
        public void onCalendarsQueried(Cursor cursor) {
            if (cursor != null) {
                try {
                    if (cursor.getCount() >= 1) {

                        // getColumnIndexOrThrow raises IllegalArgumentException for a missing
                        // column. The catch below logs it, and calendars is left as it was.
                        int idCol = cursor.getColumnIndexOrThrow(Calendars._ID);
                        int displayNameCol = cursor
                                .getColumnIndexOrThrow(Calendars.CALENDAR_DISPLAY_NAME);
                        int colorCol = cursor.getColumnIndexOrThrow(Calendars.CALENDAR_COLOR);
                        int visibleCol = cursor.getColumnIndexOrThrow(Calendars.VISIBLE);
                        int ownerCol = cursor.getColumnIndexOrThrow(Calendars.OWNER_ACCOUNT);
                        int accountCol = cursor.getColumnIndexOrThrow(Calendars.ACCOUNT_NAME);

                        // Rewinds before iterating, so every row is read even if the cursor was
                        // already moved.
                        cursor.moveToPosition(-1);
                        while (cursor.moveToNext()) {
                            CalendarInfo calendar = new CalendarInfo();
                            calendar.id = cursor.getLong(idCol);
                            calendar.displayName = cursor.getString(displayNameCol) == null ? ""
                                    : cursor.getString(displayNameCol);
                            calendar.color = cursor.getInt(colorCol);
                            calendar.visible = (cursor.getInt(visibleCol) == 0 ? false : true);
                            calendar.ownerAccount = cursor.getString(ownerCol) == null ? ""
                                    : cursor.getString(ownerCol);
                            calendar.accountName = cursor.getString(accountCol) == null ? ""
                                    : cursor.getString(accountCol);
                            calendars.add(calendar);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    ThrowableExtension.printStackTrace(e);
                } finally {
                    // Once the cursor is non-null, it is closed here whether or not reading
                    // succeeded.
                    cursor.close();
                }
            }

            // The event is loaded even when no calendars were read, which continues the chain
            // started in initState.
            taskHelper.loadEvent(calendarQueryListener, eventId, startMillis);
        }

        @Override
        public void onEventLoaded(Cursor cursor, Uri eventUri, long eventId,
                                  long askToEditTaskMillis, boolean allowModify) {
            // When editing is not allowed, the screen closes. Otherwise the record is filled from
            // the event cursor, and the snapshot is taken again after mUri is set, so the baseline
            // includes it.
            if (allowModify) {
                originalContent = TaskDataHelper.fillRecordFromCursor(activity, recordBean,
                        cursor, eventId, askToEditTaskMillis);
                recordBean.sysCalendarData.mUri = eventUri;
                originalContent = recordBean.toJson();

                handler.sendEmptyMessage(MSG_QUERY_DONE);
            } else {
                ((EFragmentActivity) activity).close();
            }
        }

        @Override
        public void onRemindersLoaded(ArrayList<TaskBean.TaskReminder> reminders) {
            if (reminders != null && reminders.size() > 0) {
                // Only the first reminder is kept, and its minutes become seconds: 30 minutes
                // gives advanceMillis 1800. With no reminders, ringing is turned off.
                recordBean.advanceMillis = reminders.get(0).getMinutes() * 60;
            } else {
                recordBean.isRing = 0;
                recordBean.advanceMillis = 0;
            }

            // MSG_QUERY_DONE can arrive more than once, and each arrival refills the views from
            // the current bean.
            handler.sendEmptyMessage(MSG_QUERY_DONE);
        }

        @Override
        public void onBatchResult(final int token, final Object cookie,
                                  ContentProviderResult[] results) {
        }

        @Override
        public void onCursorResult(Cursor cursor, boolean allDay) {
        }

        @Override
        public void onCursorReleased(Cursor cursor) {
        }

    };

    /**
     * Returns the position of the calendar with the given id, or 0 when none matches, so the first
     * listed calendar is used instead.
     */
    private int findCalendarIndex(ArrayList<CalendarInfo> calendars, long calendarId) {
        int size = calendars.size();
        for (int i = 0; i < size; i++) {
            CalendarInfo calendar = calendars.get(i);
            if (calendar.id == calendarId) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Saves an edited system event. Reminder changes go to the calendar first: ringing off deletes
     * the reminders, and a zero offset with ringing on writes one reminder; other offsets are not
     * written here. Then the form is compared with the snapshot, and a changed event is rewritten
     * via saveTask with the ids from previousTask.
     */
    private void saveEdit() {
        if (recordBean.isRing == 0) {
            taskHelper.deleteReminders(eventId, calendarQueryListener);
        } else if (recordBean.advanceMillis == 0) {
            ArrayList<TaskBean.TaskReminder> reminders = new ArrayList<>();
            reminders.add(TaskBean.TaskReminder.create(0, 1));
            taskHelper.saveReminders(eventId, reminders, calendarQueryListener);
        }

        fillRecordFromForm();

        // By the time an unchanged form closes with RESULT_CANCELED, the reminder calls above have
        // already been issued.
        if (originalContent.equals(recordBean.toJson())) {
            CalendarUtils.showToast(activity, "内容未进行修改");
            activity.setResult(Activity.RESULT_CANCELED);
            ((EFragmentActivity) activity).close();
        } else {
            recordBean.updateTime = System.currentTimeMillis();

            TaskBean tempTask = new TaskBean(activity);

            EventBeans.fillTaskFromRecord(activity, tempTask, recordBean);
            // previousTask is set in MSG_QUERY_DONE, and copying its ids makes saveTask act on the
            // same event and calendar.
            if (previousTask != null) {
                tempTask.eventId = previousTask.eventId;
                tempTask.calendarId = previousTask.calendarId;
            }

            taskHelper.saveTask(tempTask, previousTask, 0);
            CalendarRefreshManager.getInstance(context).saveNotice(recordBean.eventId, recordBean.flag,
                    recordBean.lineType, recordBean.subCatId);

            SystemCalendarManager.clearCache();
            CalendarUtils.showToast(activity, "编辑成功");
            activity.setResult(Activity.RESULT_OK);
            ((EFragmentActivity) activity).close();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled; anything else leaves the form as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_ADD_PIC) {
                ArrayList<String> result = data.getStringArrayListExtra("pictures");
                ArrayList<Integer> oris = data.getIntegerArrayListExtra("orientation");
                addPictures(result, oris);
            } else if (requestCode == REQUEST_PEOPLE) {
                try {
                    String peopleJson = data.getStringExtra("contacts");
                    // The list is cleared before parsing, so the result replaces the previous
                    // people. If parsing fails partway, the items read so far stay, and the row is
                    // refreshed anyway.
                    dataRecord.peoples.clear();
                    JSONArray array = new JSONArray(peopleJson);
                    int size = array.length();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            PeopleItem comPeople = new PeopleItem();
                            JSONObject obj = array.getJSONObject(i);
                            // A missing key leaves that PeopleItem field at its default.
                            if (obj.has("icon"))
                                comPeople.icon = obj.getString("icon");
                            if (obj.has("phone"))
                                comPeople.phone = obj.getString("phone");
                            if (obj.has("name"))
                                comPeople.name = obj.getString("name");

                            dataRecord.peoples.add(comPeople);
                        }
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                handler.sendEmptyMessage(MSG_REFRESH_PEOPLE);
            } else if (requestCode == REQUEST_SELECT_ADDRESS) {
                // lat and lon are stored in place.x and place.y.
                dataRecord.place.address = data.getStringExtra("address");
                dataRecord.place.name = data.getStringExtra("name");
                dataRecord.place.x = data.getStringExtra("lat");
                dataRecord.place.y = data.getStringExtra("lon");

                handler.sendEmptyMessage(MSG_REFRESH_ADDRESS);
            } else if (requestCode == REQUEST_SELECT_CAT) {
                // A missing catid gives -1, the default group, and that is also remembered as the
                // last choice.
                recordBean.catId = data.getIntExtra("catid", -1);
                settings.setLastSelectCatId(recordBean.catId);
                handler.sendEmptyMessage(MSG_REFRESH_CATEGORY);
            } else if (requestCode == REQUEST_DEL_PIC) {
                ArrayList<Integer> result = data.getIntegerArrayListExtra("DelPositionArray");
                if (result != null && result.size() > 0) {
                    int delPicSize = result.size();
                    for (int i = 0; i < delPicSize; i++) {
                        // Unboxing to int makes this call ArrayList.remove(int index) rather than
                        // remove(Object). The positions are applied one after another, each
                        // against the list as the previous removal left it.
                        int position = result.get(i);
                        pictures.remove(position);
                    }

                    handler.sendEmptyMessage(MSG_REFRESH_ATTACHMENTS);
                }
            }
        }
    }

    public void hideKeyboard() {
        if (contentEdit != null) {
            CalendarUtils.hideSoftKeyboard(contentEdit);
        }
    }

    /**
     * EventBus handler for category changes; events for other categories are ignored. Every
     * matching event ends by redrawing the category name, after the type-2 reset below where that
     * applies.
     */
    public void onEvent(NoteChangeEvent event) {
        if (event == null || event.catId != recordBean.catId) {
            return;
        }

        // action 2: the category was deleted, fall back to the default group
        if (event.type == 2) {
            recordBean.catId = -1;
            settings.setLastSelectCatId(recordBean.catId);
        }

        handler.sendEmptyMessage(MSG_REFRESH_CATEGORY);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Turns the message ids posted by callbacks, dialogs and the background picture import into
     * view updates.
     */
    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case MSG_REFRESH_CATEGORY:
                refreshCategory();
                break;
            case MSG_REFRESH_NOTICE:

                if (recordBean.isRing == 0) {
                    noticeText.setText(R.string.noNotice);
                } else {
                    noticeText.setText(dataRecord.is_allday == 1 ? NoteTextHelper.getAllDayReminderText(
                            recordBean.advanceMillis)
                            : NoteTextHelper.getReminderText(dataRecord.advances));
                }
                break;
            case MSG_REFRESH_CYCLE:
                cycleText.setText(NoteTextHelper.getCycleText(recordBean.cycle, recordBean.cycleWeek,
                        dataRecord.stop_date, recordBean.isNormal));
                break;
            case MSG_REFRESH_ADDRESS:
                refreshAddress();
                break;
            case MSG_REFRESH_PEOPLE:
                peopleText.setText(NoteTextHelper.joinPeopleNames(dataRecord.peoples));
                break;
            case MSG_QUERY_DONE:
                // For system events on API 14 and later, the event's calendar is resolved against
                // the queried list and previousTask is built from the loaded state before
                // fillViews draws it.
                if (Build.VERSION.SDK_INT >= 14 && isSysCalendar) {
                    int position = findCalendarIndex(calendars, recordBean.sysCalendarData.calendarId);
                    recordBean.sysCalendarData.calendarId = calendars.get(position).id;
                    recordBean.sysCalendarData.calendarAccount = calendars.get(position).accountName;

                    previousTask = new TaskBean(activity);
                    EventBeans.fillTaskFromRecord(activity, previousTask, recordBean);
                }
                fillViews();
                break;
            case MSG_REFRESH_ATTACHMENTS:
                // Shows audio before pictures, the same order fillRecordFromForm uses for
                // dataRecord.medias.
                ArrayList<MediaItem> medias = new ArrayList<MediaItem>();
                medias.addAll(audios);
                medias.addAll(pictures);

                attachmentView.setAttachments(medias);
                break;
            default:
                break;
        }
    }

    /**
     * Reminder dialog results. The single-offset and multi-offset modes exclude each other:
     * choosing one resets the other, advances to {0} or advanceMillis to 0. isRing is 0 for no
     * reminder and 2 otherwise.
     */
    private AdvanceDialog.AdvanceListener reminderListener = new AdvanceDialog.AdvanceListener() {

        @Override
        public void onCancel() {

        }

        @Override
        public void onAdvanceSelected(long advance) {
            // A negative advance means no reminder.
            if (advance < 0) {
                recordBean.isRing = 0;
            } else {
                recordBean.isRing = 2;
            }

            dataRecord.advances = new long[]{0};
            recordBean.advanceMillis = advance;
            handler.sendEmptyMessage(MSG_REFRESH_NOTICE);
        }

        @Override
        public void onAdvancesSelected(long[] advances) {
            // An empty selection turns ringing off.
            if (advances.length <= 0) {
                dataRecord.advances = new long[]{0};
                recordBean.isRing = 0;
            } else {
                dataRecord.advances = advances;
                recordBean.isRing = 2;
            }

            recordBean.advanceMillis = 0;
            handler.sendEmptyMessage(MSG_REFRESH_NOTICE);
        }
    };

    /**
     * The dialog's uncertainYear value is stored in recordBean.cycleWeek.
     */
    private RepeatDialog.RepeatListener repeatListener = new RepeatDialog.RepeatListener() {

        @Override
        public void onCancel() {

        }

        @Override
        public void onRepeatChanged(long stop_date, int cycle, int uncertainYear) {
            recordBean.cycle = cycle;
            recordBean.cycleWeek = uncertainYear;
            dataRecord.stop_date = stop_date;
            handler.sendEmptyMessage(MSG_REFRESH_CYCLE);
        }
    };

    /**
     * Only action 1 applies the picked values; any other action leaves the record untouched.
     */
    private DateTimeDialog.DateTimeListener dateTimeListener = new DateTimeDialog.DateTimeListener() {

        @Override
        public void onDateTimeChanged(int action, DateTimeBean bean, boolean needEndTime) {
            if (action == 1) {
                applyDateTime(bean, needEndTime);
            }

        }
    };
}
