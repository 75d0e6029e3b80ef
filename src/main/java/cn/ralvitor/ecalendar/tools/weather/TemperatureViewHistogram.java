/*
 * Draws up to six temperature columns, each a rounded bar from the high reading down past the low
 * reading, with °C labels, an icon and a text label above it. onDraw reads the view size and calls
 * layoutItems, which computes one temperature scale and writes each item's x/y positions into the
 * TemperatureItem objects; onDraw then paints from those positions. A temperature of 1000 or more
 * counts as missing: it is left out of the scale and its label and bar are not drawn. setItems
 * replaces the data and the selection and requests a redraw, and a single tap is turned into a
 * column index and reported through OnHourSelectListener.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cn.ralvitor.ecalendar.bean.TemperatureItem;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

import java.util.ArrayList;

public class TemperatureViewHistogram extends View implements GestureDetector.OnGestureListener {
    public interface OnHourSelectListener {
        void onHourSelected(int index);
    }

    /**
     * Pixels per dp from the display metrics; every dp size in this class is multiplied by it.
     */
    private final float density;
    private Paint paint;
    private Path highPath, lowPath, highBackPath, lowBackPath;

    private int textSize = 16;

    /**
     * setItems stores the caller's list itself, and layoutItems writes coordinates back into its
     * elements, so the caller sees those changes.
     */
    private ArrayList<TemperatureItem> items = new ArrayList<TemperatureItem>();
    private float viewWidth = 0, viewHeight = 0;
    private float baseY = 0, startOffset = 0, bottomOffset = 0;
    private float itemWidth = 10;
    private float rowHeight = 10;
    private int columnCount = 10;
    private int rowCount = 5;
    private float tempStep = 2;
    private float tempMin = 15;
    float minSpacing = 10;
    float labelOffset = 20;
    float textOffset = 14;
    private boolean pressed = false;
    /**
     * -1 means no column is highlighted; layoutItems also uses it to split each line into the part
     * before and the part after the selection.
     */
    private int selectedIndex = -1;

    public TemperatureViewHistogram(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, this);

        density = getResources().getDisplayMetrics().density;
        textOffset = 18 * density;
        textSize = (int) (12 * density);
        labelOffset = 16 * density;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Style.STROKE);
        paint.setStrokeJoin(Join.ROUND);
        paint.setStrokeCap(Cap.ROUND);
        setBackgroundResource(R.drawable.cards_trans_bg);
    }

    /**
     * The width is split into columnCount + 1 = 6 equal slots, since startOffset is 0 and
     * textOffset is multiplied by 0; for example a 600 px view gives itemWidth 100 and column
     * centres at 50, 150, … 550.
     */
    private void layoutItems() {
        // Returns before the first draw has supplied a height, leaving earlier positions
        // untouched.
        if (items == null || items.size() == 0 || viewHeight == 0) {

            return;
        }

        startOffset = 0;

        columnCount = 5;

        itemWidth = (viewWidth - startOffset * 2 - textOffset * 0) / (columnCount + 1);

        baseY = 70 * density;
        bottomOffset = 10 * density;
        rowCount = 12;
        // Eleven row gaps fill the height below baseY; at density 2 (baseY 140, bottomOffset 20,
        // labelOffset 32) a 400 px view gives rowHeight (400 - 140 - 40 - 32) / 11 ≈ 17.1.
        rowHeight = (viewHeight - baseY - bottomOffset * 2 - labelOffset) / (rowCount - 1);

        highPath = null;
        lowPath = null;
        highBackPath = null;
        lowBackPath = null;
        // Sentinels for the running max and min. If no temperature is usable, they
        // stay at -100 and 100.
        float maxTemp = -100, minTemp = 100;
        // Only the first six items are placed, but the loop below takes the max and min over every
        // item, so later items still affect the scale.
        int plotCount = (items.size() > 6 ? 6 : items.size());
        for (int i = 0; i < items.size(); i++) {
            TemperatureItem item = items.get(i);
            if (item.highTemp < 1000 && item.highTemp > maxTemp)
                maxTemp = item.highTemp;

            if (item.lowTemp < 1000 && item.lowTemp < minTemp)
                minTemp = item.lowTemp;
        }
        tempMin = minTemp;
        // The temperature range is spread over rowCount - 3 = 9 rows, e.g. max 30 and min 12 give
        // 2 degrees per row; the 0.01 floor stops a zero division when all readings are equal.
        tempStep = (maxTemp - tempMin) / (rowCount - 3);
        if (tempStep < 0.01) {
            tempStep = (float) 0.01;
        }
        for (int i = 0; i < plotCount; i++) {

            TemperatureItem item = null;
            item = items.get(i);
            float x = 0;
            x = startOffset + itemWidth * i + itemWidth / 2;
            item.lowX = x;
            if (item.lowTemp < 1000) {
                // tempMin sits rowCount - 2 = 10 rows below baseY, and each tempStep above it
                // rises one row; with the numbers above, 12° lands at 20 + 140 + 171 ≈ 331 and 30°
                // nine rows higher, at about 177.
                float y = (float) (bottomOffset + baseY + rowHeight * (rowCount - 2) - ((float) (item.lowTemp - tempMin)
                        / tempStep * (float) rowHeight));
                item.lowY = y;

                // Points at or after the selection go into the front path and points at or before
                // it into the back path, so the selected point is in both; with -1 every point
                // goes into the front path.
                if (i >= selectedIndex) {
                    if (lowPath == null) {
                        lowPath = new Path();
                        lowPath.moveTo(x, y);
                    } else
                        lowPath.lineTo(x, y);
                }
                if (i <= selectedIndex) {
                    if (lowBackPath == null) {
                        lowBackPath = new Path();
                        lowBackPath.moveTo(x, y);
                    } else
                        lowBackPath.lineTo(x, y);
                }
            }

            x = startOffset + itemWidth * i + itemWidth / 2;
            item.highX = x;
            if (item.highTemp < 1000) {
                float y = (float) (bottomOffset + baseY + rowHeight * (rowCount - 2) - ((float) (item.highTemp - tempMin)
                        / tempStep * (float) rowHeight));
                item.highY = y;

                if (i >= selectedIndex) {
                    if (highPath == null) {
                        highPath = new Path();
                        highPath.moveTo(x, y);
                    } else
                        highPath.lineTo(x, y);
                }
                if (i <= selectedIndex) {
                    if (highBackPath == null) {
                        highBackPath = new Path();
                        highBackPath.moveTo(x, y);
                    } else
                        highBackPath.lineTo(x, y);
                }


            }
        }

        layoutDone = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long start = System.currentTimeMillis();
        int count = items.size();
        if (count <= 0) {
            super.onDraw(canvas);
            return;
        }

        viewWidth = getWidth();
        viewHeight = getHeight();

        layoutItems();

        paint.setStyle(Style.STROKE);
        paint.setColor(Color.argb(0x44, 0xff, 0xff, 0xff));
        paint.setStrokeWidth(1);
        paint.setAntiAlias(false);
        paint.setAntiAlias(true);

        paint.setStrokeWidth(CalendarUtils.dipToPx(getContext(), 2));
        paint.setColor(Color.WHITE);
        paint.setStyle(Style.FILL);
        paint.setTextSize(textSize);
        RectF tempRect = new RectF();
        // Each bar is 60% of its slot, e.g. 60 px wide for a 100 px slot.
        int tw = (int) (itemWidth * 0.3f);
        int itemCount = items.size() > 6 ? 6 : items.size();
        for (int i = 0; i < itemCount; i++) {
            TemperatureItem item = items.get(i);
            // A bar needs both readings; it runs from textSize above the high point down to 6 dp
            // below the low label's baseline.
            if (item.lowTemp < 1000 && item.highTemp < 1000) {
                paint.setStyle(Style.FILL);
                paint.setColor(0xff00ccff);
                // The selected column gets a light blue bar and the rest a faint black one; the
                // cyan set just before is always replaced.
                if (i == selectedIndex)
                    paint.setColor(0xff7fbeff);
                else
                    paint.setColor(0x20000000);
                tempRect.left = item.highX - tw;
                tempRect.top = item.highY - textSize;
                tempRect.right = item.highX + tw;
                tempRect.bottom = item.lowY + labelOffset + 6 * density;
                canvas.drawRoundRect(tempRect, 3 * density, 3 * density, paint);
            }
            paint.setStyle(Style.FILL);
            paint.setColor(Color.WHITE);
            paint.setShader(null);
            paint.setTextAlign(Align.CENTER);

            if (item.lowTemp < 1000) {
                if (i == selectedIndex)
                    paint.setColor(Color.WHITE);
                else
                    paint.setColor(Color.GRAY);

                // Low labels sit labelOffset below their point, and high labels sit 3 dp below
                // theirs, so the high text overlaps the top of the bar.
                canvas.drawText(item.lowTemp + "°C", item.lowX - 0 * textSize, item.lowY + labelOffset, paint);
            }

            if (item.highTemp < 1000) {
                if (i == selectedIndex)
                    paint.setColor(Color.WHITE);
                else
                    paint.setColor(Color.GRAY);

                canvas.drawText(item.highTemp + "°C", item.highX - 0 * textSize, item.highY - labelOffset * 0 / 2 + 3
                        * density, paint);
            }

            if (i == selectedIndex)
                paint.setColor(Color.BLACK);
            else
                paint.setColor(Color.GRAY);
            // Icons share one fixed row 45 dp above baseY, centred on the column, and the label's
            // baseline is 5 dp above that row.
            float y = baseY - 45 * density;
            if (item.iconBitmap != null && !item.iconBitmap.isRecycled())
                canvas.drawBitmap(item.iconBitmap, item.highX - item.iconBitmap.getWidth() / 2, y, null);
            y = y - 5 * density;
            int size = (int) (density * 12);

            paint.setTextSize(size);
            canvas.drawText(item.label, item.highX, y, paint);

        }

        super.onDraw(canvas);
        CalendarUtils.log("temperatureView draw cost " + (System.currentTimeMillis() - start) + "ms");

    }

    private GestureDetector gestureDetector;
    private boolean layoutDone = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector, and returning true keeps the whole gesture coming to
        // this view.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private OnHourSelectListener listener;

    public void setActionListener(OnHourSelectListener listener) {
        this.listener = listener;

    }

    public void setItems(ArrayList<TemperatureItem> items, int selectedIndex) {
        this.items = items;
        this.selectedIndex = selectedIndex;
        invalidate();
    }

    /**
     * Returning true from onDown is what lets the detector go on to report onSingleTapUp.
     */
    @Override
    public boolean onDown(MotionEvent arg0) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // The tap's x is divided by the slot width and truncated, e.g. x 250 with itemWidth 100
        // gives 2; before the first layout itemWidth is still the default 10.
        int position = (int) (event.getX() / itemWidth);
        if (listener != null)
            listener.onHourSelected(position);

        return true;
    }
}
