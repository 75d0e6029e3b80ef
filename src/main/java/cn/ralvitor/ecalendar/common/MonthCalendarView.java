package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

import cn.ralvitor.ecalendar.bean.CalendarEventBean;

/**
 * A month page: the days of the list (with the neighbouring months' days that fill its weeks) in
 * rows of seven, each with its number and its festival, solar term or lunar day, a dot under a
 * day with items and a 休 (day off) or 班 (make-up workday) mark on the served holidays. Days of
 * other months are grey, today is in the theme colour and the selected day sits in a
 * theme-coloured circle, which a tap on a day of the shown month moves there. Taps and long taps
 * report the day's row number in the list, counted from 1.
 */
public class MonthCalendarView extends View {

    public interface OnDayClickListener {
        void onDayClick(int row);

        void onEmptyDayClick(int row);
    }

    public interface OnDayLongClickListener {
        void onDayLongClick(int row);
    }

    private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint subPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private ArrayList<CalendarEventBean> data = new ArrayList<>();
    private int selectedDay;
    private int calendarMode;
    private String daySelectStr = "";
    private OnDayClickListener clickListener;
    private OnDayLongClickListener longClickListener;

    public MonthCalendarView(Context context) {
        this(context, null);
    }

    public MonthCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        numberPaint.setTextAlign(Paint.Align.CENTER);
        subPaint.setTextAlign(Paint.Align.CENTER);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int row = rowAt(e.getX(), e.getY());
                if (row > 0 && data.get(row - 1).month == shownMonth()) {
                    setDate(data.get(row - 1).day);
                }
                if (clickListener != null) {
                    if (row > 0) {
                        clickListener.onDayClick(row);
                    } else {
                        clickListener.onEmptyDayClick(row);
                    }
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int row = rowAt(e.getX(), e.getY());
                if (row > 0 && longClickListener != null) {
                    longClickListener.onDayLongClick(row);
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

    /** The days to show and the day of the shown month to select (0: none). */
    public void setData(ArrayList<CalendarEventBean> list, int selectedDay) {
        data = list == null ? new ArrayList<CalendarEventBean>() : list;
        this.selectedDay = selectedDay;
        requestLayout();
        invalidate();
    }

    public ArrayList<CalendarEventBean> getData() {
        return data;
    }

    /** Selects the day of the shown month. */
    public void setDate(int day) {
        selectedDay = day;
        invalidate();
    }

    /** Marks the days whose almanac suits the chosen activity (empty: none). */
    public void setDayYiSelectStr(String str) {
        daySelectStr = str == null ? "" : str;
        invalidate();
    }

    public void setCalendarMode(int mode) {
        calendarMode = mode;
        requestLayout();
    }

    public void onDataChanged(int year, int month) {
        invalidate();
    }

    public void refreshData() {
        invalidate();
    }

    public void reloadIfChanged() {
        invalidate();
    }

    public void refreshAfterLoad() {
        invalidate();
    }

    public void refreshAfterUpdate() {
        invalidate();
    }

    public void applyTheme(boolean redraw) {
        if (redraw) {
            invalidate();
        }
    }

    /** Nothing is cached as bitmaps; kept for the pages that free memory. */
    public void recycleBitmaps() {
    }

    /** The month the page shows: the month of its middle days. */
    private int shownMonth() {
        return data.size() > 10 ? data.get(10).month : (data.isEmpty() ? 0 : data.get(0).month);
    }

    private int rows() {
        return Math.max(1, (data.size() + 6) / 7);
    }

    /** The row number (from 1) of the day under the point, or 0 when none is there. */
    int rowAt(float x, float y) {
        if (getWidth() == 0 || getHeight() == 0) {
            return 0;
        }
        int column = (int) (x / (getWidth() / 7f));
        int line = (int) (y / (getHeight() / (float) rows()));
        int index = line * 7 + Math.min(6, column);
        return index >= 0 && index < data.size() ? index + 1 : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cellHeight = (int) (56 * getResources().getDisplayMetrics().density);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : cellHeight * rows();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data.isEmpty()) {
            return;
        }
        float cellWidth = getWidth() / 7f;
        float cellHeight = getHeight() / (float) rows();
        numberPaint.setTextSize(cellHeight * 0.32f);
        subPaint.setTextSize(cellHeight * 0.2f);
        int month = shownMonth();
        Calendar today = Calendar.getInstance();
        for (int i = 0; i < data.size(); i++) {
            CalendarEventBean bean = data.get(i);
            float cx = (i % 7 + 0.5f) * cellWidth;
            float top = (i / 7) * cellHeight;
            boolean inMonth = bean.month == month;
            boolean isToday = bean.year == today.get(Calendar.YEAR) && bean.month == today.get(Calendar.MONTH) + 1
                    && bean.day == today.get(Calendar.DAY_OF_MONTH);
            boolean selected = inMonth && bean.day == selectedDay;
            if (selected) {
                circlePaint.setColor(ThemeColors.themeColor);
                canvas.drawCircle(cx, top + cellHeight / 2, Math.min(cellWidth, cellHeight) * 0.45f, circlePaint);
            }
            int color = selected ? Color.WHITE : !inMonth ? Color.LTGRAY : isToday ? ThemeColors.themeColor : Color.DKGRAY;
            numberPaint.setColor(color);
            subPaint.setColor(selected ? Color.WHITE : inMonth ? Color.GRAY : Color.LTGRAY);
            canvas.drawText(String.valueOf(bean.day), cx, top + cellHeight * 0.5f, numberPaint);
            canvas.drawText(subText(bean), cx, top + cellHeight * 0.78f, subPaint);
            if (bean.count > 0) {
                canvas.drawCircle(cx, top + cellHeight * 0.88f, cellHeight * 0.035f, subPaint);
            }
            if (bean.holidayFlag == 0 || bean.holidayFlag == 1) {
                // The served holidays: a day off (0) is marked 休 in green, a make-up workday (1) 班 in dark grey.
                subPaint.setColor(bean.holidayFlag == 0 ? 0xff2e9d4e : Color.DKGRAY);
                canvas.drawText(bean.holidayFlag == 0 ? "休" : "班", cx + cellWidth * 0.34f, top + cellHeight * 0.24f, subPaint);
            }
        }
    }

    /**
     * The day's festival label (its category CalendarEventBean.pickCategory picks), else a lunar
     * festival, else the solar term, else the lunar day.
     */
    static String subText(CalendarEventBean bean) {
        JSONObject festival = bean.pickCategory(false);
        if (festival != null) {
            return festival.optString("title");
        }
        if (!TextUtils.isEmpty(bean.lunarFestival)) {
            return bean.lunarFestival;
        }
        if (!TextUtils.isEmpty(bean.solarTerm)) {
            return bean.solarTerm;
        }
        return bean.lunarDate == null ? "" : bean.lunarDate;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
