/*
 * Defines listener interfaces for request lifecycles, plus no-op implementations of them.
 * ResultListener requires only onStart and onSuccess and gives its other steps empty defaults,
 * while ExtendedListener and FullListener require every step. EmptyListener and ListenerAdapter
 * implement their callbacks as no-ops. ListenerAdapter satisfies both ResultListener and
 * FullListener, so one object can be passed where either is expected.
 */
package cn.ralvitor.ecalendar.common.net;

public abstract class Callbacks{
    public String label = "";

    public interface ExtendedListener {
        void onStart();

        void onSuccess(final Object response);

        void onFailure(final Object e);

        void onCancel(final Object response);

        void onPause(final Object response);

        void onResume(final Object response);
    }

    public interface ResultListener {
        void onStart();

        void onSuccess(final Object response);

        default void onFail(final Object e) {
        }

        default void onCache(final Object response) {
        }

        default void onFailure(final Object response) {
        }

        default void onCancel(final Object e) {
        }
    }

    /**
     * Leaves onFailure and onCancel to the ResultListener defaults; onMessage and reset are extra
     * no-op hooks outside the interface.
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

        /** The request needs a signed-in user and none is signed in; nothing was sent. */
        default void onNeedLogin() {
        }
    }

    /** A FullListener and EmptyListener that does nothing, so callers override only the steps they need. */
    public static class ListenerAdapter extends EmptyListener implements FullListener {
        /**
         * One override serves both interfaces, because ResultListener and FullListener declare
         * onStart and onSuccess with the same signature.
         */
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(Object result) {
        }

        /**
         * Required because ResultListener supplies a default onFailure(Object) while FullListener
         * declares it abstract, and Java rejects a concrete class that inherits both without
         * overriding. The same holds for onCancel.
         */
        @Override
        public void onFailure(Object result) {
        }

        @Override
        public void onCancel(Object result) {
        }

        @Override
        public void onPause(Object result) {
        }

        @Override
        public void onResume(Object result) {
        }

        @Override
        public void onRetry(Object result) {
        }

        @Override
        public void onProgress(Object progress) {
        }

        @Override
        public void onFinish(Object result) {
        }
    }
}
