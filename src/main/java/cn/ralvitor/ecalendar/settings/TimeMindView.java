/*
 * Draws a fixed 208dp square gauge with a cover image on top and a water image under it. The water
 * rises from the bottom toward a level set by a 0–100 value. setData fixes the target level and
 * restarts the fill from the bottom. start launches a worker thread that, every 40 ms, slides the
 * water image sideways and lifts it toward the target, then requests a redraw. onDraw reads the
 * fields that thread writes, and stop ends the loop by clearing the running flag.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

public class TimeMindView extends View implements Runnable {

    private Paint paint;
    private Rect srcRect;
    private Rect destRect;
    private Bitmap coverBitmap;
    private Bitmap contentBitmap;

    private Context context;
    private boolean running = false;
    private Thread thread;
    private int width;
    private int height;
    /**
     * Pixels the wave moves sideways (stepX) and upward (stepY) on each 40 ms tick of run().
     */
    private int stepX;
    private int stepY;
    private int targetY;
    private int waveOffset;
    private int waveY;
    /**
     * Starts at -1 so the first setData call, even with 0, is never skipped as unchanged.
     */
    private int progress = -1;

    public TimeMindView(Context context) {
        super(context);
        init(context);
    }

    public TimeMindView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimeMindView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        thread = new Thread(this);
        // 初始化图片资源
        coverBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.chart_water_cover);
        contentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.chart_water_content);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // Sizes are converted from dp once here; onMeasure, onDraw and run all work in these pixel
        // values.
        width = CalendarUtils.dipToPx(context, 208.0f);
        height = CalendarUtils.dipToPx(context, 208.0f);
        stepX = CalendarUtils.dipToPx(context, 4.0f);
        stepY = CalendarUtils.dipToPx(context, 3.0f);
        waveY = height;
        destRect = new Rect(0, 0, width, height);
        srcRect = new Rect();
    }

    /**
     * Values over 100 are capped at 100. Repeating the current value returns early, so an
     * animation already under way is left alone. Any new value restarts the rise from the bottom.
     */
    public void setData(int current) {
        if (current > 100)
            current = 100;
        if (progress == current) {
            return;
        } else {
            progress = current;
        }
        // The level counts down from the top edge. With height 624 px and progress 50, targetY =
        // 624 - 0.5 * 624 = 312. Progress 100 gives 0, a full gauge, and progress 0 gives 624, an
        // empty one.
        targetY = (int) (height - (progress / 100.0f) * height);
        waveY = height;
        waveOffset = 0;
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        // A fresh thread is created on each start; the running flag keeps start() from starting
        // two at once.
        thread = new Thread(this);
        thread.start();
    }

    public void stop() {
        running = false;
        thread = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Everything below height minus 2dp is clipped away for both images.
        canvas.clipRect(0, 0, width, height - CalendarUtils.dipToPx(context, 2.0f));
        canvas.drawColor(Color.WHITE);
        canvas.save();
        // Shifting the water image down by waveY leaves only the band from waveY to the bottom
        // visible; at waveY == height none of it shows.
        canvas.translate(0, waveY);
        // A half-width slice starting at waveOffset is stretched over the full width, so moving
        // the offset scrolls the wave pattern sideways.
        srcRect.set(waveOffset, 0, waveOffset + width / 2, height);
        canvas.drawBitmap(contentBitmap, srcRect, destRect, paint);
        canvas.restore();
        // Drawn after restore(), so the cover ignores the translation and sits over the water.
        canvas.drawBitmap(coverBitmap, null, destRect, paint);
    }

    @Override
    public void run() {
        while (running) {
            try {
                Thread.sleep(40);
                // 到头了
                if (waveOffset + stepX >= width / 2) {
                    // Wrapping when the next step would reach width / 2 keeps waveOffset below
                    // width / 2, so the slice's right edge stays below x = width in the bitmap.
                    waveOffset = 0;
                } else {
                    waveOffset += stepX;
                }
                // 从下向上移动至目标位置
                if (waveY - stepY <= targetY) {
                    // Snaps to targetY instead of overshooting. With waveY 318, stepY 9 and
                    // targetY 312, 318 - 9 = 309 <= 312, so waveY becomes 312 and stays there on
                    // later ticks.
                    waveY = targetY;
                } else {
                    waveY -= stepY;
                }
            } catch (InterruptedException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
            // postInvalidate is used because this loop runs off the UI thread, where invalidate()
            // may not be called.
            postInvalidate();
        }
    }

    /**
     * The parent's measure specs are ignored; the view always measures exactly width by height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
