package cn.ralvitor.ecalendar.common.net;

/** The base of the app's network units; their listener's steps do nothing unless overridden. */
public abstract class BaseNetUnit {

    public abstract static class ExtendedListener {
        public void onStart() {
        }

        public void onSuccess(Object result) {
        }

        public void onFailure(Object result) {
        }

        public void onCancel(Object result) {
        }

        public void onPause(Object result) {
        }
    }
}
