/*
 * Draws a moon-path dial: a baseline, a dashed arc above it, the travelled part of the arc filled
 * with the moon icon at the current point, and rise and set labels under the arc's ends.
 * setTimeRange stores the times as minutes since midnight plus day flags and triggers a redraw.
 * onDraw reads the clock on each pass and asks isMoonVisible whether to fill the whole arc or only
 * part of it. It sizes that part by getMinutesSinceRise over getNowSetTime.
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

public class CalendarMoonView extends View {
    private Context context;

    private Paint paint;
    private final float density;

    //颜色资源
    private int lineColor;
    private int arcColor;
    private int textColor;
    private int fillColor;

    //资源图片
    private Bitmap moonBitmap;

    //文字大小
    private int textSize = 16;

    private float viewWidth = 0, viewHeight = 0;
    private float sideMargin = 0;           //左右两侧的边距
    private float bottomOffset = 0;  //底部留白

    private float centerX = 0, centerY = 0;
    private float radius;

    /**
     * Sweep in degrees, centred on straight up. onDraw drops it to 100 when a half circle will not
     * fit, and nothing sets it back to 180.
     */
    private int arcAngle = 180;

    //月出时间
    private int riseMinute = 6 * 60;        //距离00:00的分钟数
    private int setMinute = 18 * 60;

    private String riseTime = "06:00";
    private String setTime = "18:00";

    private int minutesPerDay = 24 * 60;

    private int startDayFlag;               //月出日期标志-->0：当日，-1：前一日
    private int endDayFlag;                 //月落日期标志-->0：当日，1：次日

    public CalendarMoonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        density = this.getResources().getDisplayMetrics().density;

        lineColor = ContextCompat.getColor(context, R.color.color_50_E7E7E7);
        arcColor = ContextCompat.getColor(context, R.color.color_28165F);
        textColor = ContextCompat.getColor(context, R.color.color_666666);
        fillColor = ContextCompat.getColor(context, R.color.color_F8F6FF);

        moonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.home_icon_moon_calendar);

        textSize = (int) (12 * density);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        sideMargin = 8 * density;
        bottomOffset = textSize + (20) * density;
    }

    /**
     * 设置月出月落时间
     */
    public void setTimeRange(String riseTime, int startDayFlag, String setTime, int endDayFlag) {
        // Each time is split on the colon into hours and minutes, so "21:35" becomes 21 * 60 + 35
        // = 1295. Any parse failure, including a null or a missing part, resets both times to
        // 06:00 and 18:00 even if only one was bad, and the day flags keep their old values.
        try {
            String[] split = riseTime.split(":");

            riseMinute = Integer.parseInt(split[0]) * 60 + Integer.parseInt(split[1]);

            split = setTime.split(":");
            setMinute = Integer.parseInt(split[0]) * 60 + Integer.parseInt(split[1]);
            this.riseTime = riseTime;
            this.setTime = setTime;

            this.startDayFlag = startDayFlag;
            this.endDayFlag = endDayFlag;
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

        // The time is read at draw time, so the moon only moves when something redraws the view.
        Calendar calendar = Calendar.getInstance();
        int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        int nowMinute = calendar.get(Calendar.MINUTE);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1 * density);
        paint.setAntiAlias(true);

        // With arcAngle 180 the half-angle is 90°, so sideDx is the radius and sideDy is about 0.
        // The result is a half circle whose chord is the baseline at viewHeight - bottomOffset.
        radius = (float) viewWidth * .43f;
        float sideDx = (float) (radius * Math.sin(arcAngle / 2 * Math.PI / 180));
        float sideDy = (float) (radius * Math.cos(arcAngle / 2 * Math.PI / 180));
        centerY = viewHeight - bottomOffset + sideDy;
        centerX = viewWidth / 2;
        // If that half circle's top would leave the view, a 100° arc is used instead. sideDy
        // becomes about 0.64 * radius, which lowers the centre so the arc peaks about 0.36 *
        // radius above the baseline.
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

        // Canvas angles run clockwise from 3 o'clock, so this start and sweep keep the arc
        // symmetric about straight up: -180 to 0 for 180°, and -140 to -40 for 100°.
        canvas.drawArc(rectF, (180 - arcAngle) / 2 - 180, arcAngle, false, paint);

        paint.setPathEffect(null);

        int currentMinuteSinceZero = nowHour * 60 + nowMinute;

        // Outside the rise-set window, the whole segment between the arc and its chord gets the
        // fill colour and no moon is drawn.
        if (!isMoonVisible(currentMinuteSinceZero)) {
            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawArc(rectF, (180 - arcAngle) / 2 - 180, arcAngle, false, paint);
        } else {
            int currentInterval = getMinutesSinceRise(currentMinuteSinceZero);
            // Whole-degree share of the sweep already covered. Example: rise 20:00 today and set
            // 04:00 tomorrow (flags 0 and 1), now 23:00, gives 180 of 480 minutes, so 180 * 180 /
            // 480 = 67°.
            int angle = arcAngle * currentInterval / (getNowSetTime());
            // The moon's direction starts at the arc's left end (180 - (180 - arcAngle) / 2 in
            // maths degrees) and moves toward the right end by angle. dy is subtracted from
            // centerY because screen y grows downward.
            float currentDx = (float) (radius * Math.cos((180 - (180 - arcAngle) / 2 - angle) * Math.PI / 180));
            float currentDy = (float) (radius * Math.sin((180 - (180 - arcAngle) / 2 - angle) * Math.PI / 180));

            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);

            // The fill starts on the baseline at the left margin and runs along the arc for angle
            // degrees. It then drops straight down to the baseline under the moon and closes,
            // covering the area under the travelled part.
            Path path = new Path();
            path.moveTo(sideMargin, centerY - sideDy);
            path.arcTo(rectF, (180 - arcAngle) / 2 + 180, angle);
            path.lineTo(centerX + currentDx, centerY - sideDy);
            path.close();
            canvas.drawPath(path, paint);
            if (moonBitmap != null) {
                canvas.drawBitmap(moonBitmap, centerX + currentDx - moonBitmap.getWidth() / 2.0f, centerY - currentDy - moonBitmap.getHeight() / 2.0f, paint);
            }
        }

        //画月出月落时间
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        // Labels are centred 2 * textSize in from each arc end and sit one text height plus 16 px
        // below the baseline, inside the room bottomOffset reserves.
        canvas.drawText("月出" + riseTime, centerX - sideDx + 2 * textSize, centerY - sideDy + textSize + 16, paint);
        canvas.drawText("月落" + setTime, centerX + sideDx - 2 * textSize - 6, centerY - sideDy + textSize + 16, paint);

        super.onDraw(canvas);
    }

    /**
     * 当前时间月亮是否在月出与月落之间
     */
    private boolean isMoonVisible(int currentMinuteSinceZero) {
        // Flag pairs: 0/0 needs rise <= now <= set, 0/1 only needs now >= rise, and -1/0 only
        // needs now <= set. -1/1 is visible all day, and any other flag values give false.
        boolean visible = false;
        if (startDayFlag == 0) {
            if (endDayFlag == 0) {
                if (currentMinuteSinceZero >= riseMinute && currentMinuteSinceZero <= setMinute) {
                    visible = true;
                }
            } else if (endDayFlag == 1) {
                if (currentMinuteSinceZero >= riseMinute) {
                    visible = true;
                }
            }
        } else if (startDayFlag == -1) {
            if (endDayFlag == 0) {
                if (currentMinuteSinceZero <= setMinute) {
                    visible = true;
                }
            } else if (endDayFlag == 1) {
                visible = true;
            }
        }
        return visible;
    }

    /**
     * 获取当前时间距离 月出 的分钟数
     */
    private int getMinutesSinceRise(int currentMinuteSinceZero) {
        // A rise yesterday adds the rest of that day: rise 22:00 (1320) and now 02:00 (120) give
        // 1440 - 1320 + 120 = 240.
        if (startDayFlag == 0) {
            return currentMinuteSinceZero - riseMinute;
        } else if (startDayFlag == -1) {
            return minutesPerDay - riseMinute + currentMinuteSinceZero;
        }
        return 0;
    }

    /**
     * 获取月出至月落的实际分钟数
     */
    private int getNowSetTime() {
        // Adds a full 1440 minutes for each midnight crossed. The fallback 1 is reached only for
        // unhandled flags; isMoonVisible is false for those, so onDraw never divides by it.
        if (startDayFlag == 0) {
            if (endDayFlag == 0) {
                return setMinute - riseMinute;
            } else if (endDayFlag == 1) {
                return setMinute + minutesPerDay - riseMinute;
            }
        } else if (startDayFlag == -1) {
            if (endDayFlag == 0) {
                return minutesPerDay - riseMinute + setMinute;
            } else if (endDayFlag == 1) {
                return minutesPerDay - riseMinute + minutesPerDay + setMinute;
            }
        }
        return 1;
    }
}
