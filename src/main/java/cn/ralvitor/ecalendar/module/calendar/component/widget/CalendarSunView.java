/*
 * Draws a sun-path dial: a baseline, a dashed arc above it, the part travelled since sunrise
 * filled in with the sun icon at the current point, and sunrise and sunset labels under the arc's
 * ends. setTimeRange stores both times as minutes since midnight of the same day and triggers a
 * redraw. onDraw reads the clock on each pass and places the sun by the fraction of the
 * rise-to-set span already elapsed.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.ecalendar.play.R;

import java.util.Calendar;

public class CalendarSunView extends View {
    private Context context;

    private Paint paint;
    private final float density;

    //颜色资源
    private int lineColor;
    private int arcColor;
    private int textColor;
    private int fillColor;

    //资源图片
    private Bitmap sunBitmap;

    //文字大小
    private int textSize = 16;

    private float viewWidth = 0, viewHeight = 0;
    private float sideMargin = 0;           //左右两侧的边距
    private float bottomOffset = 0;  //底部留白

    private float centerX = 0, centerY = 0;
    private float radius;

    /**
     * Sweep in degrees, centred on straight up. onDraw lowers it to 100 when a half circle will
     * not fit, and it stays 100 after that.
     */
    private int arcAngle = 180;

    //日出时间
    private int riseMinute = 6 * 60;        //距离00:00的分钟数
    private int setMinute = 18 * 60;

    private String riseTime = "06:00";
    private String setTime = "18:00";

    /**
     * Sizes are dp converted with the display density: textSize is 12 dp, and bottomOffset keeps
     * textSize plus 20 dp free under the baseline for the labels.
     */
    public CalendarSunView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        density = this.getResources().getDisplayMetrics().density;

        lineColor = ContextCompat.getColor(context, R.color.color_50_E7E7E7);
        arcColor = ContextCompat.getColor(context, R.color.color_E9B83C);
        textColor = ContextCompat.getColor(context, R.color.color_666666);
        fillColor = ContextCompat.getColor(context, R.color.color_FFFAEE);

        sunBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.home_icon_riluo_img);

        textSize = (int) (12 * density);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        sideMargin = 8 * density;
        bottomOffset = textSize + (20) * density;
    }

    /**
     * 设置日出日落时间
     */
    public void setTimeRange(String riseTime, String setTime) {
        // Both times are split on the colon into hours and minutes, so "05:48" becomes 348. Any
        // failure, such as a null, a missing part or a non-number, resets both times to 06:00 and
        // 18:00.
        try {
            String[] split = riseTime.split(":");

            riseMinute = Integer.parseInt(split[0]) * 60 + Integer.parseInt(split[1]);

            split = setTime.split(":");
            setMinute = Integer.parseInt(split[0]) * 60 + Integer.parseInt(split[1]);
            this.riseTime = riseTime;
            this.setTime = setTime;
        } catch (Exception e) {
            riseMinute = 6 * 60;
            setMinute = 18 * 60;

            this.riseTime = "06:00";
            this.setTime = "18:00";
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        viewWidth = getWidth();
        viewHeight = getHeight();

        Calendar calendar = Calendar.getInstance();
        int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        int nowMinute = calendar.get(Calendar.MINUTE);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1 * density);
        paint.setAntiAlias(true);

        // The radius is 43% of the width. A 180° arc has sideDx equal to the radius and sideDy
        // about 0; if its top would leave the view, a 100° arc with a lower centre is used
        // instead.
        radius = (float) viewWidth * .43f;
        float sideDx = (float) (radius * Math.sin(arcAngle / 2 * Math.PI / 180));
        float sideDy = (float) (radius * Math.cos(arcAngle / 2 * Math.PI / 180));
        centerY = viewHeight - bottomOffset + sideDy;
        centerX = viewWidth / 2;
        if (centerY - radius < 0) {
            arcAngle = 100;
            sideDx = (float) (radius * Math.sin(arcAngle / 2 * Math.PI / 180));
            sideDy = (float) (radius * Math.cos(arcAngle / 2 * Math.PI / 180));
            centerY = viewHeight - bottomOffset + sideDy;
            centerX = viewWidth / 2;
        }

        paint.setColor(lineColor);
        //画底部的实线
        canvas.drawLine(sideMargin, centerY - sideDy, viewWidth - sideMargin, centerY - sideDy, paint);

        DashPathEffect dash = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setPathEffect(dash);
        paint.setStrokeWidth(1.5f * density);
        paint.setColor(arcColor);

        RectF rectF = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        // Canvas angles run clockwise from 3 o'clock, so starting at (180 - arcAngle) / 2 - 180
        // keeps the arc symmetric about straight up.
        canvas.drawArc(rectF, (180 - arcAngle) / 2 - 180.0f, arcAngle, false, paint);

        paint.setPathEffect(null);

        int currentMinuteSinceZero = nowHour * 60 + nowMinute;

        // Before sunrise or after sunset, the whole segment between the arc and its chord is
        // filled and no sun is drawn.
        if (currentMinuteSinceZero < riseMinute || currentMinuteSinceZero > setMinute) {
            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawArc(rectF, (180 - arcAngle) / 2 - 180.0f, arcAngle, false, paint);
        } else {
            int currentInterval = currentMinuteSinceZero - riseMinute;
            // Elapsed share of the sweep in whole degrees: rise 06:00, set 18:00 and now 09:00
            // give 180 * 180 / 720 = 45°.
            int angle = arcAngle * currentInterval / (setMinute - riseMinute);
            // The sun's direction is the arc's left end moved toward the right end by angle. The y
            // offset is subtracted from centerY because screen y grows downward.
            float currentDx = (float) (radius * Math.cos((180.0f - (180 - arcAngle) / 2 - angle) * Math.PI / 180));
            float currentDy = (float) (radius * Math.sin((180 - (180 - arcAngle) / 2 - angle) * Math.PI / 180));

            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);

            // The fill starts at the left margin on the baseline, runs along the arc for angle
            // degrees, goes down to the baseline below the sun, and closes.
            Path path = new Path();
            path.moveTo(sideMargin, centerY - sideDy);
            path.arcTo(rectF, (180 - arcAngle) / 2 + 180.0f, angle);
            path.lineTo(centerX + currentDx, centerY - sideDy);
            path.close();
            canvas.drawPath(path, paint);
            if (sunBitmap != null) {
                canvas.drawBitmap(sunBitmap, centerX + currentDx - sunBitmap.getWidth() / 2.0f, centerY - currentDy - sunBitmap.getHeight() / 2.0f, paint);
            }
        }

        //画日出日落时间
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        // Labels sit 2 * textSize in from each arc end and one text height plus 16 px below the
        // baseline.
        canvas.drawText("日出" + riseTime, centerX - sideDx + 2 * textSize, centerY - sideDy + textSize + 16, paint);
        canvas.drawText("日落" + setTime, centerX + sideDx - 2 * textSize - 6, centerY - sideDy + textSize + 16, paint);

        super.onDraw(canvas);
    }
}
