/*
 * Runs a search end to end under Robolectric. Two notes go straight into the calendar database.
 * The main screen then opens on its tools tab, and a click on the search area must start
 * SearchActivity, which is built from the captured intent. A word typed into its field and a tap
 * on the toolbar's right text run the search. The result list must then show the note that holds
 * the word and not the other note. The stub server starts before each test and stops after it.
 */
package cn.ralvitor.ecalendar.tools.find;

import static cn.ralvitor.ecalendar.StubScreens.waitFor;
import static cn.ralvitor.ecalendar.StubScreens.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.ButterKnifeClicks;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.find.ui.SearchActivity;
import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** L4: the search of the tools tab finds the user's own notes by a word of their text, and only those. */
@RunWith(RobolectricTestRunner.class)
public class SearchLocalItemsTest {

    /**
     * Every test begins with the stub server running, and the After method stops it again.
     */
    @Before
    public void startServer() throws Exception {
        StubScreens.startServer();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void theSearchScreenFindsTheNoteHoldingTheWord() throws Exception {
        // The notes are written before the main activity is built, so both are already stored when
        // the screens first read the database.
        CalendarDatabase db = CalendarDatabase.getInstance(ApplicationManager.appContext);
        // Only this note holds the searched word. The second note is the one that must stay out of
        // the results.
        db.insertTableData(note("傍晚去江边看晚霞"));
        db.insertTableData(note("买菜"));
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra("jumpToTab", MainActivity.TAB_TOOLS)).setup().get();
        // The search area may appear only after the tab lays out, so waitFor polls until
        // findViewById returns a view instead of failing on the first look.
        assertNotNull(waitFor(() -> main.findViewById(R.id.search_layout)));
        main.findViewById(R.id.search_layout).performClick();
        // Robolectric does not launch started activities itself. The intent is taken off the
        // shadow's queue, and the activity is built from it by hand.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), open.getComponent().getClassName());
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();

        ((TextView) search.findViewById(R.id.search_input_edit)).setText("晚霞");
        // ButterKnife click handling is enabled right before the tap on the toolbar text.
        ButterKnifeClicks.enable();
        search.findViewById(R.id.tool_bar_right_txt).performClick();

        View results = search.findViewById(R.id.search_result_recycler_view);
        // The result list may fill only after the search answers, so the match is waited for. The
        // absence check runs once, after the match has come.
        assertNotNull(waitFor(() -> shownText(results, "傍晚去江边看晚霞")));
        assertNull(shownText(results, "买菜"));
    }

    /**
     * Builds a note row with lineType 1, the given text in note and the current time in
     * milliseconds.
     */
    private static EcalendarTableDataBean note(String text) {
        EcalendarTableDataBean bean = new EcalendarTableDataBean();
        bean.lineType = 1;
        bean.note = text;
        bean.time = System.currentTimeMillis();
        return bean;
    }
}
