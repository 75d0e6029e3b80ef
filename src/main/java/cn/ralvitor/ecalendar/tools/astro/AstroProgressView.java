/*
 * Draws a score as a fixed-size ring: a faint full-circle track with a colored arc on top whose
 * length is set from the score.
 */
package cn.ralvitor.ecalendar.tools.astro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.ecalendar.manager.CalendarUtils;

public class AstroProgressView extends View {
    private Paint paint;
    private int viewSize;
    private int strokeWidth;
    private int trackColor;
    private int progressColor;
    private float sweepAngle;
    private RectF bounds;

    public AstroProgressView(Context context) {
        this(context, null);
    }

    public AstroProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Sizes are converted from dp once here. The arc rectangle is inset by half the stroke so the
     * stroke stays inside the view; for example, a 6 px stroke in a 100 px view gives bounds from
     * 3 to 97.
     */
    private void init(Context context) {
        trackColor = Color.parseColor("#1AFFFFFF");
        strokeWidth = CalendarUtils.dipToPx(context, 3.0F);
        viewSize = CalendarUtils.dipToPx(context, 50.0F);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        bounds = new RectF(strokeWidth / 2.0F, strokeWidth / 2.0F, viewSize - strokeWidth / 2.0F, viewSize - strokeWidth / 2.0F);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(viewSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(viewSize, MeasureSpec.EXACTLY)
        );
    }

    public void setProgress(int color, float rate) {
        progressColor = color;
        // rate is a 0-10 score, so each point spans 36 degrees
        sweepAngle = rate * 36.0F;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(trackColor);
        canvas.drawArc(bounds, 0, 360, false, paint);
        paint.setColor(progressColor);
        canvas.drawArc(bounds, 0, sweepAngle, false, paint);
    }
}
