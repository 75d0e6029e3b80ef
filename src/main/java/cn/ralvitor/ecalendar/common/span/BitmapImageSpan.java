/*
 * Draws the span's bitmap centred on the middle of the font's ascent and descent instead of
 * sitting on the baseline. getDrawable gives a bitmap drawable with empty bounds its intrinsic
 * size, so the drawing and ImageSpan's measuring see a real height.
 */
package cn.ralvitor.ecalendar.common.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/** A picture in a line of text, centred on the text's height. */
public class BitmapImageSpan extends ImageSpan {

    public BitmapImageSpan(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // With baseline y 100, ascent -30, descent 8 and a 20 px image: 100 + (-22 / 2) - 10 = 79,
        // so the image spans 79 to 99. Integer division drops any half pixel.
        int transY = y + (metrics.descent + metrics.ascent) / 2 - drawable.getBounds().bottom / 2;
        // The translation is undone after drawing, so later text and spans draw at their own
        // positions.
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public Drawable getDrawable() {
        Drawable drawable = super.getDrawable();
        if (drawable instanceof BitmapDrawable && drawable.getBounds().isEmpty()) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }
}
