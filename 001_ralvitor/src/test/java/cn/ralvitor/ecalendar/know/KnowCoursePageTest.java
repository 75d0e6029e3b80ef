package cn.ralvitor.ecalendar.know;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.know.home.KnowClassDetailActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.stubserver.StubServer;

import java.time.Duration;
import java.util.function.Supplier;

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
        System.setProperty(ApiUrls.SERVER_PROPERTY, "http://127.0.0.1:" + StubServer.start(0));
        ApiUrls.resetBaseUrls();
        ApiUrls.refresh();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    private static View waitFor(Supplier<View> found) throws Exception {
        for (int i = 0; i < 100 && found.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        return found.get();
    }

    private static TextView textStarting(View view, String prefix) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().startsWith(prefix)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView t = textStarting(((ViewGroup) view).getChildAt(i), prefix);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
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
}
