package cn.ralvitor.ecalendar.night;

import static cn.ralvitor.ecalendar.StubScreens.waitFor;
import static cn.ralvitor.ecalendar.StubScreens.textStarting;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.stubserver.StubServer;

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
        StubScreens.startServer();
    }

    @After
    public void stopServer() {
        StubServer.stop();
        PlayQueue.itemList = null;
        PlayQueue.defaultItem = null;
        PlayQueue.currentItem = null;
        PlayQueue.currentIndex = -1;
    }

    private ServiceController<NightPlayService> service;

    /** The system hands the player's binder to whoever binds the service; Robolectric needs it named. */
    private void startPlayer() {
        service = Robolectric.buildService(NightPlayService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), NightPlayService.class),
                service.get().onBind(new Intent()));
    }

    @Test
    public void theRadioOpensWithTheServersProgramme() throws Exception {
        startPlayer();
        final NightTalkMainActivity radio = Robolectric.buildActivity(NightTalkMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NightTalkMainActivity.class)).setup().get();

        assertNotNull(waitFor(() -> textStarting(radio.getWindow().getDecorView(), "占位电台节目")));
        service.destroy();
    }

    @Test
    public void theProgrammesLikeButtonTakesRoomOnThePlayer() throws Exception {
        startPlayer();
        final NightTalkMainActivity radio = Robolectric.buildActivity(NightTalkMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NightTalkMainActivity.class)).setup().get();
        assertNotNull(waitFor(() -> textStarting(radio.getWindow().getDecorView(), "占位电台节目")));

        // The like's "+1" shows only while it flies; until then it leaves the player's buttons their room.
        assertTrue(radio.findViewById(R.id.iv_zan).getHeight() > 0);
        service.destroy();
    }
}
