package cn.ralvitor.ecalendar.know;

import static cn.ralvitor.ecalendar.StubScreens.waitFor;
import static cn.ralvitor.ecalendar.StubScreens.textStarting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.know.home.KnowClassDetailActivity;
import cn.ralvitor.ecalendar.know.home.KnowTopicDetailsActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** L3: a course page opens with the server's course; a paid course nobody bought stays behind its price. */
@RunWith(RobolectricTestRunner.class)
public class KnowCoursePageTest {

    @Before
    public void startServer() throws Exception {
        StubScreens.startServer();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void anUnboughtPaidCourseShowsWithItsPriceAndStaysLocked() throws Exception {
        final KnowClassDetailActivity page = Robolectric.buildActivity(KnowClassDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), KnowClassDetailActivity.class).putExtra("item_id", 7L))
                .setup().get();

        // Nothing bought: the buy bar with the server's price covers the course.
        assertNotNull(waitFor(() -> textStarting(page.findViewById(R.id.fl_buy), "¥")));
        assertEquals("¥9.9", ((TextView) page.findViewById(R.id.tv_price)).getText().toString());
    }

    @Test
    public void anUnboughtTopicWithoutTrialOffersOnlyItsBuyButton() throws Exception {
        final KnowTopicDetailsActivity page = Robolectric.buildActivity(KnowTopicDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), KnowTopicDetailsActivity.class).putExtra("item_id", 7L))
                .setup().get();

        // The buy bar without a trial: the price on its buy button, no trial button beside it.
        assertNotNull(waitFor(() -> textStarting(page.findViewById(R.id.ll_buy_2), "¥")));
        assertFalse(page.findViewById(R.id.text_try).isShown());
        assertFalse(page.findViewById(R.id.text_prise).isShown());
    }
}
