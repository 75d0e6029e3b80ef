package cn.ralvitor.ecalendar.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that passes its messages on to a callback it holds weakly, so a pending
 * message does not keep an activity or view alive.
 */
public class ChannelManager {

    public interface HandlerCallback {
        void handlerMessage(Message msg);
    }

    public static class ChannelHandler extends Handler {
        private final WeakReference<HandlerCallback> callback;

        public ChannelHandler(HandlerCallback callback) {
            super(Looper.getMainLooper());
            this.callback = new WeakReference<HandlerCallback>(callback);
        }

        @Override
        public void handleMessage(Message msg) {
            HandlerCallback target = callback.get();
            if (target != null) {
                target.handlerMessage(msg);
            }
        }
    }
}
