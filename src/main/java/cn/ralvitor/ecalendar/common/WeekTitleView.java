/*
 * Draws the seven weekday labels, each centered in one of seven equal-width columns, starting with
 * Sunday when weekFirstDay is 0 and with Monday for any other value. Every constructor sets up the
 * paint once, and setWeekFirstDay triggers a redraw only when the value actually changes.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

public class WeekTitleView extends View {

    private Paint textPaint;

    private Paint.FontMetricsInt fontMetrics;

    /**
     * 0 starts the week on Sunday; any other value starts it on Monday.
     */
    private int weekFirstDay = 0;

    private Context context;

    public WeekTitleView(Context context) {
        super(context);
        this.context = context;
        initPaint();
    }

    public WeekTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    public WeekTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaint();
    }

    public void setWeekFirstDay(int weekFirstDay) {
        // Setting the same value again draws nothing; postInvalidate also allows the call from a
        // non-UI thread.
        if (this.weekFirstDay != weekFirstDay) {
            this.weekFirstDay = weekFirstDay;
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void initPaint() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(CalendarUtils.spToPx(context, 11.0F));
        textPaint.setColor(this.getResources().getColor(R.color.gray5));
        // Metrics are read after the text size is set and are used in onDraw for vertical
        // centering.
        fontMetrics = textPaint.getFontMetricsInt();
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bounds below are parent-relative, so the canvas is shifted to match them.
        canvas.save();
        canvas.translate(-getLeft(), -getTop());

        // Only the top padding moves the label area; the other paddings are not applied.
        int padding = getPaddingTop();

        int top = getTop() + padding;
        Rect rect = new Rect(getLeft(), top, getRight(), getBottom());
        // Integer division: a width of 1080 gives 154 px per column, leaving 2 px empty at the
        // right.
        int itemWidth = getMeasuredWidth() / 7;
        // Centers the text box between rect.top and rect.bottom: with a 0 to 60 rect, metrics top
        // -30 and bottom 8 give (60 - 8 - 30) / 2 + 30 = 41, so the glyphs span 11 to 49, leaving
        // 11 px above and below.
        int baseline = (rect.bottom - rect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top + rect.top;
        Rect[] recs = new Rect[7];
        recs[0] = new Rect(getLeft(), top, getLeft() + itemWidth, getBottom());
        recs[1] = new Rect(getLeft() + itemWidth, top, getLeft() + (itemWidth * 2), getBottom());
        recs[2] = new Rect(getLeft() + (itemWidth * 2), top, getLeft() + (itemWidth * 3), getBottom());
        recs[3] = new Rect(getLeft() + (itemWidth * 3), top, getLeft() + (itemWidth * 4), getBottom());
        recs[4] = new Rect(getLeft() + (itemWidth * 4), top, getLeft() + (itemWidth * 5), getBottom());
        recs[5] = new Rect(getLeft() + (itemWidth * 5), top, getLeft() + (itemWidth * 6), getBottom());
        recs[6] = new Rect(getLeft() + (itemWidth * 6), top, getLeft() + (itemWidth * 7), getBottom());
        // 0 表示一周从周日开始
        if (weekFirstDay == 0) {
            // With centered alignment, each label is drawn at its column's horizontal center.
            canvas.drawText(getResources().getString(R.string.sunday), recs[0].centerX(), baseline, textPaint);
            canvas.drawText(getResources().getString(R.string.monday), recs[1].centerX(), baseline, textPaint);
            canvas.drawText(getResources().getString(R.string.tuesday), recs[2].centerX(), baseline, textPaint);
            canvas.drawText(getResources().getString(R.string.wednesday), recs[3].centerX(), baseline, textPaint);
            canvas.drawText(getResources().getString(R.string.thursday), recs[4].centerX(), baseline, textPaint);
            canvas.drawText(getResources().getString(R.string.friday), recs[5].centerX(), baseline, textPaint);
            canvas.drawText(getResources().getString(R.string.saturday), recs[6].centerX(), baseline, textPaint);
        } else {
            canvas.drawText(getResources().getString(R.string.monday), recs[0].centerX(), baseline, textPaint);
            canvas.drawText(getResources().getString(R.string.tuesday), recs[1].centerX(), baseline, textPaint);
            canvas.drawText(getResources().getString(R.string.wednesday), recs[2].centerX(), baseline, textPaint);
            canvas.drawText(getResources().getString(R.string.thursday), recs[3].centerX(), baseline, textPaint);
            canvas.drawText(getResources().getString(R.string.friday), recs[4].centerX(), baseline, textPaint);
            canvas.drawText(getResources().getString(R.string.saturday), recs[5].centerX(), baseline, textPaint);
            canvas.drawText(getResources().getString(R.string.sunday), recs[6].centerX(), baseline, textPaint);
        }
        canvas.restore();
    }
}
