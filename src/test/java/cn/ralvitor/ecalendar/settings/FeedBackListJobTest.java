/*
 * Drives the feedback list screen under Robolectric against the stub server that StubScreens
 * starts, with a sync account and password stored first so the screens see a logged-in user. One
 * test taps the new-feedback button, builds the publish screen from the intent the list asked to
 * start for a result, sends a text, hands the publish result back to the list and waits for the
 * text to show. The other stores two feedbacks through CommunityApi, opens one from its row's
 * action, returns a result to the list and checks which text is still shown.
 */
package cn.ralvitor.ecalendar.settings;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountApi;
import cn.ralvitor.ecalendar.tools.life.LifePublishActivity;
import cn.ralvitor.ecalendar.tools.notebook.CommunityApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** U5: a feedback a logged-in user writes from the feedback list shows in that list once it is sent. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackListJobTest {

    @Before
    public void setUp() throws Exception {
        // The server is started before the login values are written; tearDown stops it and clears
        // the login data again, so no test inherits another's login.
        StubScreens.startServer();
        SyncPrefs.getInstance(RuntimeEnvironment.getApplication()).setSyncAccount("u42");
        SyncPrefs.getInstance(RuntimeEnvironment.getApplication()).setSyncPassword("tk42");
    }

    @After
    public void tearDown() {
        StubScreens.stopServer();
        AccountApi.clearLoginData(RuntimeEnvironment.getApplication());
    }

    @Test
    public void sentFeedbackShowsInTheList() throws Exception {
        FeedBackListActivity list = Robolectric.buildActivity(FeedBackListActivity.class).setup().get();
        list.findViewById(R.id.btn_feedback_new).performClick();
        // Robolectric records the start instead of launching it; the recorded intent builds the
        // publish screen and later identifies the list's request when the answer is handed back.
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        LifePublishActivity publish = Robolectric.buildActivity(LifePublishActivity.class, asked.intent).setup().get();
        ((EditText) publish.findViewById(R.id.editText_content)).setText("日历的提醒声音太小了一点");
        publish.findViewById(R.id.btn_ok).performClick();
        // The publish screen's result code and intent are read only once it is finishing, after
        // the send has run.
        StubScreens.waitUntil(publish::isFinishing);
        // receiveResult matches the answer to the list's request by that same intent and delivers
        // it to the list's onActivityResult.
        shadowOf(list).receiveResult(asked.intent, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        assertNotNull(StubScreens.waitFor(() -> StubScreens.shownText(list.getWindow().getDecorView(), "日历的提醒声音太小了一点")));
    }

    /** A feedback deleted from its details, opened by its comment action, leaves the list, and only it. */
    @Test
    public void aFeedbackDeletedFromItsDetailsLeavesTheList() throws Exception {
        // Both feedbacks are stored before the list is built, so its first load includes them;
        // only the text differs between the two calls.
        CommunityApi api = new CommunityApi();
        api.submitFeedback(RuntimeEnvironment.getApplication(), "第一条反馈", "", "", "", "", "", 0, "");
        api.submitFeedback(RuntimeEnvironment.getApplication(), "第二条反馈", "", "", "", "", "", 0, "");
        FeedBackListActivity list = Robolectric.buildActivity(FeedBackListActivity.class).setup().get();
        View decor = list.getWindow().getDecorView();
        // the newest comes first, so the first feedback is the second row
        View row = StubScreens.waitFor(() -> StubScreens.shownText(decor, "第一条反馈"));
        // shownText gives the text view, not the row; climbing parents until a view holds the
        // action finds that feedback's row, so the tap opens this feedback and not the other.
        while (row.findViewById(R.id.linearLayout_action3) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.linearLayout_action3).performClick();
        ShadowActivity.IntentForResult details = shadowOf(list).getNextStartedActivityForResult();
        // The details screen is never built; the list gets result code 1984 with no data directly,
        // and the assertions expect that to drop the tapped feedback.
        shadowOf(list).receiveResult(details.intent, 1984, null);
        StubScreens.frames(decor);
        // Checking both texts shows that just the tapped feedback left, not the whole list.
        assertNull(StubScreens.shownText(decor, "第一条反馈"));
        assertNotNull(StubScreens.shownText(decor, "第二条反馈"));
    }
}
