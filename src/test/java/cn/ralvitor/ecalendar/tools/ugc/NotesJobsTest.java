/*
 * Drives the app's add, detail, edit, delete, list and recycle-bin screens under Robolectric and
 * checks each result in the ecalendarTableData table through raw SQL. Screens are opened with
 * open, which records their controllers so tearDown can destroy them, and setUp notes the highest
 * row id so tearDown can delete every row a test inserted. Most tests go through add, which opens
 * UGCDataAddActivity on a tab, types a field, saves and finds the new row by title or note, while
 * next opens whatever activity the last step started. Background work is waited for by advancing
 * the paused main looper with idle and by polling loops that sleep between checks. The sync tests
 * point ApiUrls at a local StubServer, sign in a sync account and run SynService until a row
 * condition holds, then stop the server and clear the account in finally blocks.
 */
package cn.ralvitor.ecalendar.tools.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.ralvitor.ecalendar.ButterKnifeClicks;
import cn.ralvitor.ecalendar.CalendarFragment;
import cn.ralvitor.ecalendar.DealIntentActivity;
import cn.ralvitor.ecalendar.OuterListView;
import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.AdListBean;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.HolidayDatabase;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.customviews.smartrefresh.WeRefreshRecyclerView;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.EcalendarItemActions;
import cn.ralvitor.ecalendar.manager.HolidayManager;
import cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard.CalendarFestivalCard;
import cn.ralvitor.ecalendar.module.main.AppInfoManager;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;
import cn.ralvitor.ecalendar.module.ugc.compent.adapter.UcgRecoveryAdapter;
import cn.ralvitor.ecalendar.module.ugc.ui.BirthDayActivity;
import cn.ralvitor.ecalendar.module.ugc.ui.UgcDataRecoveryActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.gson.bean.NationalHolidayBean;
import cn.ralvitor.ecalendar.sync.SynService;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.tools.notebook.OldDataView;
import cn.ralvitor.ecalendar.tools.notebook.RecordsDetailsActivity;
import cn.ralvitor.ecalendar.tools.notebook.RichTextEditor;
import cn.ralvitor.ecalendar.tools.notice.BirthdayQuickAddActivity;
import cn.ralvitor.ecalendar.tools.notice.FestivalDetailActivity;
import cn.ralvitor.ecalendar.tools.notice.NoticeCountDownView;
import cn.ralvitor.ecalendar.tools.record.UGCDataListActivity;
import cn.ralvitor.stubserver.StubServer;

