package cn.ralvitor.ecalendar.module.video.component.helper;

import android.os.Handler;
import android.os.Looper;

import cn.ralvitor.ecalendar.bean.net.video.VideoBean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the video lists of the app in step: when one screen loads more videos, moves to another
 * video, or a video's praise or comment count changes, the others hear of it. Events arrive on
 * the main thread. A listener names the list it shows by its "from" and "type" and skips the
 * others' events.
 */
public class VideoEventBus {
    public interface VideoEventListener {
        default void onVideoListAppended(int from, String type, List<VideoBean> list, int currentPage) {
        }

        /** The same event as onVideoListAppended, for lists that start over with it. */
        default void onVideoListChanged(int from, String type, List<VideoBean> list, int currentPage) {
        }

        default void onVideoPositionChanged(int from, String type, int position) {
        }

        /** The same event as onVideoPositionChanged. */
        default void onScrollToVideo(int from, String type, int position) {
        }

        default void onVideoPraiseChanged(int from, String type, int postId, int hasPraise, long praise) {
        }

        /** The same event as onVideoPraiseChanged. */
        default void onPraiseChanged(int from, String type, int postId, int hasPraise, long praise) {
        }

        default void onVideoCommentChanged(int from, String type, int postId, long commentCount) {
        }

        /** The same event as onVideoCommentChanged. */
        default void onCommentChanged(int from, String type, int postId, long commentCount) {
        }

        default void onVideoChanged(int from, String type, int position, int action, long id) {
        }
    }

    private static VideoEventBus instance;

    private final CopyOnWriteArrayList<VideoEventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized VideoEventBus getInstance() {
        if (instance == null) {
            instance = new VideoEventBus();
        }
        return instance;
    }

    public void register(VideoEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(VideoEventListener listener) {
        listeners.remove(listener);
    }

    private void post(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public void appendVideoList(int from, String type, List<VideoBean> list, int currentPage) {
        post(() -> {
            for (VideoEventListener l : listeners) {
                l.onVideoListAppended(from, type, list, currentPage);
                l.onVideoListChanged(from, type, list, currentPage);
            }
        });
    }

    public void sendCurrentPosition(int from, String type, int position) {
        post(() -> {
            for (VideoEventListener l : listeners) {
                l.onVideoPositionChanged(from, type, position);
                l.onScrollToVideo(from, type, position);
            }
        });
    }

    public void sendPraiseChange(int from, String type, long postId, int hasPraise, long praise) {
        post(() -> {
            for (VideoEventListener l : listeners) {
                l.onVideoPraiseChanged(from, type, (int) postId, hasPraise, praise);
                l.onPraiseChanged(from, type, (int) postId, hasPraise, praise);
            }
        });
    }

    public void sendCommentChange(int from, String type, long postId, long commentCount) {
        post(() -> {
            for (VideoEventListener l : listeners) {
                l.onVideoCommentChanged(from, type, (int) postId, commentCount);
                l.onCommentChanged(from, type, (int) postId, commentCount);
            }
        });
    }
}
