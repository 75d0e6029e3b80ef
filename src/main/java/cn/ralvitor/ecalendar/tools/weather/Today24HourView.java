/*
 * Draws a wide hourly temperature chart: a smooth white curve with one point per hour, translucent
 * filled bands over runs of the same weather icon, a label every second hour, and a floating
 * bubble with the temperature and description at a position set from outside by scrolling. setData
 * turns forecast beans into HourPoints, spacing x by itemWidth and scaling y between minTemp and
 * maxTemp, then computeCurves builds one cubic Bézier segment for each pair of neighbouring
 * points. onDraw walks the points in order, and drawSegment keeps adding to the shared fillPath
 * from one call to the next, so the segments must be drawn in index order. setScrollPosition turns
 * a scroll offset into a bar x and a selected index. The view always measures itself exactly to
 * its own width and height, whatever the parent asks for.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.ecalendar.bean.HourForecastBean;
import cn.ralvitor.ecalendar.bean.WeatherDay;
import cn.ralvitor.ecalendar.bean.WeatherInfo;
import cn.ralvitor.ecalendar.common.IconResources;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

public class Today24HourView extends View {

    /**
     * Holds the two control points of the cubic curve from point i to point i + 1.
     */
    private class BezierSegment {
        ControlPoint startControl = new ControlPoint();
        ControlPoint endControl = new ControlPoint();
    }

    private class ControlPoint {
        int x;
        int y;
    }

    private Paint linePaint, fillPaint;
    private TextPaint textPaint;
    private Path linePath, fillPath;

    /**
     * width is hourCount * itemWidth plus 100 px of spare room on the right.
     */
    private int width, height;
    private int hourCount = 24;
    private int itemWidth = 80;
    private int bottomMargin = 60;
    private int topMargin;
    private int chartHeight;
    /**
     * After setData this holds list.size() + 2 entries: one per hour, one more built from the last
     * bean one slot further right, and that same HourPoint object added again at the end.
     */
    private List<HourPoint> points = new ArrayList<HourPoint>();

    /**
     * scrollRange starts at 1 so getScrollBarX does not divide by zero before setScrollPosition is
     * called.
     */
    private int scrollRange = 1, scrollX = 0;
    private int selectedIndex = 0;

    private int maxTemp = 26;
    private int minTemp = 21;

    private WeatherInfo weatherInfo;

    private ArrayList<BezierSegment> curves = new ArrayList<BezierSegment>();

    public Today24HourView(Context context) {
        this(context, null);
    }

    public Today24HourView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Today24HourView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePath = new Path();
        fillPath = new Path();
        initSizes();

    }

    /**
     * If dipToPx gives 2 px per dp, this yields itemWidth 64, width 24 * 64 + 100 = 1636, height
     * 244, bottomMargin 58, topMargin 60 and chartHeight 126.
     */
    private void initSizes() {
        itemWidth = CalendarUtils.dipToPx(getContext(), 32);
        width = hourCount * itemWidth + 100;
        height = CalendarUtils.dipToPx(getContext(), 122);
        bottomMargin = CalendarUtils.dipToPx(getContext(), 29);
        topMargin = CalendarUtils.dipToPx(getContext(), 30);
        chartHeight = height - bottomMargin - topMargin;
        initPaints();
    }

    private void initPaints() {
        linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(CalendarUtils.dipToPx(getContext(), 1));

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        textPaint = new TextPaint();
        textPaint.setTextSize(CalendarUtils.dipToPx(getContext(), 14));
        textPaint.setColor(getContext().getResources().getColor(R.color.color_222222));
        textPaint.setAntiAlias(true);
    }

    /**
     * Takes the two characters just before the last two, so a time string ending in "1400" becomes
     * "14:00"; a string shorter than four characters throws.
     */
    private String formatHour(String text) {
        String hourStr = text.substring(text.length() - 4, text.length() - 2);
        if (hourStr.length() <= 1) {
            hourStr = "0" + hourStr + ":00";
        } else {
            hourStr = hourStr + ":00";
        }
        return hourStr;
    }

    /**
     * Uses the same slice as formatHour and parses it, so non-digit characters throw
     * NumberFormatException.
     */
    private int parseHour(String text) {
        int hour = Integer.parseInt(text.substring(text.length() - 4, text.length() - 2));
        return hour;
    }

    /**
     * 设置24小时数据
     *
     * @param list 24小时数据
     */
    public void setData(ArrayList<HourForecastBean> list, WeatherInfo weatherInfo, int maxTemp, int minTemp) {
        // This must be set before the loop, because isDaytime reads it through getCurrentDay.
        this.weatherInfo = weatherInfo;
        hourCount = list.size();
        width = hourCount * itemWidth + 100;
        points = new ArrayList<>();
        this.maxTemp = maxTemp;
        this.minTemp = minTemp;
        // The loop runs once more than the list and reuses the last bean, which adds a closing
        // point one itemWidth past the last hour so that hour has a segment of its own.
        for (int i = 0; i < list.size() + 1; i++) {
            HourForecastBean bean;
            if (i >= list.size()) {
                bean = list.get(list.size() - 1);
            } else {
                bean = list.get(i);
            }
            // The point's x is the left edge of slot i, and its y comes from the temperature
            // scale.
            Point p = toPoint(i * itemWidth, i * itemWidth + itemWidth - 1, Integer.valueOf(bean.temp));
            HourPoint point = new HourPoint();
            point.time = formatHour(bean.time);
            point.temp = Integer.valueOf(bean.temp);
            point.point = p;

            boolean today = isDaytime(parseHour(bean.time));
            point.iconRes = IconResources.weatherIcons[IconResources.getWeatherIconIndex(bean.type, "", today)];

            // An icon is kept only when the weather type or the day/night state changes from the
            // previous hour; the -1 marks split the chart into fill bands. The extra final
            // iteration compares the last bean with itself, so that point never gets an icon.
            if (i > 0) {
                HourForecastBean preBean = list.get(i - 1);
                if (bean.type == preBean.type && today == isDaytime(parseHour(preBean.time))) {
                    point.iconRes = -1;
                }
            }
            point.desc = bean.typeDesc;
            points.add(point);
        }

        // The last two entries are the same object with one Point, which gives the last curve
        // segment zero length and gives drawSegment a final index that closes the last band.
        points.add(points.get(points.size() - 1));
        computeCurves();
        invalidate();
    }

    /**
     * Compares only the hour parts of today's sunrise and sunset; for example "06:12" and "18:40"
     * make hours 6 to 17 daytime. With no current day every hour counts as night.
     */
    private boolean isDaytime(int hour) {
        WeatherDay day = getCurrentDay(weatherInfo);
        if (day != null) {
            String[] sunrise = day.sunrise.split(":");
            String[] sunset = day.sunset.split(":");
            int start = Integer.parseInt(sunrise[0]);
            int end = Integer.parseInt(sunset[0]);
            return hour >= start && hour < end;
        }
        return false;
    }

    private WeatherDay getCurrentDay(WeatherInfo weatherInfo) {
        int currentDay = weatherInfo.getTodayIndex();
        if (currentDay > -1 && currentDay < weatherInfo.forecast15.size()) {
            return weatherInfo.forecast15.get(currentDay);
        }
        return null;
    }

    /**
     * minTemp maps to chartHeight and maxTemp to topMargin; with chartHeight 126, topMargin 60 and
     * a range of 21 to 26, a reading of 24 gives 126 - 3/5 * 66 = 86.4, truncated to 86.
     */
    private Point toPoint(int x0, int x1, int temp) {
        double y = chartHeight
                - (temp - minTemp) * 1.0 / (maxTemp - minTemp) * (chartHeight - topMargin);
        return new Point(x0, (int) y);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // Order matters here: each drawSegment call extends or closes the fillPath begun by
        // earlier calls.
        for (int index = 0; index < points.size(); index++) {
            Point point = points.get(index).point;
            drawSegment(canvas, index);
            // The icon is a 20 dp square, centred halfway between this icon point and the next one
            // (or the last point), placed 24 dp to 4 dp above the bottom margin.
            if (points.get(index).iconRes != -1) {
                int lastIconIndex = findNextIconIndex(index);
                Point p = points.get(lastIconIndex).point;
                Drawable d = ContextCompat.getDrawable(getContext(), points.get(index).iconRes);
                int half = CalendarUtils.dipToPx(getContext(), 10);
                d.setBounds((p.x + point.x) / 2 - half, height - bottomMargin - CalendarUtils.dipToPx(getContext(), 24),
                        (p.x + point.x) / 2 + half, height - bottomMargin - CalendarUtils.dipToPx(getContext(), 4));
                d.draw(canvas);
            }

            // Labels go on even indexes only and skip the closing points beyond hourCount.
            if (index % 2 == 0 && index < hourCount) {
                drawHourLabel(canvas, index);
            }
        }

        // A second pass, so the bubble is painted over the curve, the bands and the icons.
        for (int index = 0; index < points.size(); index++) {
            drawFloatTemp(canvas, index);
        }
    }

    /**
     * Draws the curve to the next point. At an icon point or the final point it also closes the
     * band: the fill path runs from the previous icon point along the curve, then down to the
     * baseline and back to that icon's x. It then starts a new band at this point.
     */
    private void drawSegment(Canvas canvas, int index) {
        Point point = points.get(index).point;


        if (index < points.size() - 1) {
            linePath.reset();
            linePath.moveTo(point.x, point.y);
            linePath.cubicTo(curves.get(index).startControl.x, curves.get(index).startControl.y,
                    curves.get(index).endControl.x, curves.get(index).endControl.y, points.get(index + 1).point.x,
                    points.get(index + 1).point.y);
            canvas.drawPath(linePath, linePaint);
        }

        // The 2 dp offset pulls each band's right edge in, leaving a small gap before the next
        // band; the final point uses no offset.
        int offset = CalendarUtils.dipToPx(getContext(), 2);
        if (points.get(index).iconRes != -1 || index == points.size() - 1) {//画片型
            int lastIconIndex = findPrevIconIndex(index);
            if (index == points.size() - 1) {
                offset = 0;
            }

            if (lastIconIndex > -1) {
                fillPath.lineTo(point.x - offset, height - bottomMargin);
                fillPath.lineTo(points.get(lastIconIndex).point.x, height - bottomMargin);
                fillPath.close();
                // && binds tighter than ||, so the band is bright when the selection lies in
                // [lastIconIndex, index) or equals the last index.
                if (selectedIndex >= lastIconIndex && selectedIndex < index || selectedIndex == points.size() - 1) {
                    fillPaint.setColor(getContext().getResources().getColor(R.color.white_20));
                } else {
                    fillPaint.setColor(getContext().getResources().getColor(R.color.white_10));
                }

                canvas.drawPath(fillPath, fillPaint);
            }

            if (index != points.size() - 1) {
                fillPath.reset();
                fillPath.moveTo(point.x, point.y);
            }
        }

        // The fill follows the same control points as the line, so the band's top edge matches the
        // curve.
        if (index != points.size() - 1) {
            if (index + 1 == points.size() - 1) {
                offset = 0;
            }

            fillPath.cubicTo(curves.get(index).startControl.x, curves.get(index).startControl.y,
                    curves.get(index).endControl.x, curves.get(index).endControl.y, points.get(index + 1).point.x - offset,
                    points.get(index + 1).point.y);
        }
    }

    private int findPrevIconIndex(int index) {
        for (int i = index - 1; i >= 0; i--) {
            if (points.get(i).iconRes != -1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the last index when no later icon exists, so the final icon centres between itself
     * and the end of the chart.
     */
    private int findNextIconIndex(int index) {
        for (int i = index + 1; i < points.size(); i++) {
            if (points.get(i).iconRes != -1) {
                return i;
            }
        }
        return points.size() - 1;
    }

    /**
     * Draws only for the selected index. The text is the temperature plus the description cut to
     * three characters and "..", e.g. 24 and "Thunderstorm" give "24°Thu..". The bubble is at
     * least 51 dp wide and grows to the text width plus 6 dp, and the text is centred inside it.
     */
    private void drawFloatTemp(Canvas canvas, int index) {
        HourPoint p = points.get(index);
        if (selectedIndex == index) {
            // The bubble's y follows the curve at the bar's x, so it rides up and down with the
            // line while scrolling.
            int tempY = getTempBarY() + 10;

            String txt = p.desc;
            if (p.desc.length() > 3) {
                txt = p.desc.substring(0, 3) + "..";
            }
            txt = p.temp + "°" + txt;
            int txtWidth = measureTextWidth(textPaint, txt);
            int baseWidth = CalendarUtils.dipToPx(getContext(), 51);
            if (txtWidth > baseWidth) {
                baseWidth = CalendarUtils.dipToPx(getContext(), 6) + txtWidth;
            }

            Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.icon_hour_24_float);
            d.setBounds(getScrollBarX(), tempY - CalendarUtils.dipToPx(getContext(), 29), getScrollBarX() + baseWidth,
                    tempY - CalendarUtils.dipToPx(getContext(), 4));
            d.draw(canvas);

            int battleWidth = CalendarUtils.dipToPx(getContext(), 51);
            Rect barRect = new Rect(getScrollBarX(), tempY - CalendarUtils.dipToPx(getContext(), 29),
                    getScrollBarX() + battleWidth, tempY - CalendarUtils.dipToPx(getContext(), 4));

            TextPaint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
            // Centres the text vertically in the bar rectangle: the midpoint of top and bottom,
            // corrected by the font's top and bottom metrics.
            int baseline = (barRect.bottom + barRect.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setColor(getContext().getResources().getColor(R.color.color_222222));

            int x = (baseWidth - txtWidth) / 2;
            canvas.drawText(txt, getScrollBarX() + x, baseline, textPaint);
        }
    }

    /**
     * The compound += truncates the running total to int after each character's width is added.
     */
    private int measureTextWidth(Paint paint, String text) {
        float[] widths = new float[text.length()];
        paint.getTextWidths(text, widths);
        int textWidth = 0;
        for (float width : widths) {
            textWidth += width;
        }
        return textWidth;
    }

    /**
     * Each segment from index to index + 1 also uses the points at index - 1 and index + 2. The
     * first segment uses point 0 as its own predecessor, and the last uses a made-up successor at
     * the same x with y at half the view's height, which is 0 before layout. An exception, such as
     * index + 2 going out of range with too few points, is printed and leaves curves partly built.
     */
    private void computeCurves() {
        try {
            curves.clear();
            for (int index = 0; index < points.size() - 1; index++) {
                if (index == 0) {
                    curves.add(computeBezier(points.get(0).point.x, points.get(0).point.y, points.get(index).point.x,
                            points.get(index).point.y, points.get(index + 1).point.x, points.get(index + 1).point.y,
                            points.get(index + 2).point.x, points.get(index + 2).point.y));
                } else if (index == points.size() - 1 - 1) {
                    curves.add(computeBezier(points.get(index - 1).point.x, points.get(index - 1).point.y,
                            points.get(index).point.x, points.get(index).point.y, points.get(index + 1).point.x,
                            points.get(index + 1).point.y, points.get(index + 1).point.x,
                            getHeight() / 2));
                } else {
                    curves.add(computeBezier(points.get(index - 1).point.x, points.get(index - 1).point.y,
                            points.get(index).point.x, points.get(index).point.y, points.get(index + 1).point.x,
                            points.get(index + 1).point.y, points.get(index + 2).point.x, points.get(index + 2).point.y));
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * The three chords get midpoints, and the middle chord's midpoint is split in the ratio of the
     * chord lengths. The control points are moved so that split point lands on the segment's ends,
     * then pulled toward the middle midpoint by smooth_value. For (0,0), (10,10), (20,0), (30,10)
     * this gives control points (13,10) and (17,0).
     */
    private BezierSegment computeBezier(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3) {
        BezierSegment segment = new BezierSegment();
        float xc1 = (x0 + x1) / 2.0f;
        float yc1 = (y0 + y1) / 2.0f;
        float xc2 = (x1 + x2) / 2.0f;
        float yc2 = (y1 + y2) / 2.0f;
        float xc3 = (x2 + x3) / 2.0f;
        float yc3 = (y2 + y3) / 2.0f;

        float len1 = (float) Math.sqrt((x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0));
        float len2 = (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
        float len3 = (float) Math.sqrt((x3 - x2) * (x3 - x2) + (y3 - y2) * (y3 - y2));

        float k1 = len1 / (len1 + len2);
        float k2 = len2 / (len2 + len3);

        float xm1 = xc1 + (xc2 - xc1) * k1;
        float ym1 = yc1 + (yc2 - yc1) * k1;

        float xm2 = xc2 + (xc3 - xc2) * k2;
        float ym2 = yc2 + (yc3 - yc2) * k2;

        float smooth_value = 0.6f;
        // Resulting control points. smooth_value is the smoothing coefficient, in range [0...1].
        segment.startControl.x = (int) (xm1 + (xc2 - xm1) * smooth_value + x1 - xm1);
        segment.startControl.y = (int) (ym1 + (yc2 - ym1) * smooth_value + y1 - ym1);

        segment.endControl.x = (int) (xm2 + (xc2 - xm2) * smooth_value + x2 - xm2);
        segment.endControl.y = (int) (ym2 + (yc2 - ym2) * smooth_value + y2 - ym2);
        return segment;
    }

    private void drawHourLabel(Canvas canvas, int index) {
        TextPaint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        // Centres the text vertically in the strip from height - bottomMargin down to height; each
        // label is left-aligned at its point's x.
        int distance = (height - bottomMargin + height - fontMetricsInt.bottom - fontMetricsInt.top) / 2;

        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(getContext().getResources().getColor(R.color.white_80));

        canvas.drawText(points.get(index).time, points.get(index).point.x, distance, textPaint);
    }

    /**
     * scrollRange must not be 0, since getScrollBarX divides by it.
     */
    public void setScrollPosition(int scrollX, int scrollRange) {
        this.scrollRange = scrollRange;
        this.scrollX = scrollX;
        selectedIndex = getIndexAtX(scrollX);
        invalidate();
    }

    /**
     * Finds the slot holding the bar x: the first i with barX < (i + 1) * itemWidth, or else the
     * last hour; for example barX 150 with itemWidth 64 gives 2.
     */
    private int getIndexAtX(int x) {
        int offX = 0;
        int scrollBarX = getScrollBarX();
        for (int i = 0; i < hourCount; i++) {
            offX += itemWidth;
            if (scrollBarX < offX)
                return i;
        }
        return hourCount - 1;
    }

    private int getScrollBarX() {
        // Maps the scroll fraction onto 0 … (hourCount - 1) * itemWidth, multiplying before
        // dividing to keep integer precision; 24 hours, itemWidth 64, scrollX 300 and scrollRange
        // 600 give 736.
        return 0 + (hourCount - 1) * itemWidth * scrollX / scrollRange;
    }

    /**
     * Interpolates linearly between the slot's point and the next one; start (128,90), end
     * (192,70) and barX 160 give 90 + 0.5 * -20 = 80. With no next point inside hourCount it uses
     * the y of the last hour.
     */
    private int getTempBarY() {
        Point start = null;
        Point end = null;
        int offX = 0;
        int scrollBarX = getScrollBarX();
        for (int i = 0; i < hourCount; i++) {
            offX += itemWidth;
            if (scrollBarX < offX) {
                start = points.get(i).point;
                if (i + 1 < hourCount) {
                    end = points.get(i + 1).point;
                }
                break;
            }
        }
        if (start != null && end != null) {
            return (int) (start.y + ((scrollBarX - start.x) * 1.0 / itemWidth) * (end.y - start.y));
        }
        return points.get(hourCount - 1).point.y;
    }
}
