package cn.ralvitor.ecalendar.tools.notice.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Asks for the blessing (share) page of a synced birthday or festival. The app's API lists no
 * address for that page, so every request reports failure on the main thread, and the callers
 * share through the record's sid instead.
 */
public class FestivalNoticeHelper {

    public interface NoticeListener {
        void onBlessUrl(String url);

        void onFailed();
    }

    private final Context context;
    private NoticeListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public FestivalNoticeHelper(Context context) {
        this.context = context;
    }

    public void setNoticeListener(NoticeListener listener) {
        this.listener = listener;
    }

    public void loadBlessUrl(String serverId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailed();
                }
            }
        });
    }
}
