/*
 * Draws the image through a clip path chosen by the display mode. NORMAL mode, or a view with zero
 * width or height, uses the plain ImageView drawing. CIRCLE clips to the largest circle centred in
 * the view, and ROUNDED clips to the view rectangle with the set corner radius. Both setters store
 * their value and invalidate, so the next onDraw uses it.
 */
package cn.ralvitor.eloader.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image view that can show its image whole, as a circle or with rounded corners. */
public class ETImageView extends ImageView {

    public enum DisplayMode {
        NORMAL, CIRCLE, ROUNDED
    }

    private DisplayMode displayMode = DisplayMode.NORMAL;
    private int roundedPixel = 0;
    /**
     * Reset and refilled on each clipped draw rather than allocated there.
     */
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public ETImageView(Context context) {
        super(context);
    }

    public ETImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ETImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDisplayMode(DisplayMode mode) {
        // A null mode falls back to NORMAL, so onDraw never sees null.
        displayMode = mode == null ? DisplayMode.NORMAL : mode;
        invalidate();
    }

    /** The corner radius in pixels for {@link DisplayMode#ROUNDED}. */
    public void setImageRoundedPixel(int pixel) {
        roundedPixel = pixel;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (displayMode == DisplayMode.NORMAL || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        clipPath.reset();
        rect.set(0, 0, getWidth(), getHeight());
        if (displayMode == DisplayMode.CIRCLE) {
            // The radius is half the shorter side: a 200 by 100 view clips to a circle centred at
            // (100, 50) with radius 50.
            clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f,
                    Path.Direction.CW);
        } else {
            // A radius of 0 clips to the plain view rectangle.
            clipPath.addRoundRect(rect, roundedPixel, roundedPixel, Path.Direction.CW);
        }
        // Saving before the clip and restoring after drawing keeps the clip from affecting
        // whatever the canvas draws next.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
