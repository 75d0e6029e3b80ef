/*
 * Draws a circle centred in the view, filled in ThemeColors.themeColor when checked and outlined
 * in grey otherwise. setIsChecked stores the state and invalidates, so onDraw repaints with it.
 */
package cn.ralvitor.ecalendar.tools.alarm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.ecalendar.common.ThemeColors;

/**
 * A round check mark: a filled circle in the theme colour when checked, a grey ring otherwise.
 */
public class RepeatStatusCircleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;

    public RepeatStatusCircleView(Context context) {
        this(context, null);
    }

    public RepeatStatusCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 2 dp converted to pixels. It sets the outline width and is also subtracted
        // from the radius.
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setIsChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on the circle's edge, so taking off the stroke width keeps the
        // outline inside the view. Example: 40x40 pixels at density 2 gives a 4-pixel stroke and r
        // = 20 - 4 = 16.
        float r = Math.min(getWidth(), getHeight()) / 2f - paint.getStrokeWidth();
        paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setColor(checked ? ThemeColors.themeColor : 0xFFBDBDBD);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
    }
}
