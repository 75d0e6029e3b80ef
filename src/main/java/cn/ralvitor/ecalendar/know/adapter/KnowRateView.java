/*
 * Draws a horizontal row of star bitmaps, as many as setStarNum last set, starting at the view's
 * top-left corner. Each star is drawn at the bitmap's own size. Stars are spaced at a fixed step
 * of 12dp width plus a 6dp gap, and the bitmap is decoded once in init.
 */
package cn.ralvitor.ecalendar.know.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

public class KnowRateView extends View {

    private final Context context;
    private int        starNum;
    private Paint      paint;
    private int        starWidth;
    private int        starGap;
    private Bitmap     starBitmap;

    public KnowRateView(Context context) {
        this(context, null);
    }

    public KnowRateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        starWidth = CalendarUtils.dipToPx(context, 12);
        starGap = CalendarUtils.dipToPx(context, 6);
        starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_rate_star);
    }

    /**
     * invalidate schedules a fresh onDraw. A count of zero or less draws nothing, because the loop
     * never runs.
     */
    public void setStarNum(int starNum) {
        this.starNum = starNum;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int x = 0;
        for (int i=0 ; i<starNum ;i++) {
            canvas.drawBitmap(starBitmap, x, 0, paint);
            // If dipToPx turns 12dp and 6dp into 36 and 18 pixels, the stars start at x = 0, 54
            // and 108.
            x += starWidth + starGap;
        }
    }
}
