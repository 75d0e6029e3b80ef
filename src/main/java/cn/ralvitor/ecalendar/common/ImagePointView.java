/*
 * Draws the image as usual and then, while the flag set by showPoint is on, a red filled dot in
 * its top right corner. Each call of showPoint invalidates the view, so the next draw adds or
 * drops the dot.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image with a red dot at its top right corner when there is something new. */
public class ImagePointView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showPoint;

    public ImagePointView(Context context) {
        super(context);
    }

    public ImagePointView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImagePointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showPoint(boolean show) {
        showPoint = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showPoint) {
            // The radius is a tenth of the width but never under 3 px. A 60 px wide view gets a 6
            // px dot centred at (54, 6), so it touches the top and right edges.
            float radius = Math.max(3f, getWidth() / 10f);
            paint.setColor(Color.RED);
            canvas.drawCircle(getWidth() - radius, radius, radius, paint);
        }
    }
}
