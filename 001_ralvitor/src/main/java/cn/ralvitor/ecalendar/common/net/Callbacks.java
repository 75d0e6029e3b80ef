package cn.ralvitor.ecalendar.common.net;

/**
 * Groups listener contracts; label is a free-text field set to "" by default.
 */
public abstract class Callbacks{
    public String label = "";

    public interface ExtendedListener {
        void onStart();

        void onSuccess(final Object response);

        void onFail(final Object e);

        void onCache(final Object response);

        void onUpdate(final Object response);

        void onFinish(final Object response);
    }

    public interface ResultListener {
        void onStart();

        void onSuccess(final Object response);

        void onFail(final Object e);

        void onCache(final Object response);
    }

    /**
     * A ResultListener that does nothing, so subclasses override only the callbacks they need.
     */
    public static class EmptyListener implements ResultListener {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(Object response) {

        }

        @Override
        public void onFail(Object e) {

        }

        @Override
        public void onCache(Object response) {

        }

        /**
         * onMessage and reset are not part of ResultListener and are no-ops unless overridden.
         */
        public void onMessage(String msg, int what) {

        }

        public void reset() {

        }
    }

    public interface FullListener{
        public void onStart();
        public void onSuccess(Object result);
        public void onFailure(Object result);
        public void onCancel(Object result);
        public void onPause(Object result);
        public void onResume(Object result);
        public void onRetry(Object result);
        public void onProgress(Object progress);
        public void onFinish(Object result);
    }
}
