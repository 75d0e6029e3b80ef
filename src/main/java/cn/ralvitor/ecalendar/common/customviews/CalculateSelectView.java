/*
 * Draws a horizontal segmented selector: the width is split into count equal segments, the segment
 * at selectedIndex is filled, and the others are outlined in the same color. The first segment
 * gets rounded left corners, the last gets rounded right corners, and the middle segments are
 * plain rectangles. init reads the count, initial selection, color, corner radius and stroke width
 * from attributes once. setSelectPosition changes the selection and schedules a redraw.
 */
package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

public class CalculateSelectView extends View {

    private int count;
    private int selectedIndex;
    private int color;
    private int cornerRadius;
    private float strokeWidth;
    private boolean colorFixed;

    /**
     * Recomputed on every onDraw from the current size, so these hold the values of the last drawn
     * frame.
     */
    private int segmentWidth;
    private int viewHeight;
    private int segmentLeft;
    private int cornerDiameter;
    private float strokeInset;

    private Paint paint;
    private RectF rect;
    private Path path;
    private Context context;
    private AttributeSet attrs;


    public CalculateSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
        init();
    }

    public CalculateSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.attrs = attrs;
        init();
    }

    private void init() {
        // The numbers passed to the getters are positions in the CalculateSelectView styleable
        // array, so they must follow that array's order.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CalculateSelectView);
        count = typedArray.getInt(5, 2);
        selectedIndex = typedArray.getInt(1, 0);
        colorFixed = typedArray.getBoolean(3, true);
        // When colorFixed is true, which is the default, the theme color is used, any color
        // attribute is ignored, and setColor has no effect.
        if (colorFixed) {
            color = ThemeColors.themeColor;
        } else {
            color = typedArray.getColor(2, -1);
        }
        // The radius is read as an integer, and its default of 4dp is converted to pixels.
        cornerRadius = typedArray.getInt(0,
                CalendarUtils.dipToPx(context, 4f));
        strokeWidth = typedArray.getFloat(4, 1f);
        typedArray.recycle();

        paint = new Paint();
        rect = new RectF();
        path = new Path();
        cornerDiameter = cornerRadius * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer division: a 301px-wide view with count 2 gives 150px segments, so the last pixel
        // column is never drawn.
        segmentWidth = getWidth() / count;
        viewHeight = getHeight();
        cornerDiameter = cornerRadius * 2;
        for (int i = 0; i < count; i++) {
            // The selected segment is filled with no inset. Outlined segments are pulled in by
            // half the stroke width, so the line stays inside the segment; with strokeWidth 2 that
            // is 1px on each side.
            if (selectedIndex == i) {
                paint.reset();
                paint.setStyle(Paint.Style.FILL);
                paint.setAntiAlias(true);
                paint.setColor(color);
                paint.setStrokeWidth(strokeWidth);
                strokeInset = 0f;
            } else {
                paint.reset();
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setColor(color);
                paint.setStrokeWidth(strokeWidth);
                strokeInset = strokeWidth / 2;
            }

            segmentLeft = segmentWidth * i;
            if (i == 0) {
                path.reset();
                // The first segment's path starts just right of the top-left corner, runs along
                // the top, down the right edge and back along the bottom, then arcs through the
                // bottom-left and top-left corners before closing.
                path.moveTo(segmentLeft + cornerRadius + strokeInset, strokeInset);
                path.lineTo(segmentLeft + segmentWidth - strokeInset, strokeInset);
                path.lineTo(segmentLeft + segmentWidth - strokeInset, viewHeight - strokeInset);
                path.lineTo(segmentLeft + cornerRadius + strokeInset, viewHeight - strokeInset);
                rect.set(segmentLeft + strokeInset, viewHeight - cornerDiameter - strokeInset,
                        segmentLeft + cornerDiameter + strokeInset, viewHeight - strokeInset);
                // A start of 90 degrees and a sweep of 90 trace the quarter circle from the bottom
                // of the corner oval round to its left side.
                path.arcTo(rect, 90f, 90f);
                path.lineTo(segmentLeft + strokeInset, viewHeight - cornerDiameter - strokeInset);
                rect.set(segmentLeft + strokeInset, strokeInset,
                        segmentLeft + cornerDiameter + strokeInset, cornerDiameter + strokeInset);
                path.arcTo(rect, 180f, 90f);
                path.close();
                canvas.drawPath(path, paint);
            } else if (i == count - 1) {
                path.reset();
                // The last segment mirrors the first: a straight left edge, with arcs at the
                // top-right from 270 degrees and at the bottom-right from 0 degrees.
                path.moveTo(segmentLeft + strokeInset, strokeInset);
                path.lineTo(segmentLeft + segmentWidth - cornerRadius - strokeInset, strokeInset);
                rect.set(segmentLeft + segmentWidth - cornerDiameter - strokeInset, strokeInset,
                        segmentLeft + segmentWidth - strokeInset, cornerDiameter + strokeInset);
                path.arcTo(rect, 270f, 90f);
                path.lineTo(segmentLeft + segmentWidth - strokeInset, viewHeight - cornerRadius - strokeInset);
                rect.set(segmentLeft + segmentWidth - cornerDiameter - strokeInset, viewHeight - cornerDiameter - strokeInset,
                        segmentLeft + segmentWidth - strokeInset, viewHeight - strokeInset);
                path.arcTo(rect, 0f, 90f);
                path.lineTo(segmentLeft + strokeInset, viewHeight - strokeInset);
                path.lineTo(segmentLeft + strokeInset, strokeInset);
                path.close();
                canvas.drawPath(path, paint);
            } else {
                rect.set(segmentLeft + strokeInset, strokeInset,
                        segmentLeft + segmentWidth - strokeInset, viewHeight - strokeInset);
                canvas.drawRect(rect, paint);
            }
        }
    }

    /**
     * Only takes effect when colorFixed is false, and it does not request a redraw by itself.
     */
    public void setColor(int color) {
        if (!colorFixed) {
            this.color = color;
        }
    }

    public void setSelectPosition(int position) {
        // The index is not range-checked, so a value outside 0 to count - 1 leaves every segment
        // outlined.
        selectedIndex = position;
        postInvalidate();
    }
}
