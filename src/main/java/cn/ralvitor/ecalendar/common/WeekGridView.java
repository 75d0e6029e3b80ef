/*
 * Draws at most seven days in one row, with the width split into seven equal cells and the second
 * line taken from MonthCalendarView.subText. Taps and long presses go through a GestureDetector to
 * indexAt, which maps the x position to a cell. setData, setSelectedDay and reset change the state
 * and redraw, and the selection is matched only by day of month.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import cn.ralvitor.ecalendar.bean.CalendarEventBean;

/**
 * A week page: seven days in a row, drawn as the month page draws them, with a dot under a day
 * with items and the selected day in a theme-coloured circle. Taps report the day's index in the
 * list, counted from 0.
 */
public class WeekGridView extends View {

    /**
     * The index counts from 0 and is always below both 7 and the list size.
     */
    public interface OnDayClickListener {
        void onDayClick(int index);
    }

    public interface OnDayLongClickListener {
        void onDayLongClick(int index);
    }

    private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint subPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private ArrayList<CalendarEventBean> data = new ArrayList<>();
    /**
     * Compared with each bean's day of month; reset sets it to 0 to clear the selection.
     */
    private int selectedDay;
    private OnDayClickListener clickListener;
    private OnDayLongClickListener longClickListener;

    public WeekGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        numberPaint.setTextAlign(Paint.Align.CENTER);
        subPaint.setTextAlign(Paint.Align.CENTER);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector receive the rest of the gesture.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Only x matters since there is one row.
                int index = indexAt(e.getX());
                if (index >= 0 && clickListener != null) {
                    clickListener.onDayClick(index);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int index = indexAt(e.getX());
                if (index >= 0 && longClickListener != null) {
                    longClickListener.onDayLongClick(index);
                }
            }
        });
    }

    public void setOnItemClickListener(OnDayClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(OnDayLongClickListener listener) {
        longClickListener = listener;
    }

    public void setData(ArrayList<CalendarEventBean> list, int selectedDay) {
        data = list == null ? new ArrayList<CalendarEventBean>() : list;
        this.selectedDay = selectedDay;
        // No requestLayout here, unlike the month page, because the measured height does not
        // depend on how many days there are.
        invalidate();
    }

    public ArrayList<CalendarEventBean> getData() {
        return data;
    }

    public void setSelectedDay(int day) {
        selectedDay = day;
        invalidate();
    }

    /** Redraws after the display settings changed. */
    public void update(int type, int type2) {
        invalidate();
    }

    /** Clears the selection. */
    public void reset() {
        selectedDay = 0;
        invalidate();
    }

    int indexAt(float x) {
        if (getWidth() == 0) {
            return -1;
        }
        // Example with a width of 700: each cell is 100 wide, so x = 250 gives index 2.
        int index = (int) (x / (getWidth() / 7f));
        // With five days, x = 650 gives index 6, which is out of range and returns -1.
        return index >= 0 && index < Math.min(7, data.size()) ? index : -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Without an exact height the row is 56 dp high, for example 168 px at density 3.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : (int) (56 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / 7f;
        float height = getHeight();
        // Text sizes follow the row height: at 168 px the number is about 54 px and the second
        // line about 34 px.
        numberPaint.setTextSize(height * 0.32f);
        subPaint.setTextSize(height * 0.2f);
        // Days after the seventh are never drawn.
        for (int i = 0; i < Math.min(7, data.size()); i++) {
            CalendarEventBean bean = data.get(i);
            float cx = (i + 0.5f) * cellWidth;
            boolean selected = bean.day == selectedDay;
            if (selected) {
                circlePaint.setColor(ThemeColors.themeColor);
                // The radius is 0.45 of the smaller of cell width and row height, so the circle
                // fits inside its cell.
                canvas.drawCircle(cx, height / 2, Math.min(cellWidth, height) * 0.45f, circlePaint);
            }
            numberPaint.setColor(selected ? Color.WHITE : Color.DKGRAY);
            subPaint.setColor(selected ? Color.WHITE : Color.GRAY);
            canvas.drawText(String.valueOf(bean.day), cx, height * 0.5f, numberPaint);
            canvas.drawText(MonthCalendarView.subText(bean), cx, height * 0.78f, subPaint);
            if (bean.count > 0) {
                // The dot uses subPaint, so it has the second line's colour, which is white on the
                // selected day.
                canvas.drawCircle(cx, height * 0.88f, height * 0.035f, subPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's true result from onDown means the rest of the gesture is handled here.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
