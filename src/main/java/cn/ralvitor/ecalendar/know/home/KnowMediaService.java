package cn.ralvitor.ecalendar.know.home;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import cn.ralvitor.ecalendar.bean.gson.know.TransSectionsBean;
import cn.ralvitor.ecalendar.life.video.VideoPlayerManager;

/**
 * Plays the audio and video of the courses while their pages come and go. The page hands over
 * the course's list of sections and moves through it with getCurrentIndex/setCurrentIndex.
 * Another player in the app (the night radio) stopping the courses sends
 * "...KNOWMEDIA.CANCLE": playback stops and the service ends.
 */
public class KnowMediaService extends Service {
    public static final String ACTION_CANCEL = "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.KNOWMEDIA.CANCLE";

    /** The player of the course page; null while the service is not running. */
    public static VideoPlayerManager player;
    /** True while a course page is open. */
    public static boolean detailPageShowing;

    private static TransSectionsBean sections;
    private static long itemId = -1;
    private static long topicId = -1;
    private static int currentIndex;

    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (player != null) {
                player.stop();
            }
            if (!detailPageShowing) {
                stopSelf();
            }
        }
    };

    /**
     * @param list    the sections of the course, or null for a single article
     * @param itemId  the article, when there is no list
     * @param topicId the course the article belongs to, -1 for none
     */
    public static void setPlayList(TransSectionsBean list, long itemId, long topicId) {
        sections = list;
        KnowMediaService.itemId = itemId;
        KnowMediaService.topicId = topicId;
        currentIndex = list != null ? list.current_position : 0;
    }

    public static int getCurrentIndex() {
        return currentIndex;
    }

    public static void setCurrentIndex(int index) {
        currentIndex = index;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (player == null) {
            player = new VideoPlayerManager();
        }
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(cancelReceiver, new IntentFilter(ACTION_CANCEL), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(cancelReceiver, new IntentFilter(ACTION_CANCEL));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(cancelReceiver);
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
