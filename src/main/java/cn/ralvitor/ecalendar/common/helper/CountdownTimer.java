/*
 * Runs a countdown on the handler's thread, calling onTick at roughly fixed intervals and onFinish
 * once the deadline passes. start sets a deadline on the elapsedRealtime clock and posts message
 * 1, and each handled message reschedules itself until the timer is cancelled or the deadline
 * passes. stop sets the cancelled flag and removes pending messages. setListener must be called
 * before start, because start and the message loop both call the listener without a null check,
 * and state shared with the loop is guarded by the instance monitor.
 */
package cn.ralvitor.ecalendar.common.helper;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import cn.ralvitor.ecalendar.common.util.WeakHandler;

public class CountdownTimer {
    private long deadline;
    private TickListener listener;
    private boolean cancelled = false;
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            synchronized (CountdownTimer.this) {
                if (cancelled) {
                    return false;
                }

                // elapsedRealtime keeps counting through deep sleep and ignores wall-clock
                // changes, so the deadline holds even if the user changes the time.
                final long millisLeft = deadline - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    listener.onFinish();
                } else if (millisLeft < interval) {
                    // no tick, just delay until done
                    handler.sendEmptyMessageDelayed(1, millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    listener.onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + interval - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) delay += interval;

                    // With an interval of 1000 and an onTick that takes 2500 ms, delay starts at
                    // -1500, and the loop raises it to -500 and then 500, so the next tick lands
                    // on the following interval boundary.
                    handler.sendEmptyMessageDelayed(1, delay);
                }
            }
            return false;
        }
    });

    private long millisInFuture;

    private final long interval;

    public CountdownTimer(long millisInFuture, long interval) {
        this.millisInFuture = millisInFuture;
        this.interval = interval;
    }

    public final synchronized void stop() {
        cancelled = true;
        handler.removeMessages(1);
    }

    public final synchronized CountdownTimer start() {
        cancelled = false;
        // A zero or negative duration finishes at once without posting any message.
        if (millisInFuture <= 0) {
            listener.onFinish();
            return this;
        }
        deadline = SystemClock.elapsedRealtime() + millisInFuture;
        handler.sendEmptyMessage(1);
        return this;
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    public interface TickListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }
}
