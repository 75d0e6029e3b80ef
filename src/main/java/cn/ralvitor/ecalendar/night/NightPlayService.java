/*
 * Runs a bound Android service that plays queued night audio items through one static
 * NightAudioPlayer, driven mostly by in-app broadcast actions handled in a single receiver. Each
 * action updates the flags autoAdvance, stopRequested and wifiAllowed and the static PlayQueue
 * fields, then goes through playIndex, startPlayback or stopPlayback, and rebroadcasts the player
 * state as NOTIFY.STATUS. The ongoing notification is rebuilt on IndexHolder events, and its
 * buttons send PLAY, NEXT and CANCLE broadcasts back into the same receiver. A phone-state
 * listener pauses playback around calls, an AlarmManager alarm fires TIMER.FINISH for the sleep
 * timer, and reportPlayTime sends the listened segment before switches and stops. onCreate
 * registers the receiver, EventBus and phone listener, and onDestroy undoes them and clears the
 * shared static state.
 */
package cn.ralvitor.ecalendar.night;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.event.IndexHolder;
import cn.ralvitor.ecalendar.life.video.NightAudioPlayer;
import cn.ralvitor.ecalendar.life.video.PlayerListener;
import cn.ralvitor.ecalendar.manager.AdImageManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.night.bean.RadioItemBean;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.push.NotificationHelper;
import cn.ralvitor.ecalendar.sync.event.SyncEvent;
import cn.ralvitor.eloader.image.ImageLoader;
import cn.ralvitor.eloader.core.ImageLoadError;
import cn.ralvitor.eloader.core.Request;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * Implements PlayerListener so that completion and error callbacks of the shared player drive
 * queue advance; it is added as a listener in onCreate and removed in onDestroy.
 */
public class NightPlayService extends Service implements PlayerListener {

    /**
     * Returned by onBind so bound clients can call getService and use this instance directly, for
     * example to reach the player.
     */
    class PlayBinder extends Binder {
        public NightPlayService getService() {
            return NightPlayService.this;
        }
    }

