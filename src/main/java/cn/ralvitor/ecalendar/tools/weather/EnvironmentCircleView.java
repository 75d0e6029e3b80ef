package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills with the air quality index: the share of 500 that the AQI reaches, in the
 * colour of its grade (good green ... severe maroon). An AQI above 500 (1000 for "unknown") shows
 * an empty grey ring.
 */
public class EnvironmentCircleView extends View {
    private static final int[] LEVEL_COLORS = {0xFF7EBD6C, 0xFFF9CA1B, 0xFFFE9C32, 0xFFF4777C, 0xFF9C27B0, 0xFF7E0023};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int aqi = 1000;

    public EnvironmentCircleView(Context context) {
        this(context, null);
    }

    public EnvironmentCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
    }

    public void setAqi(int aqi) {
        this.aqi = aqi;
        invalidate();
    }

    /** Grade 0-5 of an AQI: up to 50, 100, 150, 200, 300 and above. */
    static int level(int aqi) {
        int[] limits = {50, 100, 150, 200, 300};
        for (int i = 0; i < limits.length; i++) {
            if (aqi <= limits[i]) {
                return i;
            }
        }
        return 5;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = paint.getStrokeWidth() / 2;
        RectF box = new RectF(half, half, getWidth() - half, getHeight() - half);
        paint.setColor(0x33FFFFFF);
        canvas.drawArc(box, 135, 270, false, paint);
        if (aqi >= 0 && aqi <= 500) {
            paint.setColor(LEVEL_COLORS[level(aqi)]);
            canvas.drawArc(box, 135, 270f * aqi / 500, false, paint);
        }
    }
}
