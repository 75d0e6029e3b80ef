/*
 * Follows one path from a cold start to a dream reading: the launcher with its first-run consent,
 * the tab host, the calendar tab's tools card, the dream search and the reading page. Server work
 * runs on worker threads, so the test alternates real sleeps, which let those threads finish, with
 * idling the main looper, which runs what they post; each wait is capped at 100 rounds. Every
 * started intent is read from a queue and built with Robolectric.
 */
package cn.ralvitor.ecalendar.tools.dream;

import static cn.ralvitor.ecalendar.StubScreens.findView;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.OuterListView;
import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.ecalendar.bean.CodeTextPair;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardBean;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardToolsBean;
import cn.ralvitor.ecalendar.module.main.AppInfoManager;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;
import cn.ralvitor.ecalendar.play.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job A4: from the calendar tab's tools card, the dream book finds a dream and shows its reading. */
@RunWith(RobolectricTestRunner.class)
public class DreamJobTest {

    @After
    public void stopServer() {
        StubScreens.stopServer();
    }

    @Test
    public void theHomeToolsCardOpensTheDreamBookWhichFindsADreamAndShowsItsReading() throws Exception {
        StubScreens.startServer();
        // the app's start: the launcher, the first-run consent, then the tab host
        Application app = RuntimeEnvironment.getApplication();
        // Every permission the manifest requests is granted up front, so the launcher meets no
        // runtime permission prompt.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        ECalendar splash = Robolectric.buildActivity(ECalendar.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Any dialog fragment with a view is taken as the consent dialog and accepted through
        // tv_ok.
        for (Fragment f : splash.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.getView() != null) {
                f.getView().findViewById(R.id.tv_ok).performClick();
            }
        }
        // the start's tab config (zhwnl/tabs, on a worker thread) turns on the card page
        for (int i = 0; i < 100 && !AppInfoManager.getInstance().isCalendarCard(); i++) {
            // Up to 100 sleeps of 50 ms, about 5 seconds, ending early once the calendar card page
            // is on.
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // the calendar tab's cards come from the server (cal_module/datas) on a worker thread
        Adapter cards = findView(main.getWindow().getDecorView(), OuterListView.class).getAdapter();
        int tools = -1;
        // Each round sleeps 50 ms and idles the looper 100 ms so posted card data reaches the
        // adapter. The scan keeps the last TOOLS card found, and the loop stops once one is found.
        for (int i = 0; i < 100 && tools < 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int p = 0; p < cards.getCount(); p++) {
                if (cards.getItem(p) instanceof CalendarCardBean
                        && CalendarCardBean.TOOLS.equals(((CalendarCardBean) cards.getItem(p)).module_type)) {
                    tools = p;
                }
            }
        }
        // getView builds the card's view directly, without scrolling the list; the decor view
        // serves only as its parent.
        View card = cards.getView(tools, null, (ViewGroup) main.getWindow().getDecorView());
        assertEquals("常用工具", ((TextView) card.findViewById(R.id.poff_ad_title_tv)).getText().toString());
        GridView grid = card.findViewById(R.id.poff_ad_grid_view);
        View dream = null;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The grid item whose inner type is ETStream is the one tapped; its view is made
            // through the grid's adapter.
            if ("ETStream".equals(((CalendarCardToolsBean.ItemsBean) grid.getAdapter().getItem(i)).getInnerType())) {
                dream = grid.getAdapter().getView(i, null, grid);
            }
        }
        assertEquals("周公解梦", ((TextView) dream.findViewById(R.id.tv_ad_title)).getText().toString());
        // Draining the intents started earlier means the next one read is the one the dream tap
        // starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // only what the tap opens is looked at
        }
        dream.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DreamActivity.class.getName(), open.getComponent().getClassName());

        Activity search = Robolectric.buildActivity(DreamActivity.class, open).setup().get();
        ((EditText) search.findViewById(R.id.editText_dream_search)).setText("蛇");
        search.findViewById(R.id.tv_dream).performClick();
        ListView list = search.findViewById(R.id.lv_search_result);
        // The search is done when the result list has an adapter, checked after each sleep and
        // idle.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("蛇", ((CodeTextPair) list.getAdapter().getItem(0)).text);
        // performItemClick on position 0 hands the list's listener the first item view with id 0,
        // as a tap on the first result would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent reading = shadowOf(search).getNextStartedActivity();
        assertEquals(DreamResultActivity.class.getName(), reading.getComponent().getClassName());

        Activity result = Robolectric.buildActivity(DreamResultActivity.class, reading).setup().get();
        TextView text = result.findViewById(R.id.tv_dream_result);
        // The reading starts empty and is polled in the same way, then must equal the reading for
        // 蛇 with sv_dream shown.
        for (int i = 0; i < 100 && text.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("梦见蛇，多表示生活中有需要留意的人或事，也象征着智慧与变化。", text.getText().toString());
        assertEquals(View.VISIBLE, result.findViewById(R.id.sv_dream).getVisibility());
    }
}
