/*
 * Records one upload for the signed-in user through AlbumApi.uploadPhotos, then opens the
 * history-upload screen. It checks that today's date appears as shown text and that the login
 * prompt is not shown. The stub server runs and the account is set only for the test, and both are
 * reset afterwards.
 */
package cn.ralvitor.ecalendar.tools.album.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.tools.album.api.AlbumApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** B1: a logged-in user's earlier uploads list their photos by day, with no login prompt over them. */
@RunWith(RobolectricTestRunner.class)
public class HistoryUploadTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubScreens.startServer();
        SyncPrefs.getInstance(app).setSyncAccount("u1");
        SyncPrefs.getInstance(app).setSyncPassword("tk1");
    }

    @After
    public void tearDown() {
        StubScreens.stopServer();
        SyncPrefs.getInstance(app).setSyncAccount("");
        SyncPrefs.getInstance(app).setSyncPassword("");
    }

    @Test
    public void earlierUploadsShowWithoutTheLoginPrompt() throws Exception {
        String url = System.getProperty("ecalendar.server") + "/files/earlier.png";
        final boolean[] recorded = {false};
        // The upload's completion comes through onFailure, which only raises the flag. The loop
        // below gives it up to 100 rounds of 50 ms while running main-looper work, and goes on
        // even if the flag never rises.
        AlbumApi.uploadPhotos(new ArrayList<>(Collections.singletonList(url)), new Callbacks.EmptyListener() {
            @Override
            public void onFailure(Object result) {
                recorded[0] = true;
            }
        });
        for (int i = 0; i < 100 && !recorded[0]; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The album tab's "从历史上传选择" opens the screen so.
        NewHistoryUploadActivity history = Robolectric.buildActivity(NewHistoryUploadActivity.class,
                new Intent().putExtra("from", 1)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The heading is looked for under the device's current date, in yyyy-MM-dd form, since the
        // upload was just recorded.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        assertNotNull(StubScreens.waitFor(() -> StubScreens.shownText(history.getWindow().getDecorView(), today)));
        // login_txt must not be shown, because an account is set in setUp.
        assertFalse(history.findViewById(R.id.login_txt).isShown());
    }
}
