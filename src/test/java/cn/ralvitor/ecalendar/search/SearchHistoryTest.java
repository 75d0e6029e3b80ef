/*
 * Opens the search screen with the backend stopped, submits a word through the toolbar button, and
 * waits for it to show in the recent searches box before clearing the stored history.
 */
package cn.ralvitor.ecalendar.search;

import static cn.ralvitor.ecalendar.StubScreens.shownText;
import static cn.ralvitor.ecalendar.StubScreens.waitFor;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.ralvitor.ecalendar.ButterKnifeClicks;
import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.find.ui.SearchActivity;

/** The search screen with the server down: the word searched goes into the recent searches. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

    @Test
    public void aWordSearchedWhileTheServerIsDownShowsAmongTheRecentSearches() throws Exception {
        // The server is stopped before the activity is built, so any request the screen makes on
        // start or on search already finds it down.
        StubScreens.stopServer();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((TextView) search.findViewById(R.id.search_input_edit)).setText("日出");
        // Clicks are enabled after the text is set and before the toolbar click that runs the
        // search.
        ButterKnifeClicks.enable();
        search.findViewById(R.id.tool_bar_right_txt).performClick();
        try {
            // waitFor is given a lookup of the word inside the recent box, and the assertion fails
            // if the value it returns is null.
            assertNotNull(waitFor(() -> shownText(search.findViewById(R.id.search_recent_box_view), "日出")));
        } finally {
            // The settings outlive the test: the history goes again.
            AppSettings.getInstance(ApplicationManager.appContext).setRawSetting(124, "");
        }
    }
}
