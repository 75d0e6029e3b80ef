/*
 * Draws a centred row of dots, one per page as set by setCircleCount, and marks the page given by
 * onPageSelected. The other pager callbacks do nothing, and with one page or none no dots are
 * drawn.
 */
package cn.ralvitor.ecalendar.module.weather.component.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

/**
 * A row of dots under the weather pages, one per city; the dot of the page shown is highlighted.
 */
public class WeatherCityNavigator extends View implements IPagerNavigator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int circleCount;
    /**
     * Sizes are in pixels as given. The setters for radius, spacing and colours do not redraw, so
     * their values show on the next draw.
     */
    private int radius = 5;
    private int circleSpacing = 14;
    private int circleColor = 0x4DFFFFFF;
    private int circleSelectColor = 0xFFFFFFFF;
    private int selected;

    public WeatherCityNavigator(Context context) {
        super(context);
    }

    public void setCircleCount(int count) {
        circleCount = count;
        invalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setCircleSpacing(int spacing) {
        circleSpacing = spacing;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setCircleSelectColor(int color) {
        circleSelectColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (circleCount <= 1) {
            return;
        }
        // The width of the row: with 3 dots, radius 5 and spacing 14 it is 3·10 + 2·14 = 58. In a
        // view 100 px wide, the first centre is at (100 − 58) / 2 + 5 = 26, and each step of 24
        // puts the next dots at 50 and 74.
        float total = circleCount * 2 * radius + (circleCount - 1) * circleSpacing;
        float x = (getWidth() - total) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < circleCount; i++) {
            paint.setColor(i == selected ? circleSelectColor : circleColor);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + circleSpacing;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selected = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onAttachToMagicIndicator() {
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }
}