    /**
     * Pauses on ringing or off-hook and resumes on idle only when pausedByCall is set, so a pause
     * the user made before the call is not undone. Trace while playing: RINGING sets the flag and
     * pauses; OFFHOOK then sees STATE_PAUSED and does nothing; IDLE sees the flag and the paused
     * state, clears the flag and resumes.
     */
    private class PhoneCallListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String phoneOrMessage) {
            if (player == null) {
                return;
            }
            // The state is read before any pause or resume, so each branch decides from the state
            // as it was when the callback arrived.
            int playstate = player.getState();
            super.onCallStateChanged(state, phoneOrMessage);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    if (playstate != NightAudioPlayer.STATE_PAUSED) {
                        pausedByCall = true;
                        player.pause();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (playstate != NightAudioPlayer.STATE_PAUSED) {
                        pausedByCall = true;
                        player.pause();
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // Both conditions are needed: if the player is no longer paused when the call
                    // ends, nothing is resumed and the flag stays as it is.
                    if (pausedByCall && playstate == NightAudioPlayer.STATE_PAUSED) {
                        pausedByCall = false;
                        player.resume();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * True from a call-triggered pause until the idle callback that resumes it.
     */
    private boolean pausedByCall = false;
    /**
     * Static; its negation becomes the boolean extra of the CANCLE broadcasts sent from playIndex
     * and onPlayCompleted, and onDestroy resets it to false.
     */
    public static boolean userStopped = false;
    /**
     * URL of the most recent cover load started by loadCover; showNotification compares it with
     * the current item's cover URL to choose between reusing coverBitmap and starting a new load.
     */
    private String coverUrl = "";
    /**
     * Set by the loadCover success callback and cleared on a load error or in onDestroy.
     */
    private Bitmap coverBitmap;
    /**
     * Last value passed to scheduleTimer, starting at -1; 0 and -1 arm no alarm, and 0 also makes
     * onPlayCompleted stop after the current item instead of sending NEXT.
     */
    private int timerMinutes = -1;
    /**
     * Created once in onCreate; a non-null value keeps the receiver from being registered twice by
     * the same instance.
     */
    private IntentFilter actionFilter;
    /**
     * Gates the NEXT action and advance on completion; PLAY.SPECIAL clears it, CANCLE sets it back
     * to true unless a NEXT extra says otherwise, and PLAY can set it through its extra.
     */
    private boolean autoAdvance = true;
    /**
     * Taken from the CANCLE extra and cleared by the other actions that change flags; the receiver
     * calls stopSelf after its switch when it is true.
     */
    private boolean stopRequested = false;
    /**
     * True once clients have unbound; cancelNotification then also stops the service.
     */
    private boolean unbound = false;
    /**
     * Shared static player obtained in onCreate and set to null in onDestroy; the phone listener,
     * reportPlayTime and the event handlers all read this field.
     */
    public static NightAudioPlayer player;
    private AdImageManager imageLoader;
    /**
     * Once PLAY.NOWIFI sets it, playIndex skips the Wi-Fi check for the rest of this instance's
     * life.
     */
    private boolean wifiAllowed;
    private PhoneStateListener listener;

    /**
     * Player position in milliseconds where the current listening segment began; captured in the
     * IndexHolder handler while playing or preparing, -1 when unset.
     */
    private static int playStartPosition = -1;

    /**
     * Player position in milliseconds read at the latest reportPlayTime call.
     */
    private static int lastPosition = -1;

    /**
     * Sends the span from playStartPosition to the current position as a "play" event, with all
     * values in whole seconds as strings. Example: start 30500 ms, current 95200 ms, duration
     * 300000 ms gives s_t 30, e_t 95, p_t 65, t_t 300. Nothing is sent without a player, a
     * positive span, a positive duration or a current item.
     */
    private static void reportPlayTime() {
        try {
            if (player == null) {
                return;
            }

            lastPosition = player.getCurrentPosition();

            JSONObject obj = new JSONObject();
            int startTimeInSeconds = playStartPosition / 1000;
            int endTimeInSeconds = lastPosition / 1000;
            int durationInSeconds = endTimeInSeconds - startTimeInSeconds;

            // A zero or negative span, such as right after a segment start or after seeking back,
            // sends nothing.
            if (durationInSeconds <= 0) {
                return;
            }

            int totalTimeInSeconds = player.getDuration() / 1000;

            // A duration of zero or less means the player has no usable length yet, so no event is
            // sent.
            if (totalTimeInSeconds <= 0) {
                return;
            }

            obj.put("p_t", durationInSeconds + "");
            obj.put("s_t", startTimeInSeconds + "");
            obj.put("e_t", endTimeInSeconds + "");
            obj.put("t_t", totalTimeInSeconds + "");

            RadioItemBean tempBean = PlayQueue.currentItem;
            if (tempBean != null) {
                // The event is tied to the current queue item's id and cm, so it must run before
                // currentItem is replaced.
                AdEventTracker.trackEventWithCm("play", tempBean.id, 10, 0, "", obj.toString(), tempBean.cm);
            }

        } catch (Exception e) {
            // JSON or tracking failures are logged and swallowed so that callers such as
            // stopPlayback and playIndex carry on.
            ThrowableExtension.printStackTrace(e);
        }
    }

    public NightAudioPlayer getPlayer() {
        return player;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind clears unbound, so cancelNotification does not stop the service while a client
        // is bound.
        unbound = false;
        return new PlayBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        unbound = true;
        return super.onUnbind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app task drops the notification; if no client is bound, cancelNotification
        // also stops the service.
        cancelNotification(-90800);
        super.onTaskRemoved(rootIntent);
    }

    /**
     * 根据当前节目同步队列索引
     */
    private void syncQueueIndex() {
        // Resetting first means an item missing from playList leaves the index at -1, which the
        // PAUSE handler maps to 0.
        PlayQueue.currentIndex = -1;// 先将当前索引置为-1
        if (PlayQueue.currentItem != null) {
            for (int i = 0; PlayQueue.playList != null && i < PlayQueue.playList.size(); i++) {
                // Items are matched by id, and the first match wins if the list holds duplicates.
                if (PlayQueue.currentItem.id == PlayQueue.playList.get(i).id) {
                    PlayQueue.currentIndex = i;
                    break;
                }
            }
        }
    }

    /**
     * 播放指定index的节目
     */
    private void playIndex(int index, boolean startPlay, boolean checkNetwork) {
        // Asking for the index already active while the player is not idle is ignored, so repeated
        // taps do not restart the item.
        if (index == PlayQueue.currentIndex && player != null
                && player.getState() != NightAudioPlayer.STATE_IDLE) {
            return;
        }
        // Runs before currentItem changes so the segment is credited to the outgoing item.
        reportPlayTime();
        if (PlayQueue.playList != null && index < PlayQueue.playList.size() && index >= 0) {
            RadioItemBean articleTemp = PlayQueue.playList.get(index);
            PlayQueue.currentIndex = index;// 将播放的index置为index
            PlayQueue.currentItem = articleTemp;
            // startPlay false always plays; otherwise playback needs wifiAllowed or a "WIFI"
            // network type. When blocked, the item still becomes current so a later PLAY.NOWIFI
            // can start it with startPlayback.
            if (!startPlay || wifiAllowed
                    || CalendarUtils.getNetworkType(getApplicationContext())
                    .equals("WIFI")) {
                startPlayback();
            } else {
                if (checkNetwork) {
                    sendBroadcast(new Intent(
                            "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.WIFI.DIALOG"));
                }
            }
        } else {
            // An out-of-range index wraps to 0 when a saved timer is set. Example: list of 3, NEXT
            // at index 2 calls playIndex(3), which calls playIndex(0). The recursion ends, because
            // index 0 either plays or falls into the CANCLE branch.
            if (PlayQueue.getSavedTimer() != -1 && index != 0) {
                playIndex(0, startPlay, checkNetwork);
            } else {
                Intent cancleintent = new Intent(
                        "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.CANCLE");
                cancleintent.putExtra("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.CANCLE",
                        !NightPlayService.userStopped);
                sendBroadcast(cancleintent);
            }
        }
    }

    /**
     * Restarts the player on PlayQueue.currentItem, which must be non-null when a player exists,
     * then re-syncs currentIndex because PLAY.SPECIAL sets currentItem without an index.
     */
    private void startPlayback() {
        if (player != null) {
            player.stop();
            player.setAutoPlay(true);
            // The state is set to IDLE before play, the same state the PAUSE handler treats as
            // nothing loaded.
            player.setState(NightAudioPlayer.STATE_IDLE);
            player.play(PlayQueue.currentItem.audioUrl, null);
        }
        syncQueueIndex();
    }

    private void stopPlayback() {
        // The report runs before stop while the player still holds the segment's end position.
        reportPlayTime();
        if (player != null) {
            player.stop();
            player.setState(NightAudioPlayer.STATE_STOPPED);
        }
        // Canceling the notification may also stop the service when no client is bound.
        cancelNotification(-90800);
    }

    /**
     * 显示通知
     *
     * @param showProgress 为2时点击打开播放页，否则打开夜读首页
     */
    private void showNotification(final int showProgress) {
        try {
            Intent contentIntent;
            NotificationCompat.Builder builder = NotificationHelper.createBuilder(this);
            builder.setSmallIcon(R.drawable.night_small_icon)
                    .setContentTitle("\u4e2d\u534e\u4e07\u5e74\u5386")
                    .setContentText("\u4e2d\u534e\u4e07\u5e74\u5386\u5c0f\u9ca4\u591c\u8bfb\u901a\u77e5\u680f");

            builder.setOngoing(true);
            builder.setAutoCancel(false);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setGroup("cn.ralvitor.ecalendar NightTalk notification");

            /* 点击打开对应详情页 */
            if (showProgress == 2) {
                contentIntent = new Intent(this, NightPlayActivity.class);
                contentIntent.putExtra("night_radio_id", PlayQueue.currentItem.id);
            } else {
                contentIntent = new Intent(this, NightTalkMainActivity.class);
                // A timestamp action makes this Intent differ from earlier ones by filter, so
                // getActivity does not match an older PendingIntent with the same request code 0.
                contentIntent.setAction(System.currentTimeMillis() + "");
            }
            builder.setContentIntent(PendingIntent.getActivity(this, 0, contentIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT));

            RemoteViews contentView = new RemoteViews(getPackageName(),
                    R.layout.layout_know_media_notification);
            builder.setContent(contentView);
            builder.setCustomBigContentView(contentView);

            // Needs a non-null player and currentItem; otherwise the exception is caught below and
            // no notification is posted.
            int state = player.getState();
            if (state == NightAudioPlayer.STATE_PLAYING
                    || state == NightAudioPlayer.STATE_PREPARING) {
                contentView.setImageViewResource(R.id.img_play, R.drawable.icon_notification_pause);
            } else {
                contentView.setImageViewResource(R.id.img_play, R.drawable.icon_notification_play);
            }
            contentView.setTextViewText(R.id.tv_title, PlayQueue.currentItem.title);

            // On a URL mismatch, loadCover records the new URL and calls showNotification again
            // once the bitmap arrives, which then takes the reuse branch; until then the layout's
            // default cover stays.
            if (coverUrl.equals(PlayQueue.currentItem.coverUrl)) {
                if (coverBitmap != null) {
                    contentView.setImageViewBitmap(R.id.img_cover, coverBitmap);
                }
            } else {
                loadCover(PlayQueue.currentItem.coverUrl, showProgress);
            }

            // Next is disabled when the current item is PlayQueue.lastItem or when no item follows
            // currentIndex; a null PendingIntent removes the click.
            if (PlayQueue.lastItem != null
                    && PlayQueue.currentItem.id == PlayQueue.lastItem.id) {
                contentView.setImageViewResource(R.id.img_next,
                        R.drawable.icon_notification_play_next_disabled);
                contentView.setOnClickPendingIntent(R.id.img_next, null);
            } else {
                int next = PlayQueue.currentIndex + 1;
                if (PlayQueue.playList != null && next < PlayQueue.playList.size() && next >= 0) {
                    contentView.setImageViewResource(R.id.img_next,
                            R.drawable.icon_notification_play_next);
                    contentView.setOnClickPendingIntent(
                            R.id.img_next,
                            PendingIntent.getBroadcast(this, 0, new Intent(
                                            "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.NEXT"),
                                    PendingIntent.FLAG_UPDATE_CURRENT));
                } else {
                    contentView.setImageViewResource(R.id.img_next,
                            R.drawable.icon_notification_play_next_disabled);
                    contentView.setOnClickPendingIntent(R.id.img_next, null);
                }
            }

            // The play button only sends PLAY, and the receiver decides between pause and resume
            // from the live player state.
            contentView.setOnClickPendingIntent(R.id.img_play, PendingIntent.getBroadcast(this, 0,
                    new Intent("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.PLAY"),
                    PendingIntent.FLAG_UPDATE_CURRENT));

            Intent intent = new Intent(
                    "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.CANCLE");
            // The true extra makes the receiver set stopRequested.
            intent.putExtra("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.CANCLE", true);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            contentView.setOnClickPendingIntent(R.id.img_close, pendingIntent);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            Notification notification = builder.build();

            // The same id as cancelNotification, so each call replaces the previous notification.
            NotificationHelper.postNotification(this, -90800, notification);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Stores coverFile as coverUrl before the request, so showNotification calls made during the
     * load do not start another one. On success the bitmap is kept and the notification rebuilt at
     * 48dp cover size; on error the bitmap is cleared without a rebuild, and because coverUrl
     * already matches, later rebuilds do not retry that URL.
     */
    private void loadCover(final String coverFile, final int showProgress) {
        if (imageLoader == null) {
            imageLoader = AdImageManager.getInstance(this);
        }

        coverUrl = coverFile;

        imageLoader.getImageLoader().load(coverFile, new ImageLoader.ImageListener() {

            @Override
            public void onImageLoaded(ImageLoader.ImageContainer container, boolean isImmediate) {
                coverBitmap = container.getBitmap();
                showNotification(showProgress);
            }

            @Override
            public void onErrorResponse(ImageLoadError error) {
                coverBitmap = null;
            }
        }, CalendarUtils.dipToPx(this, 48.0F), Request.CacheMode.AUTO,
                false, false);
    }

    /**
     * Cases that end in break fall through to the stopRequested check, while CANCLE and default
     * return before it. Of the cases that reach the check, only STOP.SERVICE leaves stopRequested
     * unchanged, so a true value stored by an earlier CANCLE leads to stopSelf there.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action == null) {
                    return;
                }
                switch (action) {
                    case "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.CANCLE": {
                        /**
                         * 停止播放
                         */
                        autoAdvance = true;
                        // A missing extra counts as false, so a bare CANCLE stops playback without
                        // requesting a stop.
                        stopRequested = intent.getBooleanExtra(
                                "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.CANCLE", false);
                        stopPlayback();
                        // Passing -1 cancels any pending sleep-timer alarm.
                        scheduleTimer(-1);
                        // The optional NEXT extra decides whether the following NEXT action
                        // advances, overriding the reset to true above.
                        if (intent
                                .hasExtra("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.NEXT")) {
                            autoAdvance = intent
                                    .getBooleanExtra("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.NEXT",
                                            true);
                        }
                        return;
                    }
                    case "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.NEXT": {
                        /**
                         * 播放下一首
                         */
                        stopRequested = false;
                        // Ignored while autoAdvance is false, for example after PLAY.SPECIAL.
                        if (!autoAdvance)
                            break;
                        int index = PlayQueue.currentIndex;
                        // startPlay false skips the Wi-Fi check, so advancing continues on any
                        // network.
                        playIndex(index + 1, false, false);
                        sendBroadcast(new Intent(
                                "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.NEX_UI"));
                        break;
                    }
                    case "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.PLAY": {
                        /**
                         * 播放或者暂停
                         */
                        stopRequested = false;
                        if (player != null) {
                            int status = player.getState();
                            // Only playing and paused are toggled; other states stay as they are,
                            // but the state is still broadcast.
                            if (status == NightAudioPlayer.STATE_PLAYING) {
                                player.pause();
                            } else if (status == NightAudioPlayer.STATE_PAUSED) {
                                player.resume();
                            }
                            broadcastPlayState();
                        }
                        if (intent.hasExtra("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.PLAY")) {
                            autoAdvance = intent.getBooleanExtra(
                                    "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.PLAY", true);
                        }
                        break;
                    }
                    case "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.COUNTDOWN": {
                        /**
                         * 播放倒计时
                         */
                        stopRequested = false;
                        if (PlayQueue.countdownList != null
                                && PlayQueue.countdownList.size() > 0) {
                            // Switches PlayQueue to the countdown list, then starts its first
                            // item.
                            PlayQueue.switchToCountdownList();
                            playIndex(0, false, false);
                            sendBroadcast(new Intent(
                                    "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.NEX_UI"));
                        }
                        break;
                    }
                    case "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.LISTCLICK": {
                        stopRequested = false;
                        // The index defaults to 0; startPlay true applies the Wi-Fi check, but
                        // checkNetwork false means no dialog broadcast when it fails.
                        int articleIndex = intent
                                .getIntExtra("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.LISTCLICK", 0);

                        playIndex(articleIndex, true, false);

                        sendBroadcast(new Intent(
                                "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.NEX_UI"));
                        break;
                    }
                    case "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.PLAY.NOWIFI": {
                        // Marks mobile-data playback as accepted for this instance and plays the
                        // item that playIndex made current.
                        wifiAllowed = true;
                        stopRequested = false;
                        startPlayback();
                        break;
                    }
                    case android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY: {
                        stopRequested = false;
                        if (player != null) {
                            // Headphones unplugging pauses playback, but nothing marks this pause
                            // for automatic resume.
                            if (player.getState() != NightAudioPlayer.STATE_PAUSED) {
                                player.pause();
                            }
                            broadcastPlayState();
                        }
                        break;
                    }
                    case "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.STOP.SERVICE": {
                        break;
                    }
                    case "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.PAUSE": {
                        stopRequested = false;
                        if (player == null)
                            break;
                        // Passed to playIndex as checkNetwork, so it decides whether a failed
                        // Wi-Fi check sends the dialog broadcast.
                        boolean hasPlay = intent.getBooleanExtra(
                                "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.PAUSE", true);
                        int status = player.getState();
                        // From IDLE the queue index is re-synced and playback starts there;
                        // playing and paused states toggle instead.
                        if (status == NightAudioPlayer.STATE_IDLE) {
                            syncQueueIndex();
                            int index = PlayQueue.currentIndex;
                            if (index < 0) {// 当前节目不在队列中时当前索引为-1，从第一条开始
                                index = 0;
                            }
                            playIndex(index, true, hasPlay);
                        } else if (status == NightAudioPlayer.STATE_PLAYING) {
                            player.pause();
                        } else if (status == NightAudioPlayer.STATE_PAUSED) {
                            player.resume();
                        }
                        broadcastPlayState();
                        break;
                    }

                    case "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.PLAY.SPECIAL": {
                        /**
                         * 播放指定的节目
                         */
                        autoAdvance = false;
                        stopRequested = false;

                        // The item comes from the extra and may be absent from playList, in which
                        // case syncQueueIndex leaves currentIndex at -1; with autoAdvance false,
                        // completion only reports.
                        PlayQueue.currentItem = intent
                                .getParcelableExtra("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.PLAY.SPECIAL");
                        startPlayback();

                        sendBroadcast(new Intent(
                                "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.NEX_UI"));
                        break;
                    }
                    case "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.TIMER": {
                        stopRequested = false;
                        int timer = intent.getIntExtra(
                                "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.TIMER", -1);
                        // A missing extra gives -1, which clears the timer.
                        scheduleTimer(timer);
                        break;
                    }
                    case "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.TIMER.FINISH": {
                        stopRequested = false;
                        if (player != null) {
                            // The timer pauses rather than stops, so the item can be resumed, then
                            // clears the timer.
                            player.pause();
                            broadcastPlayState();
                        }
                        scheduleTimer(-1);
                        break;
                    }
                    default:
                        return;
                }
                if (stopRequested) {
                    NightPlayService.this.stopSelf();
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    };

    /**
     * 描述：取消通知栏通知.
     */
    public void cancelNotification(int id) {
        // Used for the single notification id -90800. When no client is bound it also stops the
        // service, which stopPlayback, onTaskRemoved and the SyncEvent handler rely on.
        NotificationHelper.cancelNotification(this, id);

        if (unbound) {
            stopSelf();
        }
    }

    private TelephonyManager mTelephonyManager;

    /**
     * Stores minutes in PlayQueue and re-arms the TIMER.FINISH alarm. An unchanged value returns
     * at once, so repeating a timer does not restart it. Any earlier alarm is canceled through a
     * matching PendingIntent; a new one fires at the timer start plus minutes, for example start T
     * and 30 minutes gives T + 1800000 ms. A timer start of 0, or minutes of 0 or -1, leaves no
     * alarm armed.
     */
    private void scheduleTimer(int minutes) {
        if (timerMinutes == minutes) {
            return;
        }

        timerMinutes = minutes;
        PlayQueue.setTimer(timerMinutes);
        try {
            AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(
                    Context.ALARM_SERVICE);
            Intent timerintent = new Intent("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.TIMER.FINISH");
            timerintent.putExtra("id", -90800);
            PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(),
                    -90800,
                    timerintent, PendingIntent.FLAG_CANCEL_CURRENT);
            if (am != null) {
                am.cancel(sender);
            }
            long startTimeInMillis = PlayQueue.getTimerStart();
            // With no recorded start time no new alarm is set, though any previous one is already
            // canceled.
            if (startTimeInMillis == 0) {
                return;
            }
            if (timerMinutes != 0 && timerMinutes != -1) {
                CalendarUtils.setExactAlarm(am, AlarmManager.RTC_WAKEUP,
                        startTimeInMillis + timerMinutes * 60 * 1000, sender);
            }
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {

            // The player and listener are set up only when the static player is null, so this
            // service is added as a listener once.
            if (player == null) {
                player = NightAudioPlayer.getInstance();
                player.addListener(this);
            }

            if (actionFilter == null) {
                actionFilter = new IntentFilter();
                actionFilter.addAction("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.PLAY");
                actionFilter.addAction("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.NEXT");
                actionFilter.addAction("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.CANCLE");
                actionFilter.addAction("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.COUNTDOWN");
                actionFilter.addAction("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.LISTCLICK");
                actionFilter.addAction("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.PLAY.NOWIFI");
                actionFilter.addAction("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.PAUSE");
                actionFilter.addAction(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY);
                actionFilter.addAction("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.TIMER");
                actionFilter.addAction("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.TIMER.FINISH");
                actionFilter.addAction("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.PLAY.SPECIAL");
                actionFilter.addAction("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.STOP.SERVICE");
                // From API 33 the receiver is registered as not exported, so app broadcasts sent
                // by other apps do not reach it.
                if (android.os.Build.VERSION.SDK_INT >= 33) {
                    registerReceiver(actionReceiver, actionFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(actionReceiver, actionFilter);
                }
            }

            // Registers the onEventMainThread handlers for IndexHolder and SyncEvent.
            EventBus.getDefault().register(this);

            if (mTelephonyManager == null) {
                mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                listener = new PhoneCallListener();
                mTelephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
            }

            sendBroadcast(new Intent("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.KNOWMEDIA.CANCLE"));

            // Gives UI receivers the current player state as soon as the service exists.
            broadcastPlayState();

            // Restores a saved timer; because timerMinutes starts at -1, a saved -1 returns early
            // without touching alarms.
            scheduleTimer(PlayQueue.getSavedTimer());

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 播放完毕：已是最后一条时发送停止广播，否则按设置播放下一条或停止。
     */
    @Override
    public void onPlayCompleted() {
        // Assumes currentItem is non-null whenever lastItem is set.
        if (PlayQueue.lastItem != null
                && PlayQueue.currentItem.id == PlayQueue.lastItem.id) {
            if (PlayQueue.playList != null && PlayQueue.playList.size() > 0) {
                EventBus.getDefault().post(new QueueChangedEvent());
            }
            Intent cancleintent = new Intent("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.CANCLE");
            cancleintent.putExtra("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.CANCLE",
                    !NightPlayService.userStopped);
            sendBroadcast(cancleintent);
        } else {
            if (autoAdvance) {
                // A timer of 0 ends playback after this item: the stored timer is cleared and
                // CANCLE goes out without an extra, so no service stop is requested.
                if (timerMinutes != 0) {
                    // Advance goes through the receiver's NEXT case, so its autoAdvance check and
                    // NEX_UI broadcast apply.
                    sendBroadcast(new Intent(
                            "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.NEXT"));
                } else {
                    PlayQueue.setTimer(-1);
                    sendBroadcast(new Intent("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.CANCLE"));
                }
            } else {
                // Without autoAdvance nothing plays next; only the finished segment is reported.
                reportPlayTime();
            }
        }
    }

    @Override
    public void onError() {
        // An error only stops the player; no next item is started and no state is broadcast.
        if (player != null)
            player.stop();
    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onPlayStarted() {

    }

    @Override
    public void onPlayPaused() {

    }

    @Override
    public void onPlayStopped() {

    }

    /**
     * Broadcasts the raw player state under the same string used as action and extra key; with no
     * player nothing is sent.
     */
    private void broadcastPlayState() {
        if (player != null) {
            int status = player.getState();
            Intent intent = new Intent("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.NOTIFY.STATUS");
            intent.putExtra("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.NOTIFY.STATUS",
                    status);
            sendBroadcast(intent);
        }
    }

    /**
     * Called by EventBus on the main thread. Index 1 or 2 rebuilds the notification, with 2
     * opening the play page; a playing or preparing player starts a new segment, and a paused one
     * reports the segment. Needs a non-null player.
     */
    public void onEventMainThread(IndexHolder holder) {
        if (holder.index == 1 || holder.index == 2) {// 仅处理类型为1或2的通知栏
            showNotification(holder.index);
            int state = player.getState();
            if (state == NightAudioPlayer.STATE_PLAYING
                    || state == NightAudioPlayer.STATE_PREPARING) {
                playStartPosition = player.getCurrentPosition();
            } else if (state == NightAudioPlayer.STATE_PAUSED) {
                reportPlayTime();
            }
        }
    }

    public void onEventMainThread(SyncEvent event) {
        // Type 1 reports, stops the player and cancels the notification; a null player throws here
        // and is caught below.
        if (event.type == 1) {
            try {
                reportPlayTime();
                player.stop();
                cancelNotification(-90800);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PlayQueue.release();
        unregisterReceiver(actionReceiver);
        cancelNotification(-90800);
        EventBus.getDefault().unregister(this);
        NightPlayService.userStopped = false;
        if (player != null) {
            player.removeListener(this);
            player.stop();
            player.setState(NightAudioPlayer.STATE_STOPPED);
            player = null;
        }

        if (actionFilter != null) {
            actionFilter = null;
        }

        if (mTelephonyManager != null) {
            if (listener != null) {
                mTelephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
            }
            mTelephonyManager = null;
        }

        PlayQueue.currentIndex = -1;
        PlayQueue.currentItem = null;

        coverUrl = "";

        coverBitmap = null;
        lastPosition = -1;
        playStartPosition = -1;
    }
}
