/*
 * Each start first stops any sound and vibration still running, then chooses a source. A notice
 * uses the default notification sound, played once. An alarm uses "ringPath" if one is given,
 * otherwise the default alarm sound, played in a loop. If the chosen source fails, an alarm falls
 * back to the default alarm sound, and a notice stays silent. The player and vibrator fields are
 * kept between starts so that a later start or onDestroy can end them.
 */
package cn.ralvitor.ecalendar.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;
import android.text.TextUtils;

/**
 * Plays the sound of a due reminder until it is stopped. A notice ("isNotice") or the daily
 * remind ("KEY_DAILY_REMIND") plays the notification sound once; an alarm plays its "ringPath"
 * (or the default alarm sound) in a loop, and vibrates too when "ringState" is 2.
 */
public class RingService extends Service {
    /**
     * Non-null only while a player has started. Every failure path releases it and leaves it null.
     */
    private MediaPlayer player;
    private Vibrator vibrator;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new reminder replaces the one still ringing, so two sounds never overlap.
        stopRing();
        boolean isNotice = intent != null && (intent.getBooleanExtra("isNotice", false)
                || intent.getBooleanExtra("KEY_DAILY_REMIND", false));
        String ringPath = intent == null ? null : intent.getStringExtra("ringPath");
        int ringState = intent == null ? 0 : intent.getIntExtra("ringState", 0);
        Uri uri;
        // A custom path is honoured only for alarms, never for notices.
        if (!isNotice && !TextUtils.isEmpty(ringPath)) {
            uri = Uri.parse(ringPath);
        } else {
            uri = RingtoneManager.getDefaultUri(isNotice ? RingtoneManager.TYPE_NOTIFICATION : RingtoneManager.TYPE_ALARM);
        }
        try {
            player = new MediaPlayer();
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(isNotice ? AudioAttributes.USAGE_NOTIFICATION : AudioAttributes.USAGE_ALARM).build());
            player.setDataSource(this, uri);
            player.setLooping(!isNotice);
            player.prepare();
            player.start();
        } catch (Exception e) {
            if (player != null) {
                player.release();
            }
            player = null;
            // The fallback is tried only when a custom path was used. If the default alarm itself
            // failed, retrying it would fail again.
            if (!isNotice && !TextUtils.isEmpty(ringPath)) {
                player = playDefaultAlarm();
            }
        }
        if (!isNotice && ringState == 2) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // The pattern waits 500 ms and then vibrates 1000 ms. A repeat index of 0 loops
                // the whole pattern until stopRing cancels it.
                vibrator.vibrate(new long[]{500, 1000}, 0);
            }
        }
        // A killed service is not restarted, so a reminder never rings again by itself.
        return START_NOT_STICKY;
    }

    private MediaPlayer playDefaultAlarm() {
        MediaPlayer fallback = new MediaPlayer();
        try {
            fallback.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM).build());
            fallback.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            fallback.setLooping(true);
            fallback.prepare();
            fallback.start();
            return fallback;
        } catch (Exception e) {
            fallback.release();
            return null;
        }
    }

    private void stopRing() {
        if (player != null) {
            try {
                // The try makes sure release still runs even if stop throws on a player in an
                // unexpected state.
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    @Override
    public void onDestroy() {
        // Stopping the service is what ends a looping alarm and its vibration.
        stopRing();
        super.onDestroy();
    }
}
