/*
 * Paints one centred circle whose diameter is the view's shorter side, in red until setRoundColor
 * changes the colour and repaints it.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A filled circle (a red dot, a colour swatch) in the round colour, filling the view. */
public class CustomCircleView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int roundColor = Color.RED;

    public CustomCircleView(Context context) {
        super(context);
    }

    public CustomCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRoundColor(int color) {
        roundColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paint is shared, so its colour is set on every draw.
        paint.setColor(roundColor);
        // Half the shorter side keeps the circle inside the view: a 40 by 20 view gives radius 10,
        // centred at (20, 10).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
