/*
 * Custom view that draws a rounded outline filling its bounds in the theme color, with optional
 * centred 12dp text on top. The color is read once in the constructor, and setViewText stores new
 * text and redraws. onDraw sizes both the shape and the text from the current width and height.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.manager.CalendarUtils;

/**
 *
 * des:自定义按钮
 */
public class CommonBtnView extends View {

    private final Paint paint;
    private final Context context;
    private String text = "";
    private int color;

    public CommonBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);//抗锯齿
        this.color = ThemeColors.themeColor;
        // Stroke style also applies to drawText, so the label is drawn as outlined glyphs.
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setViewText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int vWidth = getWidth();
        int vHeight = getHeight();
        paint.setColor(this.color);

        RectF drawRectF = new RectF();
        drawRectF.left = 0;
        drawRectF.top = 0;
        drawRectF.right = vWidth;
        drawRectF.bottom = vHeight;
        canvas.drawRoundRect(drawRectF, CalendarUtils.dipToPx(context, 3.0F), CalendarUtils.dipToPx(context, 3.0F), paint);
        if (!TextUtils.isEmpty(text)) {
            paint.setTextSize(CalendarUtils.dipToPx(context, 12.0F));
            paint.setColor(this.color);
            int widthLen = measureText(paint, text);
            // The baseline sits half the text size below the vertical middle; for example, height
            // 30 with 12px text gives 21.
            float baseLine = (vHeight + CalendarUtils.dipToPx(context, 12.0F)) / 2;
            canvas.drawText(text, (vWidth - widthLen) / 2, baseLine, paint);
        }
        super.onDraw(canvas);
    }

    /**
     * Sums per-character widths, truncating to int after each addition, so widths 5.6 and 5.6 give
     * 5 and then 10, not 11.
     */
    private int measureText(Paint p, String str) {
        int ret = 0;
        int len = str.length();
        float[] widths = new float[len];
        p.getTextWidths(str, widths);
        for (int j = 0; j < len; j++) {
            ret = (int) (ret + widths[j]);
        }
        return ret;
    }

}
