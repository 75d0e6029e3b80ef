/*
 * Draws an analogue face with hour, minute and second hands from the current time on each onDraw.
 * start() posts the view itself as a Runnable. Each run redraws the face and, while running is
 * true, schedules the next run one second later. stop() clears the flag and removes the pending
 * callback, which ends the loop.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

/** A clock face showing the current time; start() makes it tick every second, stop() halts it. */
public class ClockView extends View implements Runnable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The flag guards start against posting a second, parallel loop, and lets an already queued
     * run end the chain.
     */
    private boolean running;

    public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void start() {
        if (!running) {
            running = true;
            post(this);
        }
    }

    public void stop() {
        running = false;
        removeCallbacks(this);
    }

    @Override
    public void run() {
        invalidate();
        // Checked after invalidate, so a run that is already queued still draws once after stop
        // but schedules no further run.
        if (running) {
            postDelayed(this, 1000);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) * 0.9f;
        // Before layout the width and height are 0, so nothing is drawn.
        if (r <= 0) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r / 20);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, r, paint);
        Calendar now = Calendar.getInstance();
        float minute = now.get(Calendar.MINUTE) + now.get(Calendar.SECOND) / 60f;
        // HOUR runs from 0 to 11. At 3:30, for example, hour is 3.5, and 3.5/12 puts the hour hand
        // between 3 and 4.
        float hour = now.get(Calendar.HOUR) + minute / 60f;
        hand(canvas, cx, cy, r * 0.5f, hour / 12f, Color.DKGRAY, r / 12);
        hand(canvas, cx, cy, r * 0.75f, minute / 60f, Color.GRAY, r / 18);
        hand(canvas, cx, cy, r * 0.85f, now.get(Calendar.SECOND) / 60f, Color.RED, r / 40);
    }

    private void hand(Canvas canvas, float cx, float cy, float length, float turn, int color, float width) {
        // One full turn is 2π, and subtracting π/2 starts at 12 o'clock. A turn of 0.25 gives an
        // angle of 0, which points right, to 3 o'clock, because the canvas y axis grows downward.
        double angle = Math.PI * 2 * turn - Math.PI / 2;
        paint.setColor(color);
        paint.setStrokeWidth(width);
        canvas.drawLine(cx, cy, cx + (float) (Math.cos(angle) * length), cy + (float) (Math.sin(angle) * length), paint);
    }
}
