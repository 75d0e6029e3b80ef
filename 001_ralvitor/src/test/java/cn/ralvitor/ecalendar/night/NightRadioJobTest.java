package cn.ralvitor.ecalendar.night;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.api.ApiUrls;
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
import org.robolectric.android.controller.ServiceController;

/** L3: the night radio opens (as its player's notification opens it) and shows the server's programme. */
@RunWith(RobolectricTestRunner.class)
public class NightRadioJobTest {

    @Before
    public void startServer() throws Exception {
        System.setProperty(ApiUrls.SERVER_PROPERTY, "http://127.0.0.1:" + StubServer.start(0));
        ApiUrls.resetBaseUrls();
        ApiUrls.refresh();
    }

    @After
    public void stopServer() {
        StubServer.stop();
        PlayQueue.itemList = null;
        PlayQueue.defaultItem = null;
        PlayQueue.currentItem = null;
        PlayQueue.currentIndex = -1;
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
    public void theRadioOpensWithTheServersProgramme() throws Exception {
        // The system hands the player's binder to whoever binds the service; Robolectric needs it named.
        ServiceController<NightPlayService> service = Robolectric.buildService(NightPlayService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), NightPlayService.class),
                service.get().onBind(new Intent()));
        final NightTalkMainActivity radio = Robolectric.buildActivity(NightTalkMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NightTalkMainActivity.class)).setup().get();

        assertNotNull(waitFor(() -> textStarting(radio.getWindow().getDecorView(), "占位电台节目")));
        service.destroy();
    }
}
