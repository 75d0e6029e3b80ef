/*
 * Drives the NightAudioPlayer singleton through a whole programme with the shadow media player.
 * Play with autoplay moves to preparing. Idling completes the preparation and starts playing, then
 * pause and resume follow, and idling past the 1000 ms duration ends the track. The listener
 * records the events in order: resume reports "started" again, and the player returns to idle when
 * the track completes.
 */
package cn.ralvitor.ecalendar.life.video;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The night radio's player: a programme prepares, plays, pauses, resumes and ends. */
@RunWith(RobolectricTestRunner.class)
public class NightAudioPlayerTest {
    private static final String URL = "http://127.0.0.1:8080/night/radio.mp3";

    @Test
    public void aProgrammePlaysPausesAndEnds() {
        // The media info must be registered before play so the shadow player knows the url: 1000
        // ms long, prepared with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final List<String> heard = new ArrayList<>();
        NightAudioPlayer player = NightAudioPlayer.getInstance();
        player.addListener(new PlayerListener() {
            @Override
            public void onPlayStarted() {
                heard.add("started");
            }

            @Override
            public void onPlayPaused() {
                heard.add("paused");
            }

            @Override
            public void onPlayCompleted() {
                heard.add("completed");
            }
        });

        player.setAutoPlay(true);
        player.play(URL, null);
        // Nothing has run on the looper yet, so the player is still preparing.
        assertEquals(VideoPlayerManager.STATE_PREPARING, player.getState());
        // One idle finishes the preparation, and autoplay moves the player to playing with the
        // registered duration.
        ShadowLooper.idleMainLooper();
        assertEquals(VideoPlayerManager.STATE_PLAYING, player.getStatus());
        assertEquals(1000, player.getDuration());

        player.pause();
        assertEquals(VideoPlayerManager.STATE_PAUSED, player.getState());
        player.resume();
        // Two seconds is more than the 1000 ms track, so the shadow player reaches the end and
        // reports completion.
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);

        assertEquals(VideoPlayerManager.STATE_IDLE, player.getState());
        assertEquals(List.of("started", "paused", "started", "completed"), heard);
        // The instance comes from getInstance, so it is released for any later test that uses it.
        player.release();
    }
}
