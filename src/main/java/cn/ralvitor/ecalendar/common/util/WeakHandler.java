/*
 * Wraps an Android Handler so that queued work and the message callback are reached through weak
 * references. Posted Runnables are wrapped in WeakRunnable and tracked in a doubly linked list
 * that starts at head. That list holds the only strong references to them, so they stay alive
 * while this WeakHandler is reachable and can be collected with it even while still queued.
 * Messages go straight to an inner CallbackHandler, which forwards them to the weakly held
 * callback, while the callback field keeps that callback alive as long as this object; all list
 * nodes share one lock.
 */
package cn.ralvitor.ecalendar.common.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 避免Handler造成的内存泄露。
 * 1. 使用WeakReference包装Runnable。
 * 2. 使用WeakReference包装Callback。
 * 3. 提供方法清理已排队的Runnable。
 * <p>
 * 用法:
 * <code>
 * WeakHandler h = new WeakHandler();
 * h.post( new Runnable() {} );
 * </code>
 * 或者
 * <code>
 * WeakHandler h = new WeakHandler( new Callback() {} );
 * h.sendEmptyMessageDelayed( 1, 500 );
 * </code>
 */
@SuppressWarnings({"WeakerAccess", "UnusedDeclaration", "SameParameterValue"})
public class WeakHandler {

    // Strong reference that keeps the callback alive as long as this WeakHandler, since
    // CallbackHandler holds it only weakly.
    private final Handler.Callback callback;
    private final CallbackHandler handler;
    /*
     * lock used to access internal components
     */
    private Lock lock = new ReentrantLock();
    /*
     * 存放已发送队列的Runnable列表。
     */
    final RunnableNode head = new RunnableNode(lock, null);

    public WeakHandler() {
        callback = null;
        handler = new CallbackHandler();
    }

    public WeakHandler(Handler.Callback callback) {
        this.callback = callback;
        this.handler = new CallbackHandler(new WeakReference<>(callback));
    }

    public final boolean post(Runnable r) {
        return handler.post(wrap(r));
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(wrap(r), delayMillis);
    }

    // Only Runnables posted through post or postDelayed are found; if the same Runnable was posted
    // twice, one call removes only the newest posting, because the search starts at head and new
    // nodes sit right after it.
    public final void removeCallbacks(Runnable r) {
        WeakRunnable wr = head.findAndRemove(r);
        if (wr != null) {
            handler.removeCallbacks(wr);
        }
    }

    public final boolean sendMessage(Message msg) {
        return handler.sendMessage(msg);
    }

    public final boolean sendEmptyMessage(int what) {
        return handler.sendEmptyMessage(what);
    }

    public final boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    // Messages bypass the list, so removal goes straight to the Handler.
    public final void removeMessages(int what) {
        handler.removeMessages(what);
    }

    public final void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }

    private WeakRunnable wrap(Runnable r) {
        // Null is rejected before a node is created or linked.
        if (r == null) throw new NullPointerException("Runnable can't be null");
        RunnableNode node = new RunnableNode(lock, r);
        // Inserting right after head keeps the list newest-first.
        head.insertAfter(node);
        return node.wrapper;
    }

    static class RunnableNode {
        final Runnable runnable;
        final WeakRunnable wrapper;
        RunnableNode next, prev;
        Lock lock;

        /**
         * The node holds the runnable strongly, but its wrapper sees the runnable and the node
         * only through weak references, so the message queue alone never keeps either alive.
         */
        public RunnableNode(Lock RunnableNodelock, Runnable r) {
            runnable = r;
            lock = RunnableNodelock;
            wrapper = new WeakRunnable(new WeakReference<>(r), new WeakReference<>(this));
        }

        /**
         * Removing an already unlinked node does nothing, since its prev and next are null; this
         * covers run after removeCallbacks.
         */
        public WeakRunnable remove() {
            lock.lock();
            try {
                if (this.prev != null) {
                    this.prev.next = this.next;
                }
                if (this.next != null) {
                    this.next.prev = this.prev;
                }
            } finally {
                this.prev = null;
                this.next = null;
                lock.unlock();
            }
            return this.wrapper;
        }

        public void insertAfter(RunnableNode node) {
            lock.lock();
            try {
                if (this.next != null) {
                    this.next.prev = node;
                }
                node.prev = this;
                node.next = this.next;
                this.next = node;
            } finally {
                lock.unlock();
            }
        }

        public WeakRunnable findAndRemove(Runnable r) {
            lock.lock();
            try {
                for (RunnableNode i = this.next; i != null; i = i.next) {
                    if (i.runnable == r) {
                        // remove takes the lock again while findAndRemove holds it, which works
                        // because a ReentrantLock lets the same thread relock.
                        return i.remove();
                    }
                }
            } finally {
                lock.unlock();
            }
            return null;
        }
    }

    /**
     * 1.包装Runnable，使用弱引用调用。
     * 2.Runnable结束后移除引用的节点。
     */
    static class WeakRunnable implements Runnable {
        private final WeakReference<Runnable> runnableRef;
        private final WeakReference<RunnableNode> nodeRef;

        WeakRunnable(WeakReference<Runnable> runnable, WeakReference<RunnableNode> nodeReference) {
            runnableRef = runnable;
            nodeRef = nodeReference;
        }

        @Override
        public void run() {
            Runnable runnable = runnableRef.get();
            RunnableNode reference = nodeRef.get();
            // Unlinking before running drops the list's strong reference so a finished runnable
            // can be collected; if the runnable is already gone, nothing runs.
            if (reference != null) {
                reference.remove();
            }
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    /**
     * 弱引用持有Callback的Handler
     */
    private static class CallbackHandler extends Handler {
        private final WeakReference<Callback> callbackRef;

        CallbackHandler() {
            callbackRef = null;
        }

        CallbackHandler(WeakReference<Callback> callbackReference) {
            this.callbackRef = callbackReference;
        }

        @Override
        public void handleMessage(Message msg) {
            // The no-argument constructor leaves callbackRef null, so every message sent through
            // that form is dropped.
            if (callbackRef == null)
                return;

            Callback callback = callbackRef.get();
            if (callback == null)
                return;

            callback.handleMessage(msg);
        }
    }
}
