package cn.ralvitor.ecalendar.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.ralvitor.ecalendar.CalendarFragment;
import cn.ralvitor.ecalendar.DealIntentActivity;
import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.ecalendar.bean.MainTabBean;
import cn.ralvitor.ecalendar.bean.net.main.CalendarModeBean;
import cn.ralvitor.ecalendar.bus.event.MainTabEvent;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.module.main.component.widget.CalendarModeDialog;
import cn.ralvitor.ecalendar.module.main.config.AlmanacRepository;
import cn.ralvitor.ecalendar.module.main.ui.HuangLiFragment;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;
import cn.ralvitor.ecalendar.module.main.ui.ToolsFragment;
import cn.ralvitor.ecalendar.module.video.VideoManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.notebook.RecordsDetailsActivity;

import de.greenrobot.event.EventBus;

/** S1 (launch: consent, then the tab host) and S2 (a zhwnl:// link that saves a shared item; the calendar-mode picker). */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Moves the main looper's clock forward by the given seconds and runs every delayed task that
     * falls due, so splash timers fire without real waiting.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void launcherWaitsForConsentThenOpensTheTabs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The user allows what the app asks for.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        ECalendar splash = Robolectric.buildActivity(ECalendar.class).setup().get();
        idle(4);
        // The splash has had four idle seconds, so nothing started yet shows that it waits for
        // consent, not for a timer.
        assertNull("nothing opens before the first-run consent", shadowOf(app).getNextStartedActivity());

        View agree = null;
        // The last dialog fragment with a view supplies the agree button; the button stays null if
        // no dialog is showing.
        for (Fragment f : splash.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.getView() != null) {
                agree = f.getView().findViewById(R.id.tv_ok);
            }
        }
        assertNotNull("the consent dialog shows", agree);
        agree.performClick();
        idle(4);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle(2);
        // After setup, the calendar tab's fragment is there under its class name as tag.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(CalendarFragment.class.getName()) instanceof CalendarFragment);

        // Selecting the almanac tab must show its fragment and hide the calendar one, not remove
        // it.
        main.selectTab(MainActivity.TAB_HUANGLI);
        idle(2);
        Fragment huangli = main.getSupportFragmentManager().findFragmentByTag(HuangLiFragment.class.getName());
        assertTrue(huangli instanceof HuangLiFragment && huangli.isVisible());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(CalendarFragment.class.getName()).isHidden());
    }

    @Test
    public void theBackKeyOnTheConsentDialogGivesNoConsent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // A first run (the preferences outlive a start in another test).
        AppPreferences.getInstance(app).setNowVersionCode(0);
        // Together with the version reset, this makes the splash treat the start as a first run
        // and show the consent dialog.
        AppPreferences.getInstance(app).setBoolean("is_show_permission", false);
        ECalendar splash = Robolectric.buildActivity(ECalendar.class).setup().get();
        idle(4);
        DialogFragment consent = null;
        for (Fragment f : splash.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.getView() != null && f.getView().findViewById(R.id.tv_ok) != null) {
                consent = (DialogFragment) f;
            }
        }
        assertNotNull("the consent dialog shows", consent);
        // Back is sent to the dialog itself, the way the system key reaches it.
        consent.getDialog().onBackPressed();
        idle(4);

        assertTrue(!AppPreferences.getInstance(app).getBoolean("is_show_permission", false));
        assertNull("nothing opens without consent", shadowOf(app).getNextStartedActivity());
    }

    /** A zhwnl:// link goes through DealIntentActivity and the splash (first-run consent given): where it lands. */
    private static Intent throughTheSplash(String link) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // DealIntentActivity only hands the link on; the intent it starts must be the splash's,
        // which the overload checks.
        Robolectric.buildActivity(DealIntentActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        return throughTheSplash(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Grants every requested permission, runs the splash with the given intent, agrees to consent
     * if the dialog shows, and returns the main screen's intent that the splash starts; it asserts
     * that the input targets the splash.
     */
    private static Intent throughTheSplash(Intent splash) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        assertEquals(ECalendar.class.getName(), splash.getComponent().getClassName());
        ECalendar launcher = Robolectric.buildActivity(ECalendar.class, splash).setup().get();
        idle(4);
        for (Fragment f : launcher.getSupportFragmentManager().getFragments()) {
            // The click happens only when a consent dialog is showing.
            if (f instanceof DialogFragment && f.getView() != null && f.getView().findViewById(R.id.tv_ok) != null) {
                f.getView().findViewById(R.id.tv_ok).performClick();
            }
        }
        idle(4);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void calendarLinkOpensTheCalendarAtItsDate() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, throughTheSplash("zhwnl://calendar?date=20270305")).setup().get();
        idle(2);
        CalendarFragment calendar = (CalendarFragment) main.getSupportFragmentManager().findFragmentByTag(CalendarFragment.class.getName());
        // The selected date is packed as yyyymmdd: 2027*10000 + 3*100 + 5 = 20270305.
        assertEquals(20270305, calendar.selectedYear * 10000 + calendar.selectedMonth * 100 + calendar.selectedDay);
    }

    @Test
    public void almanacLinkOpensTheAlmanacTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, throughTheSplash("zhwnl://almanac?date=20270305")).setup().get();
        idle(2);
        Fragment huangli = main.getSupportFragmentManager().findFragmentByTag(HuangLiFragment.class.getName());
        assertTrue(huangli instanceof HuangLiFragment && huangli.isVisible());
    }

    @Test
    public void weatherWidgetWeatherButtonOpensTheWeatherTab() throws Exception {
        // The widget's weather area starts the splash, whose intent then goes through the same
        // consent path.
        StubScreens.weatherWidget().findViewById(R.id.rl_weather).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                throughTheSplash(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())).setup().get();
        idle(2);
        // The one page made is the weather tab's.
        Fragment shown = main.getSupportFragmentManager().getFragments().get(0);
        assertEquals("cn.ralvitor.ecalendar.module.weather.ui", shown.getClass().getPackage().getName());
        assertTrue(shown.isVisible());
    }

    @Test
    public void saveShareLinkStoresTheItemAndOpensIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shared item's JSON is URL-encoded into the params query parameter.
        String item = "{\"lineType\":1,\"title\":\"团建\",\"note\":\"公园\",\"isNormal\":1,"
                + "\"syear\":2026,\"smonth\":12,\"sdate\":20,\"shour\":9,\"sminute\":30}";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zhwnl://saveshare?params=" + Uri.encode(item)));
        DealIntentActivity deal = Robolectric.buildActivity(DealIntentActivity.class, link).setup().get();

        Intent next = null;
        // Polls up to 50 rounds, sleeping 50 ms of real time and idling the looper each round,
        // until the link handling starts an activity: about 2.5 seconds at most.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(50);
            idle(1);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(RecordsDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The detail page gets the new row's id as noteId, and that id is read back from the
        // table.
        int id = next.getIntExtra("noteId", -1);
        Cursor c = CalendarDatabase.getInstance(app).getDatabase().rawQuery(
                "select title, syear, smonth, sdate from ecalendarTableData where id = ?", new String[] {"" + id});
        assertTrue(c.moveToFirst());
        assertEquals("团建", c.getString(0));
        // The date is packed as yyyymmdd: 2026, 12 and 20 give 20261220.
        assertEquals(20261220, c.getInt(1) * 10000 + c.getInt(2) * 100 + c.getInt(3));
        c.close();
        // Once it has handed the link on, DealIntentActivity finishes itself.
        assertTrue(deal.isFinishing());
        // The database outlives the test application: leave no unsynced row for later tests.
        CalendarDatabase.getInstance(app).getDatabase().delete("ecalendarTableData", "id = ?", new String[] {"" + id});
    }

    @Test
    public void longPressOnTheCalendarTabPicksACalendarMode() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(2);
        Fragment before = main.getSupportFragmentManager().findFragmentByTag(CalendarFragment.class.getName());
        // The tab bar is the second child of the tab content's parent, and its children follow the
        // tab indices.
        ViewGroup bar = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_tab_content).getParent()).getChildAt(1);
        bar.getChildAt(MainActivity.TAB_CALENDAR).performLongClick();
        CalendarModeDialog dialog = (CalendarModeDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Picks mode 2 as if the user had tapped it.
        dialog.onModeClick(new CalendarModeBean(2, R.drawable.home_img_weather, -3012, 99));
        idle(2);
        try {
            assertEquals(2, AlmanacRepository.getCalendarMode());
            assertTrue(!dialog.isShowing());
            Fragment after = main.getSupportFragmentManager().findFragmentByTag(CalendarFragment.class.getName());
            assertTrue("the calendar page is made again in the new mode", after != before && after.isVisible());
        } finally {
            // Restores mode 1 whatever the assertions did, since the mode outlives the test.
            AlmanacRepository.setCalendarMode(1);
        }
    }

    @Test
    public void theTabShownComesBackAloneWhenTheSystemMakesTheScreenAgain() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.get().selectTab(MainActivity.TAB_TOOLS);
        idle(2);
        // Recreation rebuilds the activity from saved state; the tools tab must come back shown
        // and the calendar tab hidden, with no second visible page.
        screen.recreate();
        idle(2);
        FragmentManager fm = screen.get().getSupportFragmentManager();
        assertTrue(fm.findFragmentByTag(ToolsFragment.class.getName()).isVisible());
        assertTrue(fm.findFragmentByTag(CalendarFragment.class.getName()).isHidden());
    }

    @Test
    public void theToolsTabStillHearsTheHolidaysWhenItsViewIsMadeAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectTab(MainActivity.TAB_TOOLS);
        idle(2);
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment tools = fm.findFragmentByTag(ToolsFragment.class.getName());
        // Detached and attached again: its view goes and comes back, the fragment stays.
        fm.beginTransaction().detach(tools).commitNow();
        fm.beginTransaction().attach(tools).commitNow();
        // Registration must survive the view being torn down and rebuilt, or holiday events posted
        // later would not reach the tab.
        assertTrue(EventBus.getDefault().isRegistered(tools));
    }

    @Test
    public void theTabConfigTheSplashFetchesRenamesTheOpenTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainTabEvent fetched = new MainTabEvent();
        fetched.bean = new MainTabBean();
        MainTabBean.Tab life = new MainTabBean.Tab();
        life.key = "life";
        life.name = "资讯";
        fetched.bean.tabs.add(life);
        // As SplashLayout hands on what it fetched after the tab host opened.
        EventBus.getDefault().postSticky(fetched);
        idle(1);
        try {
            ViewGroup bar = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_tab_content).getParent()).getChildAt(1);
            // The tab's title is the first child of its bar item.
            assertEquals("资讯", ((TextView) ((ViewGroup) bar.getChildAt(MainActivity.TAB_LIFE)).getChildAt(0)).getText().toString());
        } finally {
            // Removing the sticky event keeps it from renaming tabs in later tests.
            EventBus.getDefault().removeStickyEvent(fetched);
        }
    }

    @Test
    public void aLaterStartWithTheServerDownKeepsWhatTheLastTabConfigSaidOfVideos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(app, ECalendar.class);
        StubScreens.startServer();
        try {
            throughTheSplash(launch);
            // The stub's tab config opens the videos; the splash saves that.
            StubScreens.waitUntil(() -> AppPreferences.getInstance(app).getBoolean("video_open", false));
        } finally {
            StubScreens.stopServer();
        }
        // Clearing the kept instance makes the second start, with the server down, go without the
        // one the first start built.
        VideoManager.instance = null;
        throughTheSplash(launch);
        try {
            // The open state must come from what the first start saved, since no config can be
            // fetched now.
            assertTrue(VideoManager.getInstance().videoOpen);
        } finally {
            VideoManager.instance = null;
            // Resets both the instance and the saved switch for later tests.
            AppPreferences.getInstance(app).setBoolean("video_open", false);
        }
    }
}
