/*
 * Shows the time between now and a target moment as two number/unit pairs inside an inflated
 * layout, choosing days/hours, hours/minutes or minutes/seconds by how large the gap is. setTime
 * stores the target and posts a tick; the main-looper handler then recomputes the gap every second
 * while the running flag is set. A text-update message is posted only when a displayed number
 * changes. A target in the past counts elapsed time and switches the status label, and
 * stopCountDown or detaching from the window ends the tick chain.
 */
package cn.ralvitor.ecalendar.tools.notice;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

import java.util.Calendar;

public class NoticeCountDownView extends LinearLayout {
    private TextView titleView, haiyouView, leftTitleView, rightTitleView;
    private LinearLayout rootLayout;
    private CountDownNumberView leftContentView, rightContentView;
    private Context context;
    private long targetTime;
    private String statusText, leftValue, leftUnit, rightValue, rightUnit, haveNotStartedText, alreadyPassedText,
            dayText, hourText, minuteText, secondText;
    /** 当前是否处于刷新状态 */
    private boolean running = false;
    /** 记录上次显示的左右两侧数值 */
    private String lastLeftValue = "", lastRightValue = "";
    /**
     * Message codes for the handler: one pushes the computed strings into the views, the other
     * drives the once-per-second recomputation.
     */
    private final int updateTextMessage = 1, tickMessage = 2;
    /**
     * Bound to the main looper, so both the recomputation and the view updates run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case updateTextMessage :
                    haiyouView.setText(statusText);
                    leftContentView.setText(leftValue);
                    leftTitleView.setText(leftUnit);
                    rightContentView.setText(rightValue);
                    rightTitleView.setText(rightUnit);
                    break;
                case tickMessage :
                    // A tick that is still queued when running is cleared does nothing and does
                    // not reschedule, so the chain stops.
                    if (running) {
                        getRemainTime();
                        sendEmptyMessageDelayed(tickMessage, 1000);
                    }
                    break;
            }
        }
    };

    public NoticeCountDownView(Context context) {
        super(context);
        initView(context);
    }

    public NoticeCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public NoticeCountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflated without a parent, so the layout params are given explicitly when the view is
        // added below.
        View root = LayoutInflater.from(context).inflate(R.layout.notice_countdown_view, null);
        titleView = (TextView) root.findViewById(R.id.tv_notice_all_title);
        haiyouView = (TextView) root.findViewById(R.id.tv_haiyou);
        leftTitleView = (TextView) root.findViewById(R.id.tv_leftTitle);
        rightTitleView = (TextView) root.findViewById(R.id.tv_rightTitle);
        rootLayout = (LinearLayout) root.findViewById(R.id.ll_root);
        leftContentView = (CountDownNumberView) root.findViewById(R.id.cdv_leftContent);
        rightContentView = (CountDownNumberView) root.findViewById(R.id.cdv_rightContent);
        addView(root, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        haveNotStartedText = context.getString(R.string.andhave);
        alreadyPassedText = context.getString(R.string.alreadypass);
        dayText = context.getString(R.string.day);
        hourText = context.getString(R.string.hour);
        minuteText = context.getString(R.string.min);
        secondText = context.getString(R.string.sec);
    }

    public void setRootBackground(int resId) {
        rootLayout.setBackgroundResource(resId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTime(long time) {
        this.targetTime = time;
        startCountDown();
    }

    private void getRemainTime() {
        Calendar c = Calendar.getInstance();
        statusText = haveNotStartedText;
        // A non-positive target stops the countdown and leaves the displayed text as it was.
        if (targetTime <= 0) {
            stopCountDown();
            return;
        }
        long between = targetTime - c.getTimeInMillis();
        // For a past target the absolute gap is shown, so the numbers count upward from the moment
        // it passed.
        if (between < 0) {
            between = -between;
            statusText = alreadyPassedText;
        }
        // Example: a gap of 90,061,000 ms gives 1 day, remainder 3,661,000 ms, which is 1 hour, 1
        // minute and 1 second.
        int day = (int) (between / (24 * 60 * 60 * 1000)), hour = (int) (between % (24 * 60 * 60 * 1000) / (60 * 60 * 1000)),
                min = (int) (between % (60 * 60 * 1000) / (60 * 1000)), sec = (int) (between % (60 * 1000) / 1000);
        // Only the two largest units are shown: with the example above day is 1, so days and hours
        // are displayed, while a gap of 59 min 30 s falls through to minutes and seconds.
        if (day > 0) {
            leftValue = CalendarUtils.formatTwoDigits(day);
            leftUnit = dayText;
            rightValue = CalendarUtils.formatTwoDigits(hour);
            rightUnit = hourText;
        } else if (hour > 0) {
            leftValue = CalendarUtils.formatTwoDigits(hour);
            leftUnit = hourText;
            rightValue = CalendarUtils.formatTwoDigits(min);
            rightUnit = minuteText;
        } else {
            leftValue = CalendarUtils.formatTwoDigits(min);
            leftUnit = minuteText;
            rightValue = CalendarUtils.formatTwoDigits(sec);
            rightUnit = secondText;
        }
        // Comparing with the last posted pair avoids sending a text update each second when only
        // hidden units changed, such as seconds in the day/hour mode.
        if (!lastLeftValue.equals(leftValue) || !lastRightValue.equals(rightValue)) {
            lastLeftValue = leftValue;
            lastRightValue = rightValue;
            handler.sendEmptyMessage(updateTextMessage);
        }
    }

    /**
     * Removing the queued tick ends the loop right away instead of waiting for the next tick to
     * see the cleared flag.
     */
    public void stopCountDown() {
        if (running) {
            running = false;
        }
        handler.removeMessages(tickMessage);
    }

    /**
     * Sends the first tick at once, so the views are filled without a one-second delay.
     */
    private void startCountDown() {
        if (!running) {
            running = true;
        }
        handler.sendEmptyMessage(tickMessage);
    }

    /**
     * Stops the ticking once the view leaves the window, so the handler does not keep rescheduling
     * itself for a view that is no longer shown.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopCountDown();
    }
}
