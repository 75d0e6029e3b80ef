/*
 * getSize reserves room for a badge, and draw paints a rounded rectangle with the tag text inside.
 * The text is three quarters of the surrounding size, and the badge colour is read from
 * ThemeColors.themeColor each time it is drawn. The original characters are never drawn.
 */
package cn.ralvitor.ecalendar.common.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import cn.ralvitor.ecalendar.common.ThemeColors;

/** A small badge (such as 楼主) drawn in place of the text it covers: white text on the theme colour. */
public class TagSpan extends ReplacementSpan {

    private final String tag;
    /**
     * Display density, used to turn the dp gaps and radii into pixels.
     */
    private final float density;

    public TagSpan(Context context, String tag) {
        this.tag = tag;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    private float textSize(Paint paint) {
        return paint.getTextSize() * 0.75f;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Measures with a copy so the text paint passed in keeps its size.
        Paint p = new Paint(paint);
        p.setTextSize(textSize(paint));
        // The extra 10 dp is a 2 dp gap before the badge plus its 8 dp of inner padding. At
        // density 2 with a 30 px tag this reserves 50 px. fm is left untouched, so the line height
        // does not change.
        return (int) (p.measureText(tag) + 10 * density);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        Paint p = new Paint(paint);
        p.setTextSize(textSize(paint));
        float width = p.measureText(tag) + 8 * density;
        Paint.FontMetrics fm = p.getFontMetrics();
        float height = fm.descent - fm.ascent;
        // Centred on the line's top and bottom, not on the baseline.
        float centerY = (top + bottom) / 2f;
        RectF rect = new RectF(x + 2 * density, centerY - height / 2, x + 2 * density + width, centerY + height / 2);
        p.setColor(ThemeColors.themeColor);
        canvas.drawRoundRect(rect, 3 * density, 3 * density, p);
        p.setColor(Color.WHITE);
        // Starts 4 dp inside, half the padding; subtracting the ascent-descent midpoint from
        // centerY centres the text vertically in the rectangle.
        canvas.drawText(tag, rect.left + 4 * density, centerY - (fm.ascent + fm.descent) / 2, p);
    }
}
