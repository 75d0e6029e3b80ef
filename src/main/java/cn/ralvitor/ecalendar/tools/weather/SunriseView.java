/*
 * setSunTime stores the two time strings and redraws; onDraw parses them to minutes, turns the
 * current clock time into a fraction of the daylight span and places the sun on a half circle at
 * that fraction. A time that can't be parsed leaves the sun at the sunrise end.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

/**
 * The sun's day: an arc from sunrise to sunset with the sun at the current time, and both times
 * ("HH:mm") under its ends.
 */
public class SunriseView extends View {
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sunPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String sunrise = "";
    private String sunset = "";

    public SunriseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = context.getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(2 * d);
        arcPaint.setColor(0x99FFFFFF);
        sunPaint.setColor(0xFFF9CA1B);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(13 * d);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setSunTime(String sunrise, String sunset) {
        this.sunrise = sunrise == null ? "" : sunrise;
        this.sunset = sunset == null ? "" : sunset;
        invalidate();
    }

    /** Minutes after midnight of "H:mm", or -1. */
    static int minutes(String time) {
        // "06:30" gives 390 and " 6 : 5 " gives 365; an empty or null string, a missing colon or a
        // non-number throws and yields -1. Anything after a second colon is ignored.
        try {
            String[] p = time.trim().split(":");
            return Integer.parseInt(p[0].trim()) * 60 + Integer.parseInt(p[1].trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** How far the day has gone from sunrise (0) to sunset (1), clamped. */
    static float dayFraction(int rise, int set, int now) {
        // No valid sunrise, or a sunset not after it, puts the sun at the start.
        if (rise < 0 || set <= rise) {
            return 0;
        }
        // E.g. rise 360, set 1080 and now 720 give 0.5; before sunrise the value stays 0 and after
        // sunset 1.
        return Math.max(0, Math.min(1, (now - rise) / (float) (set - rise)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float margin = textPaint.getTextSize() * 3;
        // The radius leaves three text heights at each side and room above and below for the sun
        // and the labels; a view too small for that draws nothing.
        float r = Math.min(w / 2 - margin, h - margin * 1.5f);
        if (r <= 0) {
            return;
        }
        float cx = w / 2;
        float cy = h - margin;
        canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), 180, 180, false, arcPaint);
        Calendar now = Calendar.getInstance();
        float f = dayFraction(minutes(sunrise), minutes(sunset), now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE));
        // Fraction 0 is angle π, the left end; 0.5 is the top; 1 is the right end. Screen y grows
        // downward, hence the minus.
        double angle = Math.PI * (1 - f);
        canvas.drawCircle(cx + (float) (r * Math.cos(angle)), cy - (float) (r * Math.sin(angle)),
                textPaint.getTextSize() / 2, sunPaint);
        canvas.drawText(sunrise, cx - r, cy + textPaint.getTextSize() * 1.5f, textPaint);
        canvas.drawText(sunset, cx + r, cy + textPaint.getTextSize() * 1.5f, textPaint);
    }
}
