package cn.ralvitor.ecalendar.common.callback;

import cn.ralvitor.ecalendar.common.net.Callbacks;

/** Request callbacks whose unneeded steps need not be written. */
public class RequestCallback {

    /** A result listener that does nothing unless overridden; failures and cancels have hooks. */
    public static class EmptyListener extends Callbacks.EmptyListener {

        @Override
        public void onFail(Object e) {
            onFailure(e);
        }

        public void onFailure(Object t) {
        }

        public void onCancel(Object t) {
        }
    }
}
