/*
 * Checks how the home-screen widgets connect to their setup screens. Each provider's meta-data
 * names the activity that opens when the widget is placed, the month update broadcast reaches the
 * month widget, and the month and note setup screens store the user's choice under the widget's id
 * and finish with RESULT_OK. Widgets are created through the shadow AppWidgetManager, and the
 * preferences written are removed by tearDown or in a finally block.
 */
package cn.ralvitor.ecalendar.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.widget.Widget_Note2x2;
import cn.ralvitor.ecalendar.widget.myWidget_Month;
import cn.ralvitor.ecalendar.widget.myWidget_weather;

import java.time.Duration;

import org.junit.After;
import org.xmlpull.v1.XmlPullParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;

/**
 * C4 setup screen: the home screen opens the month widget's setup for a new widget; the chosen
 * transparency is stored under the widget's id and the widget is reported set up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ConfigureWidgetJobTest.FrameworkWallpaperManager.class)
public class ConfigureWidgetJobTest {

    /**
     * Runs the framework's own WallpaperManager (it finds no wallpaper here) in place of
     * Robolectric 4.18.1's shadow of it, which names android.app.wallpaper.WallpaperDescription, an
     * SDK 36 class that android-all 35 lacks, and so fails when WallpaperManager first loads.
     */
    @Implements(WallpaperManager.class)
    public static class FrameworkWallpaperManager {
    }

    /**
     * Id of the widget the current test created; it stays 0 in tests that create none, so tearDown
     * then removes the key widget0.
     */
    private int widgetId;

    @After
    public void tearDown() {
        // The month setup writes its choice under "widget" plus the id, so this removes what the
        // test stored before the next test runs.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).removeCommit("widget" + widgetId);
    }

    /** What the home screen reads from a widget's provider info: the setup screen it opens on placing one. */
    private static String setupScreenOf(Class<?> widget) throws Exception {
        // The receiver is looked up with GET_META_DATA so that its appwidget-provider XML can be
        // loaded.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo info = pm.getReceiverInfo(new ComponentName(RuntimeEnvironment.getApplication(), widget), PackageManager.GET_META_DATA);
        XmlResourceParser xml = info.loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        // Skips the document start and any other events up to the first start tag, the root
        // element that carries the configure attribute.
        while (xml.next() != XmlPullParser.START_TAG) {
        }
        // Reads configure in the android namespace, the class name the home screen opens.
        return xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure");
    }

    @Test
    public void placingAWidgetOpensItsSetup() throws Exception {
        assertEquals(ConfigureMonthActivity.class.getName(), setupScreenOf(myWidget_Month.class));
        assertEquals(ConfigureWeatherActivity.class.getName(), setupScreenOf(myWidget_weather.class));
        // The note widget opens a permission check first rather than its note list setup.
        assertEquals(CheckPermissionActivity.class.getName(), setupScreenOf(Widget_Note2x2.class));
    }

    @Test
    public void theSettingsMonthUpdateReachesTheMonthWidget() {
        // The intent is limited to the app's own package, so only the app's receivers are matched.
        Intent update = new Intent("cn.ralvitor.ecalendar_CC_ETOUCH_ECALENDAR_WIDGET_MONTH_UPDATE")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        boolean heard = false;
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(update)) {
            // Collects over every receiver the intent reaches, so the order they come back in does
            // not matter.
            heard |= receiver instanceof myWidget_Month;
        }
        assertTrue(heard);
    }

    @Test
    public void monthWidgetSetupStoresTheTransparency() {
        // The home screen places a month widget, then opens its setup screen.
        widgetId = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .createWidget(myWidget_Month.class, R.layout.widget_month);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(RuntimeEnvironment.getApplication(), ConfigureMonthActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        ConfigureMonthActivity screen = Robolectric.buildActivity(ConfigureMonthActivity.class, configure).setup().get();
        ((SeekBar) screen.findViewById(R.id.sb_widgetset_seekBar)).setProgress(50);
        screen.findViewById(R.id.btn_widgetset_save).performClick();

        // With the transparency at 50, the stored string under the widget's key is 1127.
        assertEquals("1127", AppPreferences.getInstance(screen).getString("widget" + widgetId, ""));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result must echo the widget id, because a configuration activity returns it with
        // RESULT_OK for the home screen to keep the placed widget.
        assertEquals(widgetId, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noteWidgetSetupListsTheNotesAndKeepsTheChosenOne() throws Exception {
        EcalendarTableDataBean note = new EcalendarTableDataBean();
        note.lineType = 1;
        note.title = "小组件的记事";
        note.startYear = 2026;
        note.startMonth = 12;
        note.startDate = 10;
        // The note gets a real row id from the database, and the stored choice is compared with it
        // below.
        long id = CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).insertTableData(note);
        widgetId = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .createWidget(Widget_Note2x2.class, R.layout.widget_note_2_2);
        try {
            ConfigureNote2x2Activity screen = Robolectric.buildActivity(ConfigureNote2x2Activity.class,
                    new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
            // The notes are read on a worker thread.
            ListView list = (ListView) screen.findViewById(R.id.lv_widgetnote2x2_list);
            // Up to 40 rounds, each sleeping 50 ms and then advancing the main looper by 500 ms,
            // until the list has an adapter and at least one laid-out row.
            for (int i = 0; i < 40 && (list.getAdapter() == null || list.getChildCount() == 0); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            }
            // The first row is expected to be the inserted note, as the stored value then shows.
            list.performItemClick(list.getChildAt(0), 0, 0);
            // The choice is stored as "1" followed by the note's row id, so an id of 42 becomes
            // 142.
            assertEquals("1" + id, AppPreferences.getInstance(screen).getString("note" + widgetId, ""));
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            assertTrue(screen.isFinishing());
        } finally {
            // Both the note key and the note row are removed even if an assertion fails; tearDown
            // removes the widget key separately.
            AppPreferences.getInstance(RuntimeEnvironment.getApplication()).removeCommit("note" + widgetId);
            CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).getDatabase()
                    .delete("ecalendarTableData", "id = ?", new String[] {"" + id});
        }
    }

    @Test
    public void noteWidgetSetupListsANoteKeptWithoutATitleUnderItsCategory() throws Exception {
        EcalendarTableDataBean note = new EcalendarTableDataBean();
        note.lineType = 1;
        note.title = null; // stored with its text only: the row shows the name of its category
        note.note = "只写了内容";
        note.startYear = 2026;
        note.startMonth = 12;
        note.startDate = 10;
        long id = CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).insertTableData(note);
        widgetId = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .createWidget(Widget_Note2x2.class, R.layout.widget_note_2_2);
        try {
            ConfigureNote2x2Activity screen = Robolectric.buildActivity(ConfigureNote2x2Activity.class,
                    new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
            ListView list = (ListView) screen.findViewById(R.id.lv_widgetnote2x2_list);
            for (int i = 0; i < 40 && (list.getAdapter() == null || list.getChildCount() == 0); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            }
            assertTrue("the notes are listed", list.getChildCount() > 0);
            // The item at position 0 is read from the adapter and must be the inserted note
            // itself, matched by its eventId.
            assertEquals(id, ((EcalendarTableDataBean) list.getItemAtPosition(0)).eventId);
            // With no title, tv_title shows the category name 日程.
            assertEquals("日程", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        } finally {
            CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).getDatabase()
                    .delete("ecalendarTableData", "id = ?", new String[] {"" + id});
        }
    }
}
