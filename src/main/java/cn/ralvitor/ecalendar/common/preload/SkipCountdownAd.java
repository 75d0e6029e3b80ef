/*
 * Adds a once-per-second skip countdown to a splash ad and reports skip taps to analytics. A
 * subclass calls initSkip with its skip layout, duration and listener, and may add a separate skip
 * text view. startCountdown then posts message 1 to a main-looper Handler, which repaints the
 * remaining seconds and reposts itself every second. When time runs out it calls the listener's
 * onCountdownFinished. stopCountdown drops pending ticks, and taps on either skip view reach
 * onClick, which notifies the listener and logs an ad-skip event.
 */
package cn.ralvitor.ecalendar.common.preload;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.play.R;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SkipCountdownAd extends BaseSplashAd implements View.OnClickListener {
    /**
     * 剩余时间片
     */
    private long remainingTime = 3000;
    private RelativeLayout skipContainer;
    /**
     * 倒计时文字
     */
    private TextView countdownView;
    private TextView skipTextView;
    private SkipListener skipListener;

    public SkipCountdownAd(Activity activity, ViewGroup container, SplashCallback callback) {
        super(activity, container, callback);
    }

    protected void initSkip(RelativeLayout skipLayout, long duration, SkipListener listener) {
        skipContainer = skipLayout;
        this.remainingTime = duration;
        this.skipListener = listener;
        // The digit view inside the skip layout is written only when no visible skip text view is
        // set.
        countdownView = skipLayout.findViewById(R.id.tv_skip);
        skipLayout.setOnClickListener(this);
    }

    public void setSkipTextView(TextView view) {
        if (view != null) {
            skipTextView = view;
            skipTextView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The skip layout and the optional skip text view both route here, so only those two ids
        // are accepted.
        if (v.getId() == R.id.video_skip_txt || v.getId() == R.id.rl_skip) {
            if (skipListener != null) {
                skipListener.onSkipClicked();
            }
            JSONObject jsonObject = new JSONObject();
            try {
                // Uses adItem and analytics from BaseSplashAd, which the subclass must set before
                // any tap arrives.
                jsonObject.put("c_id", adItem.adId);
                // Reported seconds round up: 2000 ms left gives 2000/1000 + 1 = 3, and 2500 ms
                // also gives 3.
                jsonObject.put("t_remain", (int) (remainingTime / 1000) + 1);
            } catch (JSONException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
            analytics.onEvent(activity, "ad-skip", jsonObject);
        }
    }

    protected void startCountdown() {
        countdownHandler.sendEmptyMessage(1);
    }

    protected void stopCountdown() {
        countdownHandler.removeMessages(1);
    }

    protected Handler countdownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // A visible skip text view takes precedence; otherwise the skip layout is shown
                // and its digit view updated, with the same timing in both branches.
                if (skipTextView != null && skipTextView.getVisibility() == View.VISIBLE) {
                    if (remainingTime > 0) {
                        skipTextView.setText(activity.getString(R.string.skip_second, String.valueOf(remainingTime / 1000)));
                    }
                    // Trace with 3000 ms: ticks at 0, 1 and 2 s show 3, 2 and 1, leaving 0, so the
                    // tick at 3 s calls onCountdownFinished and stops reposting.
                    if (remainingTime <= 0) {
                        if (skipListener != null) {
                            skipListener.onCountdownFinished();
                        }
                    } else {
                        remainingTime -= 1000;
                        countdownHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                } else {
                    // Set on every tick; showing a view that is already visible changes nothing.
                    skipContainer.setVisibility(View.VISIBLE);
                    if (remainingTime > 0) {
                        countdownView.setText("" + remainingTime / 1000);
                    }
                    if (remainingTime <= 0) {
                        if (skipListener != null) {
                            skipListener.onCountdownFinished();
                        }
                    } else {
                        remainingTime -= 1000;
                        countdownHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                }
            }
        }
    };

    protected interface SkipListener {
        void onSkipClicked();

        void onCountdownFinished();
    }
}
