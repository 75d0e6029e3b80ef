package cn.ralvitor.ecalendar.common.net;

/** The listeners of the app's data loaders; each step does nothing unless overridden. */
public abstract class AbstractLoader {

    /** For a request that tells its start, its outcome and its end. */
    public abstract static class ResultListener {
        public void onStart(Object result) {
        }

        public void onSuccess(Object result) {
        }

        public void onFail(Object result) {
        }

        public void onFinish() {
        }
    }
}