/**
 * N1 add (the calendar tab's add button: note, schedule with a reminder, birthday, countdown) and
 * a zhwnl://main/adddata link; N2 each item's detail page, its edit and its delete; N3 the notes
 * list and the recycle bin, which restores a deleted, synced note.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesJobsTest {

    /**
     * Advances the paused main looper's clock by that many seconds and runs every message due in
     * that span, so work a screen posts with a delay has run before the test looks.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * JUnit makes a new instance for each test, so this list starts empty each time and holds only
     * that test's screens, in opening order.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Starts a screen; tearDown destroys it, so its fragments leave the event bus. */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs the activity through create, start, resume and visible, so the returned
        // screen is fully shown.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    /** The add screen as the calendar tab's add button opens it. */
    private Intent addScreenFromMain() {
        MainActivity main = open(MainActivity.class, null);
        // Two seconds of looper time let MainActivity attach its fragments before the calendar
        // fragment is looked up by its class name as tag.
        idle(2);
        CalendarFragment calendar = (CalendarFragment) main.getSupportFragmentManager()
                .findFragmentByTag(CalendarFragment.class.getName());
        calendar.getView().findViewById(R.id.tv_add).performClick();
        // Robolectric records the started activity instead of launching it; the returned intent is
        // reused by the callers, which build a fresh add screen from it for each item.
        Intent add = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UGCDataAddActivity.class.getName(), add.getComponent().getClassName());
        return add;
    }

    /**
     * The where clause is appended to a fixed select list, so column positions are fixed: 0 id, 1
     * title, 2 note, 3 lineType, 4 sub_catid, 5 flag, 6 isRing, 7 advance, 8 data; callers read by
     * these indexes and close the cursor.
     */
    private static Cursor row(String where, String... args) {
        return CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).getDatabase().rawQuery(
                "select id, title, note, lineType, sub_catid, flag, isRing, advance, data from ecalendarTableData where " + where, args);
    }

    private UGCDataAddActivity addScreen(Intent intent, int tab) {
        UGCDataAddActivity screen = open(UGCDataAddActivity.class, intent);
        idle(1);
        // A negative tab keeps whatever tab the screen opens on.
        if (tab >= 0) {
            // A tap on a tab of the strip (the default order lists the types in turn).
            RecyclerView tabs = screen.findViewById(R.id.ugc_tab_recycler_view);
            // The screen's own item-click handler is called directly with the strip's adapter and
            // a null view, rather than a touch on the strip.
            screen.onItemClick((BaseQuickAdapter) tabs.getAdapter(), null, tab);
            idle(1);
        }
        return screen;
    }

    /**
     * Taps the finish button, dismisses the success dialog if one is showing, and requires that
     * the screen has called finish, so a save the screen refuses fails the test here.
     */
    private static void save(UGCDataAddActivity screen) throws Exception {
        ButterKnifeClicks.enable();
        screen.findViewById(R.id.ugc_add_ok_txt).performClick();
        idle(1);
        Dialog done = ShadowDialog.getLatestDialog();
        // getLatestDialog can still return a dialog from an earlier step, so only a success dialog
        // that is still showing is dismissed.
        if (done instanceof AddUgcSuccessDialog && done.isShowing()) {
            ButterKnifeClicks.enable();
            done.findViewById(R.id.btn_cancel).performClick();
            idle(1);
        }
        assertTrue(screen.isFinishing());
    }

    private static void type(UGCDataAddActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The last row before the test: the rows a test adds are dropped after it. */
    private int lastRow;

    @Before
    public void setUp() {
        // ifnull turns the max of an empty table into 0, so lastRow is then 0 and tearDown deletes
        // every row.
        Cursor c = CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).getDatabase()
                .rawQuery("select ifnull(max(id), 0) from ecalendarTableData", null);
        c.moveToFirst();
        lastRow = c.getInt(0);
        c.close();
    }

    @After
    public void tearDown() {
        // Each screen is paused, stopped and destroyed in the order it was opened.
        for (ActivityController<?> screen : opened) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException e) {
                // A screen that has already closed itself is left as it is.
            }
        }
        // Rows with an id above lastRow are those this test inserted; with lastRow 40, rows 41 and
        // on go and earlier rows stay. This relies on new rows getting higher ids.
        CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).getDatabase()
                .delete("ecalendarTableData", "id > ?", new String[] {"" + lastRow});
    }

    /** Adds one item on the add screen: the tab of its kind, its text, then the finish button. */
    private int add(Intent add, int tab, int field, String text) throws Exception {
        UGCDataAddActivity screen = addScreen(add, tab);
        // In these tests tab 0 holds notes, 1 schedules, 2 birthdays and 3 memorial days, matching
        // the kinds tables below.
        if (tab == 3) {
            // The memorial page's switch to a countdown.
            screen.findViewById(R.id.memorial_layout).performClick();
            idle(1);
        }
        type(screen, field, text);
        if (tab == 0) {
            ((RichTextEditor) screen.findViewById(R.id.et_new_content)).setText("记得");
        }
        save(screen);
        // Kinds put the typed text in different columns (a note's title field lands in note, a
        // birthday's name in title), so both are matched; flag 7 rows are deleted ones and are
        // skipped.
        Cursor c = row("flag != 7 and (title = ? or note = ?)", text, text);
        // The text is the assertion message, naming the item whose row was not found.
        assertTrue(text, c.moveToFirst());
        int id = c.getInt(0);
        c.close();
        return id;
    }

    /**
     * getNextStartedActivity also removes the intent from the recorded queue, so each call takes
     * the next start; the class is checked before the screen is opened.
     */
    private <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = open(type, intent);
        idle(1);
        return screen;
    }

    /** The detail page's "more" menu: its first entry (delete), then the confirmation. */
    private static void deleteFromMore(Activity detail) throws Exception {
        detail.findViewById(R.id.btn_more).performClick();
        idle(1);
        Dialog menu = ShadowDialog.getLatestDialog();
        // findViewById returns the first matching view, so the first ll_item row of the menu is
        // the one tapped.
        menu.findViewById(R.id.ll_item).performClick();
        idle(1);
        // button1 on the newest dialog is the confirmation that carries out the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        idle(1);
    }

    private static int subCatId(int id) {
        Cursor c = row("id = ?", "" + id);
        assertTrue(c.moveToFirst());
        // Column 4 of the select list in row is sub_catid; the assertion above requires that the
        // row exists.
        int subCatId = c.getInt(4);
        c.close();
        return subCatId;
    }

    /**
     * Searches the view tree depth-first for a TextView whose text contains the given text, so a
     * label with extra words around it still matches.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the notes list holds a note of that title once its background load is in. */
    private static boolean listsSoon(Activity list, String title) throws Exception {
        // Polls up to 30 times; each pass sleeps 100 ms of real time for any worker thread and
        // runs one second of looper time, about 3 s of wall time in all.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            idle(1);
            // The adapter is read again on each pass, since it may be null or replaced until the
            // load is in.
            Adapter rows = ((AdapterView<?>) list.findViewById(R.id.lv_list)).getAdapter();
            for (int j = 0; rows != null && j < rows.getCount(); j++) {
                Object row = rows.getItem(j);
                // Notes keep their title in the note field, so that is what is compared; rows of
                // other types are skipped.
                if (row instanceof EcalendarTableDataBean && title.equals(((EcalendarTableDataBean) row).note)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void addItemsFromTheCalendarTab() throws Exception {
        ButterKnifeClicks.enable();
        Intent add = addScreenFromMain();
        add(add, 0, R.id.editText_title, "买菜");

        // A schedule reminded 15 minutes before it starts.
        UGCDataAddActivity screen = addScreen(add, 1);
        // the chosen tab's label is tinted, the others' stay white
        RecyclerView tabs = screen.findViewById(R.id.ugc_tab_recycler_view);
        // Each tab label's background colour goes into a set; two distinct colours mean one tint
        // for the chosen tab and one shared by the others.
        java.util.Set<Integer> labelColours = new java.util.HashSet<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View label = tabs.getChildAt(i).findViewById(R.id.ugc_tab_txt_bg_view);
            labelColours.add(((GradientDrawable) label.getBackground()).getColor().getDefaultColor());
        }
        assertEquals(2, labelColours.size());
        type(screen, R.id.editText_content, "开会");
        screen.findViewById(R.id.rl_notice).performClick();
        AlertDialog reminder = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Position 3 of the reminder list is chosen; the next assertion shows it as fifteen
        // minutes before.
        reminder.getListView().performItemClick(null, 3, 3);
        reminder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
        assertEquals("提前15分钟", ((TextView) screen.findViewById(R.id.text_notice)).getText().toString());
        save(screen);
        Cursor c = row("lineType = 8 and title = ?", "开会");
        assertTrue(c.moveToFirst());
        // Column 6 is isRing, which this reminder must leave at 2.
        assertEquals(2, c.getInt(6));
        // Column 8 is data, a JSON string whose advances array must hold 900, that is 15 minutes
        // times 60 seconds.
        assertTrue(c.getString(8), new JSONObject(c.getString(8)).getJSONArray("advances").toString().contains("900"));
        c.close();

        // Birthdays are saved with sub_catid 1003 and countdowns with 1005.
        assertEquals(1003, subCatId(add(add, 2, R.id.et_birthday_name, "妈妈")));
        assertEquals(1005, subCatId(add(add, 3, R.id.et_countdown_title, "考试")));
        // its save dialog names it a countdown
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "“倒数日”已保存"));
    }

    /** The add screen's date dialog (from its time row) set to 公历 or 农历 by its type button, then 完成. */
    private static void pickType(UGCDataAddActivity screen, int timeRow, String type) {
        // Opens the date dialog from the given time row, switches its type when needed, then
        // confirms.
        screen.findViewById(timeRow).performClick();
        idle(1);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The label opposite the wanted type is looked up; when it is not shown, no tap is made.
        TextView button = StubScreens.shownText(dialog, "公历".equals(type) ? "农历" : "公历");
        if (button != null) {
            button.performClick(); // the picker showed the other type: a tap converts the date
        }
        // ll_submit_repeat is the confirm button of this dialog and of the repeat dialog further
        // down.
        dialog.findViewById(R.id.ll_submit_repeat).performClick();
        idle(1);
    }

    @Test
    public void aSolarBirthdayAndALunarAnniversaryKeepTheirType() throws Exception {
        Intent add = addScreenFromMain();
        // Each row: tab, name field, name, time row, wanted type, expected isNormal, detail page
        // class and the id of its type label.
        Object[][] kinds = {
            {2, R.id.et_birthday_name, "妈妈", R.id.ll_select_time_birthday, "公历", 1, BirthDayActivity.class, R.id.tv_birth_type},
            {3, R.id.et_memorial_title, "结婚", R.id.ll_select_time_memorial, "农历", 0, FestivalDetailActivity.class, R.id.tv_gongli_nongli},
        };
        for (Object[] k : kinds) {
            ButterKnifeClicks.enable();
            UGCDataAddActivity screen = addScreen(add, (Integer) k[0]);
            type(screen, (Integer) k[1], (String) k[2]);
            pickType(screen, (Integer) k[3], (String) k[4]);
            save(screen);
            // isNormal must be 1 for the 公历 birthday and 0 for the 农历 memorial, checked in the row
            // before the page is looked at.
            Cursor c = row("flag != 7 and title = ? and isNormal = ?", (String) k[2], "" + k[5]);
            assertTrue((String) k[2], c.moveToFirst());
            c.close();
            // the saved item's page, which the save opens
            @SuppressWarnings("unchecked")
            Activity detail = next((Class<Activity>) k[6]);
            // The detail page must show the same type label that was picked.
            assertEquals(k[4], ((TextView) detail.findViewById((Integer) k[7])).getText().toString());
        }
    }

    @Test
    public void detailPagesEditAndDelete() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent addIntent = new Intent(app, UGCDataAddActivity.class);
        // A bare Activity serves as the context for EcalendarItemActions, in place of a list
        // screen.
        Activity list = open(Activity.class, null);
        // Each row: tab, field, first text, edited text, lineType, sub_catid and the detail page
        // class that the item click must open.
        Object[][] kinds = {
            {0, R.id.editText_title, "买菜", "买菜和水果", 1, 0, RecordsDetailsActivity.class},
            {1, R.id.editText_content, "开会", "开周会", 8, 8001, RecordsDetailsActivity.class},
            {2, R.id.et_birthday_name, "妈妈", "妈妈生日", 2, 1003, BirthDayActivity.class},
            {3, R.id.et_countdown_title, "考试", "期末考试", 2, 1005, FestivalDetailActivity.class},
        };
        for (Object[] k : kinds) {
            ButterKnifeClicks.enable();
            int field = (Integer) k[1];
            // The one add intent built above is reused for all four kinds.
            int id = add(addIntent, (Integer) k[0], field, (String) k[2]);
            // Only id, lineType and sub_catid are set on the bean; these are what the item click
            // gets to open the page.
            EcalendarTableDataBean bean = new EcalendarTableDataBean();
            bean.eventId = id;
            bean.lineType = (Integer) k[4];
            bean.subCatId = (Integer) k[5];
            // A tap on the item in a list opens its detail page.
            new EcalendarItemActions(list).onItemClick(bean);
            @SuppressWarnings("unchecked")
            Activity detail = next((Class<Activity>) k[6]);
            assertTrue((String) k[2], shows(detail.getWindow().getDecorView(), (String) k[2]));

            detail.findViewById(R.id.btn_edit).performClick();
            UGCDataAddActivity edit = next(UGCDataAddActivity.class);
            // wait until the edit screen has filled in its form
            StubScreens.waitUntil(() -> ((EditText) edit.findViewById(field)).length() > 0);
            assertEquals(k[2], ((EditText) edit.findViewById(field)).getText().toString());
            type(edit, field, (String) k[3]);
            save(edit);
            // The edit must keep the same id, now matched by the edited text in title or note.
            Cursor c = row("id = ? and (title = ? or note = ?)", "" + id, (String) k[3], (String) k[3]);
            assertTrue((String) k[3], c.moveToFirst());
            c.close();

            // The detail page opened before the edit is still held, and its menu does the delete.
            deleteFromMore(detail);
            c = row("id = ? and flag != 7", "" + id);
            // A deleted row is either removed or given flag 7; both give zero rows here.
            assertEquals((String) k[3], 0, c.getCount());
            c.close();
        }
    }

    @Test
    public void tickingOneOfTwoAlikeToDosTicksThatOneAlone() throws Exception {
        EcalendarTableDataBean note = new EcalendarTableDataBean();
        note.lineType = 1;
        note.note = "清单";
        note.startYear = 2026;
        note.startMonth = 3;
        note.startDate = 1;
        // Two checkbox inputs share the same value, so a tick found by value could hit the wrong
        // one.
        note.title = "<inputs><input type=\"checkbox\" value=\"牛奶\"/><input type=\"checkbox\" value=\"牛奶\"/></inputs>";
        // insertTableData returns the new row id, kept as eventId for the item click and the later
        // query.
        note.eventId = (int) CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).insertTableData(note);
        new EcalendarItemActions(open(Activity.class, null)).onItemClick(note);
        RecordsDetailsActivity detail = next(RecordsDetailsActivity.class);
        // The second box's onclick, as the page calls the bridge.
        WebView page = detail.findViewById(R.id.webview_olddata);
        ((OldDataView.JsBridge) shadowOf(page).getJavascriptInterface("imagelistner")).onClickCheck("1");
        // The bridge call takes the box's index as a string, "1" meaning the second box.
        Cursor c = row("id = ?", "" + note.eventId);
        assertTrue(c.moveToFirst());
        // Only the second input gains checked="checked"; the first, with the same value, stays
        // unticked.
        assertEquals("<inputs><input type=\"checkbox\" value=\"牛奶\"/><input type=\"checkbox\" checked=\"checked\" value=\"牛奶\"/></inputs>", c.getString(1));
        c.close();
    }

    @Test
    public void aNotesTimeSetInItsInfoIsSavedWithItsHour() throws Exception {
        ButterKnifeClicks.enable();
        UGCDataAddActivity screen = addScreen(new Intent(RuntimeEnvironment.getApplication(), UGCDataAddActivity.class), 0);
        type(screen, R.id.editText_title, "读书");
        ((RichTextEditor) screen.findViewById(R.id.et_new_content)).setText("记得");
        // Three hours past now, wrapped into 0 to 23, so 22 becomes 1; an hour that differs from
        // the current one shows that the picked hour was saved.
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 3) % 24;
        // the info button's popup: a tap on its date and time, the same day, then the time
        screen.findViewById(R.id.Button_info).performClick();
        idle(1);
        PopupWindow info = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) info.getContentView()).getChildAt(0).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker is set to the chosen hour and 30 minutes; the positive button then applies
        // it.
        time.updateTime(hour, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        save(screen);
        // shour is read with its own query, since the select list in row lacks it.
        Cursor c = CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).getDatabase().rawQuery(
                "select shour from ecalendarTableData where flag != 7 and note = ?", new String[] {"读书"});
        assertTrue(c.moveToFirst());
        assertEquals("hour saved", hour, c.getInt(0));
        c.close();
    }

    /** The phone's calendar: one calendar and one daily event from 07:00, kept as two hours ("P7200S"), as the schedule editor writes a repeating one. */
    public static class PhoneCalendar extends ContentProvider {
        /**
         * Start of the event in milliseconds, set by the test before the provider is registered
         * and returned as the event's start value.
         */
        static long start;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the caller's projection and rows are filled by position, so the
            // values line up only with the projection the app asks for.
            MatrixCursor c = new MatrixCursor(projection);
            // Paths under /calendars get one calendar row, paths under /events/ the one event, and
            // any other path an empty cursor.
            if (uri.getPath().startsWith("/calendars")) {
                c.addRow(new Object[] {1L, "我的日历", 0, 1, "me", "me"});
            } else if (uri.getPath().startsWith("/events/")) {
                // Among the values are the start, a FREQ=DAILY rule and the duration P7200S, which
                // is 7200 seconds or two hours.
                c.addRow(new Object[] {7L, "晨跑", "", "", start, null, 0, "FREQ=DAILY", 0, 1L, "P7200S"});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes do nothing here; the app only reads from this provider in the test.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aRepeatingPhoneEventShowsTheEndOfItsDuration() throws Exception {
        Calendar day = Calendar.getInstance();
        // The event starts today at 07:00; seconds and milliseconds stay as they are now.
        day.set(Calendar.HOUR_OF_DAY, 7);
        day.set(Calendar.MINUTE, 0);
        PhoneCalendar.start = day.getTimeInMillis();
        // Registers PhoneCalendar under the CalendarContract authority, so the app's calendar
        // queries reach it.
        Robolectric.setupContentProvider(PhoneCalendar.class, CalendarContract.AUTHORITY);
        // its detail page's edit button
        UGCDataAddActivity edit = open(UGCDataAddActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UGCDataAddActivity.class).putExtra("selectType", 1).putExtra("isSysCalendar", true)
                .putExtra("startMillis", PhoneCalendar.start).putExtra("eventId", 7L));
        idle(1);
        // 07:00 plus the two-hour duration gives 09:00 on the same day.
        assertEquals("当日 09:00", ((TextView) edit.findViewById(R.id.text_end_time)).getText().toString());
    }

    @Test
    public void anUnnamedCountdownAsksForItsName() throws Exception {
        ButterKnifeClicks.enable();
        UGCDataAddActivity screen = addScreen(new Intent(RuntimeEnvironment.getApplication(), UGCDataAddActivity.class), 3);
        screen.findViewById(R.id.memorial_layout).performClick();
        idle(1);
        // Saving with no title must bring up a dialog asking for the countdown's name instead of
        // finishing.
        screen.findViewById(R.id.ugc_add_ok_txt).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(shows(ask.getWindow().getDecorView(), "还没有填写倒数日名称"));
        // button1 dismisses the prompt; the screen must stay open and no row above lastRow may
        // exist.
        ask.findViewById(R.id.button1).performClick();
        assertTrue(!screen.isFinishing());
        Cursor c = row("id > ?", "" + lastRow);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void aCountdownKeepsTheWeekdayItRepeatsOn() throws Exception {
        ButterKnifeClicks.enable();
        UGCDataAddActivity screen = addScreen(new Intent(RuntimeEnvironment.getApplication(), UGCDataAddActivity.class), 3);
        screen.findViewById(R.id.memorial_layout).performClick();
        idle(1);
        type(screen, R.id.et_countdown_title, "跑步");
        // its repeat dialog: the custom repeat on Mondays, then 完成
        screen.findViewById(R.id.ll_select_reply_countdown).performClick();
        idle(1);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // shownText finds the entry by its label inside the dialog; the custom repeat entry leads
        // to the weekday choices.
        StubScreens.shownText(dialog, "自定义重复").performClick();
        idle(1);
        StubScreens.shownText(dialog, "周一").performClick();
        idle(1);
        dialog.findViewById(R.id.ll_submit_repeat).performClick();
        idle(1);
        save(screen);
        Cursor c = CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).getDatabase().rawQuery(
                "select cycle, cycleweek from ecalendarTableData where flag != 7 and title = ?", new String[] {"跑步"});
        assertTrue(c.moveToFirst());
        // cycle must be 3 here, and cycleweek a seven-bit mask with Monday as the highest bit:
        // binary 1000000 is 64.
        assertEquals(3, c.getInt(0));
        assertEquals("Mondays (1000000)", 64, c.getInt(1));
        c.close();
    }

    @Test
    public void longPressMenuDeletesFromTheList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ButterKnifeClicks.enable();
        int id = add(new Intent(app, UGCDataAddActivity.class), 1, R.id.editText_content, "开会");
        // The schedules list; a long press on a row offers share, edit, delete and open.
        UGCDataListActivity list = open(UGCDataListActivity.class,
                new Intent(app, UGCDataListActivity.class).putExtra("intent_pos", 1));
        // The first ListView found in the page's view tree.
        ListView rows = StubScreens.findView(list.getWindow().getDecorView(), ListView.class);
        // Header views come before data rows, so more items than headers means the schedule is
        // listed; first is then the position of the first data row.
        StubScreens.waitUntil(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount());
        int first = rows.getHeaderViewsCount();
        // The long-click listener is called directly with the first data row's position and a null
        // view.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, first, first);
        StubScreens.shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        Cursor c = row("id = ? and flag != 7", "" + id);
        assertEquals(0, c.getCount());
        c.close();
        // After the delete the list reloads until only the headers remain.
        StubScreens.waitUntil(() -> rows.getAdapter().getCount() == first);
        assertEquals(first, rows.getAdapter().getCount());
    }

    @Test
    public void addDataLinkSavesTheItemAndOpensIt() throws Exception {
        // A yearly (cycle 1) 公历 birthday with sub_catid 1003; Uri.encode escapes the JSON for the
        // params query value.
        String item = "{\"lineType\":2,\"sub_catid\":1003,\"title\":\"妈妈\",\"isNormal\":1,"
                + "\"syear\":1970,\"smonth\":5,\"sdate\":20,\"cycle\":1}";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zhwnl://main/adddata?params=" + Uri.encode(item)));
        open(DealIntentActivity.class, link);
        Intent next = null;
        // Polls up to 50 times, each a 50 ms real sleep and a second of looper time, until an
        // activity start is recorded.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(50);
            idle(1);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(BirthDayActivity.class.getName(), next.getComponent().getClassName());
        // The dataId extra carries the saved row's id; the -1 default would fail the lookup in
        // subCatId.
        assertEquals(1003, subCatId(next.getIntExtra("dataId", -1)));
    }

    @Test
    public void birthdayQuickAddSavesBirthdays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The birthday list offers the quick add once, while there are few birthdays.
        AppPreferences.getInstance(app).setShowGuideBirthday(true);
        open(UGCDataListActivity.class, new Intent(app, UGCDataListActivity.class).putExtra("intent_pos", 5));
        AppPreferences.getInstance(app).setShowGuideBirthday(true);
        // button1 on the guide dialog takes up the offer and starts the quick add.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        BirthdayQuickAddActivity quickAdd = next(BirthdayQuickAddActivity.class);
        // btn_done is tapped with no further input, and exactly one birthday row must come of it.
        quickAdd.findViewById(R.id.btn_done).performClick();
        Cursor c = row("id > ? and lineType = 2 and sub_catid = 1003", "" + lastRow);
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void aSolarBirthdayInJanuaryShowsTheAnimalOfItsLunarYear() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int id = add(new Intent(app, UGCDataAddActivity.class), 2, R.id.et_birthday_name, "阿明");
        // 1990-01-20 falls in the twelfth lunar month of 1989, a year of the snake.
        CalendarDatabase.getInstance(app).getDatabase().execSQL(
                "update ecalendarTableData set isNormal = 1, syear = 1990, smonth = 1, sdate = 20 where id = ?",
                new Object[] {id});
        // The page is opened by row id after the direct SQL update, so it shows the changed date.
        BirthDayActivity detail = open(BirthDayActivity.class, new Intent(app, BirthDayActivity.class).putExtra("dataId", id));
        idle(1);
        String text = ((TextView) detail.findViewById(R.id.tv_detail)).getText().toString();
        assertTrue(text, text.endsWith("属蛇"));
    }

    /** The birthday page's collect-blessings tile, for a birthday not synced yet, opens the bless page once the sync has uploaded it. */
    @Test
    public void collectingBlessingsForAnUnsyncedBirthdayOpensTheirPageAfterTheSync() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every step below runs against the local server; the finally block stops it and clears
        // the account whatever happens.
        signInAtTheStubServer(app);
        try {
            int id = add(new Intent(app, UGCDataAddActivity.class), 2, R.id.et_birthday_name, "阿明");
            BirthDayActivity detail = open(BirthDayActivity.class, new Intent(app, BirthDayActivity.class).putExtra("dataId", id));
            idle(1);
            // The page's tile as its ad position delivers it.
            AdListBean tiles = new AdListBean();
            tiles.adList.add(new AdDex24Bean());
            tiles.adList.get(0).actionUrl = "zhwnl://collectBless";
            detail.showAds(tiles, true);
            detail.findViewById(R.id.fl_ad_parent_1).performClick();
            // A non-empty sid means the sync has uploaded the birthday.
            syncUntil(true, "id = ? and sid != ''", "" + id);
            Intent next = null;
            // Started intents are taken one per second of looper time, up to 20, until one for
            // WebViewActivity appears; other starts are skipped.
            for (int i = 0; i < 20 && (next == null || !WebViewActivity.class.getName().equals(next.getComponent().getClassName())); i++) {
                idle(1);
                next = shadowOf(app).getNextStartedActivity();
            }
            assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
            // The bless page must be given the birthday's synced sid.
            assertTrue(!next.getStringExtra("sid").isEmpty());
        } finally {
            StubServer.stop();
            SyncPrefs.getInstance(app).setSyncAccount("");
            SyncPrefs.getInstance(app).setSyncPassword("");
        }
    }

    @Test
    public void aToppedBirthdayWhoseDayIsTodayCountsDownToItsNextOneOnTheToolsTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A yearly birthday today at 0:00, so its time today has passed, set on top (its page's menu).
        Calendar today = Calendar.getInstance();
        EcalendarTableDataBean birthday = new EcalendarTableDataBean();
        birthday.lineType = 2;
        birthday.subCatId = 1003;
        birthday.title = "妈妈";
        birthday.isNormal = 1;
        birthday.cycle = 1;
        birthday.startYear = 1970;
        // Calendar.MONTH counts from 0, so 1 is added for the 1-based startMonth.
        birthday.startMonth = today.get(Calendar.MONTH) + 1;
        birthday.startDate = today.get(Calendar.DAY_OF_MONTH);
        // insertTableData's row id is passed to setDisplayMode; the finally block sets it back to
        // 0.
        AppSettings.getInstance(app).setDisplayMode((int) CalendarDatabase.getInstance(app).insertTableData(birthday));
        try {
            MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class)
                    .putExtra("jumpToTab", MainActivity.TAB_TOOLS));
            // Waits until a NoticeCountDownView is in the tools tab's view tree.
            View countdown = StubScreens.waitFor(() -> StubScreens.findView(main.getWindow().getDecorView(), NoticeCountDownView.class));
            idle(1);
            // tv_haiyou must hold the andhave string.
            assertEquals(app.getString(R.string.andhave), ((TextView) countdown.findViewById(R.id.tv_haiyou)).getText().toString());
        } finally {
            AppSettings.getInstance(app).setDisplayMode(0);
        }
    }

    @Test
    public void clearedNotebookPasswordStaysCleared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent notes = new Intent(app, UGCDataListActivity.class).putExtra("intent_pos", 2);
        // A text password kept from an earlier version covers the notes list until it is cleared.
        AppSettings.getInstance(app).setSettingTwentyThree("1234");
        try {
            // button_set_quit is tapped on the first opening; a second opening must have no such
            // view, showing the clear was kept.
            open(UGCDataListActivity.class, notes).findViewById(R.id.button_set_quit).performClick();
            assertEquals(null, open(UGCDataListActivity.class, notes).findViewById(R.id.button_set_quit));
        } finally {
            // The setting goes back to empty even when the test fails, so later tests open the
            // notes list without it.
            AppSettings.getInstance(app).setSettingTwentyThree("");
        }
    }

    @Test
    public void theCalendarsHolidayCardOpensTheHolidaysPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The festival card lists the coming holidays once eight birthdays, anniversaries or
        // countdowns are kept; these eight come round next year, after the holiday below.
        Calendar day = Calendar.getInstance();
        // One day back, so the eight items' date this year has passed and their next one falls
        // after the holiday below.
        day.add(Calendar.DATE, -1);
        for (int i = 0; i < 8; i++) {
            EcalendarTableDataBean kept = new EcalendarTableDataBean();
            kept.lineType = 2;
            kept.subCatId = 1004;
            kept.title = "纪念" + i;
            kept.startYear = day.get(Calendar.YEAR);
            kept.startMonth = day.get(Calendar.MONTH) + 1;
            kept.startDate = day.get(Calendar.DAY_OF_MONTH);
            CalendarDatabase.getInstance(app).insertTableData(kept);
        }
        StubScreens.startServer();
        try {
            // today's holidays from the server, as an earlier start fetched them, and one a week off
            HolidayManager.updateHolidays(app, false);
            // One day back plus eight is a week from today, the date of the added holiday.
            day.add(Calendar.DATE, 8);
            HolidayDatabase.getInstance(app).insertNationalHoliday(NationalHolidayBean.string2Bean(
                    String.format("{\"date\":\"%tY%<tm%<td\",\"name\":\"假日\",\"days\":3}", day)), "cn");
            AppInfoManager.getInstance().init(); // as the splash does: the calendar page is the card list
            MainActivity main = open(MainActivity.class, null);
            OuterListView list = StubScreens.findView(main.getWindow().getDecorView(), OuterListView.class);
            // More rows than headers plus two means the server's cards are in.
            StubScreens.waitUntil(() -> list.getCount() > list.getHeaderViewsCount() + 2); // the server's cards came
            CalendarFestivalCard card = null;
            // Each row is scrolled to in turn, since a ListView only makes views for rows on
            // screen, so the card exists as a view only once its row is shown.
            for (int i = list.getHeaderViewsCount(); card == null && i < list.getCount(); i++) {
                list.setSelection(i);
                idle(1);
                card = StubScreens.findView(list, CalendarFestivalCard.class);
            }
            ViewGroup rows = card.findViewById(R.id.calendar_festival_parent);
            for (int i = 0; i < rows.getChildCount(); i++) {
                // Each row showing 假日 is clicked; the next started activity must be the holidays
                // list.
                if (shows(rows.getChildAt(i), "假日")) {
                    rows.getChildAt(i).performClick(); // the holiday's row
                }
            }
            UGCDataListActivity holidays = next(UGCDataListActivity.class);
            ViewPager pages = holidays.findViewById(R.id.viewpager);
            // The pager's current page must be titled 放假.
            assertEquals("放假", pages.getAdapter().getPageTitle(pages.getCurrentItem()));
        } finally {
            StubScreens.stopServer();
        }
    }

    /** The holidays (3) and the festivals notices (6) lists: their tabs' pages come back when the system makes the screen again. */
    @Test
    public void theTabbedListsShowTheirPagesWhenTheScreenIsMadeAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 3 and 6 are the intent_pos values of the holidays and festival notices lists.
        for (int tab : new int[] {3, 6}) {
            ActivityController<UGCDataListActivity> screen = Robolectric.buildActivity(UGCDataListActivity.class,
                    new Intent(app, UGCDataListActivity.class).putExtra("intent_pos", tab)).setup();
            opened.add(screen);
            idle(1);
            // recreate destroys the activity and builds it again with its saved state, as a
            // configuration change does.
            screen.recreate();
            idle(1);
            ViewPager pages = screen.get().findViewById(R.id.viewpager);
            assertTrue("tab " + tab + " shows no page", StubScreens.findView(pages, ListView.class) != null);
        }
    }

    /** The stand-in server started, the app pointed at it and signed in as a sync account. */
    private static void signInAtTheStubServer(Application app) throws Exception {
        // The port that StubServer.start returns goes into the ecalendar.server property, and
        // ApiUrls is reset and refreshed after it.
        System.setProperty("ecalendar.server", "http://127.0.0.1:" + StubServer.start(0));
        ApiUrls.resetBaseUrls();
        ApiUrls.refresh();
        SyncPrefs.getInstance(app).setSyncAccount("u10");
        SyncPrefs.getInstance(app).setSyncPassword("tk10");
    }

    /** One run of the sync service, until rows of the condition are there (or gone). */
    private static void syncUntil(boolean there, String where, String... args) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One start command is delivered to a freshly created SynService.
        Robolectric.buildService(SynService.class, new Intent(app, SynService.class)).create().startCommand(0, 1);
        // Up to 100 passes, each 300 ms of looper time and a 50 ms real sleep; it returns as soon
        // as the row check holds.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(50);
            Cursor c = row(where, args);
            // > binds before ==, so this compares having rows with there; with there false and no
            // rows, done is true.
            boolean done = c.getCount() > 0 == there;
            c.close();
            if (done) {
                return;
            }
        }
        // After all passes the message says which condition never held.
        throw new AssertionError((there ? "no row where " : "still rows where ") + where);
    }

    @Test
    public void listedDeletedAndRestoredFromTheRecycleBin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signInAtTheStubServer(app);
        try {
            ButterKnifeClicks.enable();
            int id = add(new Intent(app, UGCDataAddActivity.class), 0, R.id.editText_title, "买菜");
            // A non-empty sid means the server holds the note, which the recycle bin needs.
            syncUntil(true, "id = ? and sid != ''", "" + id);

            // The notes list, as the mine tab opens it.
            Intent notes = new Intent(app, UGCDataListActivity.class).putExtra("intent_pos", 2);
            UGCDataListActivity list = open(UGCDataListActivity.class, notes);
            assertTrue(listsSoon(list, "买菜"));

            EcalendarTableDataBean bean = new EcalendarTableDataBean();
            bean.eventId = id;
            bean.lineType = 1;
            new EcalendarItemActions(list).onItemClick(bean);
            deleteFromMore(next(RecordsDetailsActivity.class));
            // Waits until no row for this id is left with isSyn 0, so the delete has gone through
            // the sync.
            syncUntil(false, "id = ? and isSyn = 0", "" + id);
            list = open(UGCDataListActivity.class, notes);
            // The list is opened afresh and must no longer show the note.
            assertTrue(!listsSoon(list, "买菜"));

            // The recycle bin (behind the sync membership in the mine tab) lists it and restores it.
            UgcDataRecoveryActivity bin = open(UgcDataRecoveryActivity.class, null);
            RecyclerView rows = null;
            // Polls up to 50 times until the bin's adapter has items, looking the recycler view up
            // again each pass.
            for (int i = 0; i < 50 && (rows == null || rows.getAdapter().getItemCount() == 0); i++) {
                Thread.sleep(100);
                idle(1);
                rows = ((WeRefreshRecyclerView) bin.findViewById(R.id.ucg_refresh_view)).getRecyclerView();
            }
            assertEquals("买菜", ((UcgRecoveryAdapter) rows.getAdapter()).getItems().get(0).getEcalendarTableDataBean().note);
            assertEquals(View.VISIBLE, rows.getVisibility()); // the loaded items show, not the error state
            ButterKnifeClicks.enable();
            // The recycler view is measured and laid out at 720 by 1280 so it makes a view holder
            // for position 0; without a layout there is none to find.
            rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 720, 1280);
            rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ucg_more_img).performClick();
            ButterKnifeClicks.enable();
            ShadowDialog.getLatestDialog().findViewById(R.id.ugc_data_recovery_tv).performClick();
            // Waits up to 50 passes for the restored item to leave the bin's list.
            for (int i = 0; i < 50 && rows.getAdapter().getItemCount() > 0; i++) {
                Thread.sleep(100);
                idle(1);
            }
            assertEquals(0, rows.getAdapter().getItemCount());
            // The sync must bring the note back as a row not flagged deleted.
            syncUntil(true, "flag != 7 and note = ?", "买菜");

            // With the server gone, the bin offers its retry instead of loading on.
            StubServer.stop();
            View page = open(UgcDataRecoveryActivity.class, null).getWindow().getDecorView();
            // waitFor polls until the retry text shows on the newly opened bin.
            assertTrue(StubScreens.waitFor(() -> StubScreens.shownText(page, "加载失败，点击重试")) != null);
        } finally {
            StubServer.stop();
            SyncPrefs.getInstance(app).setSyncAccount("");
            SyncPrefs.getInstance(app).setSyncPassword("");
        }
    }
}
