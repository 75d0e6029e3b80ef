/*
 * Draws a translucent pink rectangle from the left edge, as wide as the last value set, over
 * whatever the view's background draws.
 */
package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A bar that fills from the left by the given number of pixels (the cycle's progress). */
public class McBgView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int value;

    public McBgView(Context context) {
        super(context);
    }

    public McBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public McBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setValue(int value) {
        this.value = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.argb(60, 255, 105, 135));
        // The width is capped at the view's own, so a 300 px view given 450 fills fully and not
        // past its edge.
        canvas.drawRect(0, 0, Math.min(value, getWidth()), getHeight(), paint);
    }
}
