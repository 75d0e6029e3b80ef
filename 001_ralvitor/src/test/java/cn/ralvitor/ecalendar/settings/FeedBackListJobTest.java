package cn.ralvitor.ecalendar.settings;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountApi;
import cn.ralvitor.ecalendar.tools.life.LifePublishActivity;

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
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        LifePublishActivity publish = Robolectric.buildActivity(LifePublishActivity.class, asked.intent).setup().get();
        ((EditText) publish.findViewById(R.id.editText_content)).setText("日历的提醒声音太小了一点");
        publish.findViewById(R.id.btn_ok).performClick();
        StubScreens.waitUntil(publish::isFinishing);
        shadowOf(list).receiveResult(asked.intent, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        assertNotNull(StubScreens.waitFor(() -> StubScreens.shownText(list.getWindow().getDecorView(), "日历的提醒声音太小了一点")));
    }
}
