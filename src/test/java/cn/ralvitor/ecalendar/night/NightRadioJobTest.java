/*
 * Robolectric tests of the night radio against the stub server, covering NightTalkMainActivity
 * opened plain, for a radio_id or given a new intent, and NightPlayActivity opened for a
 * programme. Each test first creates NightPlayService and registers its binder for bindService, so
 * the activities' binding reaches that service. playFromTheRadio presses play, gets past an
 * optional 继续 prompt and returns the first notification, which tests inspect by inflating its
 * contentView. PlayQueue is static shared state, so tearDown clears its list and items and sets
 * the index back to -1 before the next test.
 */
package cn.ralvitor.ecalendar.night;

import static cn.ralvitor.ecalendar.StubScreens.waitFor;
import static cn.ralvitor.ecalendar.StubScreens.textStarting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * L3: the night radio opens (as its player's notification opens it) and shows the server's programme;
 * opened for a programme (the radio, or a programme's own page), it shows and plays that one.
 */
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

    /**
     * Set by startPlayer at the start of each test and destroyed by that test at its end.
     */
    private ServiceController<NightPlayService> service;

    /** The system hands the player's binder to whoever binds the service; Robolectric needs it named. */
    private void startPlayer() {
        // create runs only onCreate; the onBind result is what Robolectric hands to any
        // bindService naming this component.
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

        // waitFor polls until a view under the window has text starting with the stub programme
        // title; the result is checked to be non-null.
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

    /**
     * The radio built by the last playFromTheRadio call; tests read its views and system services
     * after the call returns.
     */
    private NightTalkMainActivity radio;

    private Notification playFromTheRadio() throws Exception {
        // With no radio id the radio opens for its own programme and the awaited title carries no
        // ： suffix.
        return playFromTheRadio(null);
    }

    /**
     * Plays the programme from the radio's play button (off WiFi, past the radio's first prompt), the radio
     * opened for radioId (or its own programme); the notification it shows.
     */
    private Notification playFromTheRadio(String radioId) throws Exception {
        // Robolectric's shadow player needs media info registered for a data source before a
        // player can use it; this one lasts 60000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(""), new ShadowMediaPlayer.MediaInfo(60000, 0));
        radio = Robolectric.buildActivity(NightTalkMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NightTalkMainActivity.class).putExtra("radio_id", radioId)).setup().get();
        // For radioId 3 the awaited title is 占位电台节目：3; for null it is the plain title prefix.
        assertNotNull(waitFor(() -> textStarting(radio.getWindow().getDecorView(), "占位电台节目" + (radioId == null ? "" : "：" + radioId))));
        cn.ralvitor.ecalendar.ButterKnifeClicks.enable();
        radio.findViewById(R.id.img_play).performClick();
        NotificationManager manager = (NotificationManager) radio.getSystemService(Context.NOTIFICATION_SERVICE);
        // Finds a shown 继续 view in the latest dialog, or null when there is no dialog or no such
        // text.
        java.util.function.Supplier<View> prompt = () -> ShadowDialog.getLatestDialog() == null ? null
                : StubScreens.shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继续");
        // Waits for whichever comes first, the prompt or a notification, because the prompt may
        // not appear at all.
        StubScreens.waitUntil(() -> prompt.get() != null || !shadowOf(manager).getAllNotifications().isEmpty());
        // Clicking 继续 lets playing go on; without the prompt this step is skipped.
        if (prompt.get() != null) {
            prompt.get().performClick();
        }
        StubScreens.waitUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        // Returns null if the wait gave up with no notification, else the first one posted.
        return shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void aProgrammePlayingShowsTheNotificationThatOpensTheRadio() throws Exception {
        startPlayer();

        Notification shown = playFromTheRadio();

        // The shadow PendingIntent keeps the intent it was built from, so its component can be
        // compared with the radio activity class.
        assertEquals(NightTalkMainActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        service.destroy();
    }

    @Test
    public void aProgrammeClosedFromItsNotificationPlaysAgain() throws Exception {
        startPlayer();
        Notification shown = playFromTheRadio();
        // contentView is inflated into real views so its close button can be clicked as if in the
        // notification shade.
        shown.contentView.apply(RuntimeEnvironment.getApplication(), null).findViewById(R.id.img_close).performClick();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // All notifications must be gone; the second playFromTheRadio then builds a new radio and
        // must post one again.
        StubScreens.waitUntil(() -> shadowOf(manager).getAllNotifications().isEmpty());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        assertNotNull(playFromTheRadio());
        service.destroy();
    }

    /** The programme a notification of the player names. */
    private static String titleOf(Notification shown) {
        // Each call inflates a fresh copy of the notification's RemoteViews and reads tv_title
        // from it.
        return ((TextView) shown.contentView.apply(RuntimeEnvironment.getApplication(), null).findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void theRadioOpenedForAProgrammeNotOnItsListShowsAndPlaysIt() throws Exception {
        startPlayer();

        Notification shown = playFromTheRadio("3");

        assertEquals("占位电台节目：3", ((TextView) radio.findViewById(R.id.tv_play_title)).getText().toString());
        assertEquals("占位电台节目：3", titleOf(shown));

        // a later visit, for another programme not on the list: it is the one shown and played
        radio.finish();
        // Holds the list reference from the first visit; waiting for a different reference shows
        // the list was fetched anew, not reused.
        Object firstList = PlayQueue.itemList;
        NightTalkMainActivity again = Robolectric.buildActivity(NightTalkMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NightTalkMainActivity.class).putExtra("radio_id", "17")).setup().get();
        NotificationManager manager = (NotificationManager) again.getSystemService(Context.NOTIFICATION_SERVICE);
        // waits past the radio's list fetched anew, after which the programme is asked for again
        StubScreens.waitUntil(() -> PlayQueue.itemList != firstList && PlayQueue.getCurrentId() == 17
                && titleOf(shadowOf(manager).getAllNotifications().get(0)).endsWith("17"));
        assertEquals("占位电台节目：17", ((TextView) again.findViewById(R.id.tv_play_title)).getText().toString());
        // The string extra "17" must end up as id 17 on the queue's current item.
        assertEquals(17, PlayQueue.currentItem.id);
        assertEquals("占位电台节目：17", titleOf(shadowOf(manager).getAllNotifications().get(0)));
        service.destroy();
    }

    @Test
    public void theOpenRadioAskedForAnotherProgrammeShowsIt() throws Exception {
        startPlayer();
        ActivityController<NightTalkMainActivity> open = Robolectric.buildActivity(NightTalkMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NightTalkMainActivity.class)).setup();
        assertNotNull(waitFor(() -> textStarting(open.get().getWindow().getDecorView(), "占位电台节目")));

        // newIntent delivers the intent to the activity already open, as when it is asked for
        // another programme while on screen; radio_from 1 is passed as it stands.
        open.newIntent(new Intent(RuntimeEnvironment.getApplication(), NightTalkMainActivity.class)
                .putExtra("radio_from", 1).putExtra("radio_id", "17"));
        assertNotNull(waitFor(() -> textStarting(open.get().findViewById(R.id.tv_play_title), "占位电台节目：17")));
        service.destroy();
    }

    @Test
    public void aProgrammesOwnPageShowsAndPlaysItThenGivesTheRadioBackItsProgramme() throws Exception {
        startPlayer();
        playFromTheRadio();
        NotificationManager manager = (NotificationManager) radio.getSystemService(Context.NOTIFICATION_SERVICE);

        // as the player's notification opens a programme's page
        ActivityController<NightPlayActivity> page = Robolectric.buildActivity(NightPlayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NightPlayActivity.class).putExtra("night_radio_id", 9L)).setup();
        // The page's extra is the long 9L; the notification's title ends in 9 once the page has
        // switched the player.
        StubScreens.waitUntil(() -> titleOf(shadowOf(manager).getAllNotifications().get(0)).endsWith("9"));
        assertEquals("占位电台节目：9", titleOf(shadowOf(manager).getAllNotifications().get(0)));
        assertEquals("占位电台节目：9", ((TextView) page.get().findViewById(R.id.tv_play_title)).getText().toString());

        // After the page is destroyed and the looper idled, the radio must show 占位电台节目：1 again.
        page.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("占位电台节目：1", ((TextView) radio.findViewById(R.id.tv_play_title)).getText().toString());
        service.destroy();
    }

    /** Picks "10 minutes" in the sleep timer the player's timer button opens; the alarm it sets. */
    private ShadowAlarmManager.ScheduledAlarm setTheTimerToTenMinutes() throws Exception {
        cn.ralvitor.ecalendar.ButterKnifeClicks.enable();
        // The timer button opens an AlertDialog whose list item 1 is clicked below.
        radio.findViewById(R.id.iv_timer).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Returns the next alarm on the shadow AlarmManager, or null if the choice set none.
        return shadowOf((AlarmManager) radio.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    @Test
    public void theSleepTimerSetsItsAlarmAgainAfterItRanOut() throws Exception {
        startPlayer();
        playFromTheRadio();
        ShadowAlarmManager.ScheduledAlarm first = setTheTimerToTenMinutes();
        // Clearing the scheduled alarms makes the later helper call see only an alarm set after
        // the first one fired.
        shadowOf((AlarmManager) radio.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().clear();
        // Sending the alarm's PendingIntent stands in for the timer running out, and the idle lets
        // the work it posts run.
        first.operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Non-null means choosing ten minutes again scheduled a new alarm after the first had run
        // out.
        assertNotNull(setTheTimerToTenMinutes());
        service.destroy();
    }
}
