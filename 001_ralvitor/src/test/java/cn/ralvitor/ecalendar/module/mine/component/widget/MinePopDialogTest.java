package cn.ralvitor.ecalendar.module.mine.component.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;
import cn.ralvitor.ecalendar.play.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The pop the server sends when the tab host opens shows in the app's own pop dialog. */
@RunWith(RobolectricTestRunner.class)
public class MinePopDialogTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = exchange.getRequestURI().getPath().endsWith("/popup")
                    ? "{\"status\":1000,\"data\":{\"title\":\"会员特惠\",\"sub_title\":\"今日开通立减\",\"button\":\"\",\"action_url\":\"\"}}"
                    : "{\"status\":1000,\"data\":[]}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        StubScreens.pointTheAppAt("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        ApiUrls.resetBaseUrls();
        ApiUrls.refresh();
    }

    @Test
    public void thePopShowsItsTextAndATapClosesIt() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup().get();
        StubScreens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MinePopDialog);
        Dialog pop = ShadowDialog.getLatestDialog();
        assertTrue(pop instanceof MinePopDialog);
        assertEquals("会员特惠", ((TextView) pop.findViewById(R.id.pop_title_txt)).getText().toString());
        assertEquals("今日开通立减", ((TextView) pop.findViewById(R.id.pop_desc_txt)).getText().toString());
        // No button text from the server: the button says 查看详情.
        assertEquals(pop.getContext().getString(R.string.see_details), ((TextView) pop.findViewById(R.id.pop_go_txt)).getText().toString());
        pop.findViewById(R.id.pop_layout).performClick();
        assertFalse(pop.isShowing());
    }
}
