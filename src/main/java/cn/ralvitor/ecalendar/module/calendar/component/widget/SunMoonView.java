/*
 * Draws the sun and moon paths on one shared baseline. Each body gets a dashed arc sized from a
 * fraction of the view width, its icon placed on the arc by the elapsed share of its rise-to-set
 * span, and rise and set labels under the arc's ends. onDraw does all of this in one pass: it
 * derives each circle from its chord width and baseSize, draws the baseline and arcs, and reads
 * the clock for the icons. It then lays out the rise labels and the set labels, shifting one label
 * of a pair sideways when the two would crowd each other. showSun and showMoon gate every arc,
 * icon and label of their body.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.play.R;

import java.util.Calendar;

public class SunMoonView extends View {
    private Context context;

    private Paint paint;
    private final float density;

    //颜色资源
    private int lineColor;
    private int sunArcColor;
    private int moonArcColor;
    private int textColor;

    //资源图片
    private Bitmap sunBitmap;
    private Bitmap moonBitmap;

    //文字大小
    private int textSize;

    private float viewWidth = 0, viewHeight = 0;
    private float sideMargin = 0;           //左右两侧的边距
    private float bottomOffset = 0;  //底部留白

    //半径
    private float sunRadius, moonRadius;

    private float sunCenterX = 0, sunCenterY = 0, moonCenterX = 0, moonCenterY = 0;

    //日出日落弧形的角度
    private int sunArcAngle = 90, moonArcAngle = 90;

    //日出时间
    private int sunRiseMinute = 6 * 60;        //距离00:00的分钟数
    private int sunSetMinute = 18 * 60;

    //月出时间
    private int moonRiseMinute = 8 * 60;
    private int moonSetMinute = 20 * 60;

    private String sunRiseTime = "06:00";
    private String sunSetTime = "18:00";
    private String moonRiseTime = "08:00";
    private String moonSetTime = "20:00";

    /**
     * The span ratios give each arc's chord width as a fraction of the view width. The centre
     * ratios give, to within rounding, where each chord's left end sits.
     */
    private float sunSpanRatio;       //比率
    private float moonSpanRatio;
    private float sunCenterRatio;
    private float moonCenterRatio;

    private boolean showSun;          //是否显示日出日落
    private boolean showMoon;         //是否显示月出月落

    private float baseSize;           //基础值(用于计算半径)
    private float labelThreshold;     //文字间距小于该值开始判定
    private float labelGap;           //文字距离最边上的距离

    /**
     * textSize is 12 dp in pixels, and bottomOffset keeps textSize plus 40 dp under the baseline
     * for the two label lines. With sideMargin at 0, the baseline spans the full width.
     */
    public SunMoonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        lineColor = ContextCompat.getColor(context, R.color.color_E7E7E7);
        textColor = ContextCompat.getColor(context, R.color.color_666666);
        sunArcColor = ContextCompat.getColor(context, R.color.color_E9B83C);
        moonArcColor = ContextCompat.getColor(context, R.color.color_999999);

        sunBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.home_icon_riluo_img);
        moonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.home_icon_yueluo_img);

        density = this.getResources().getDisplayMetrics().density;

        textSize = (int) (12 * density);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        sideMargin = 0;
        bottomOffset = textSize + (40) * density;

        baseSize = context.getResources().getDimensionPixelSize(R.dimen.common_len_134px);
        labelThreshold = textSize * 3.1f;
        labelGap = textSize * 1.5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        viewWidth = getWidth();
        viewHeight = getHeight();
        float viewRightLimit = viewWidth - sideMargin;
        float sunWidth = viewWidth * sunSpanRatio;
        float moonWidth = viewWidth * moonSpanRatio;

        //日出日落坐标计算
        sunRadius = baseSize * .5f + sunWidth * sunWidth / (8 * baseSize);
        float sunAnotherRadius = sunRadius * sunRadius;
        float sunAdjacent = (sunWidth / 2);
        double sunOpposite = Math.sqrt(sunAnotherRadius - sunAdjacent * sunAdjacent);
        sunArcAngle = (int) (2 * (Math.atan2(sunAdjacent, sunOpposite)) * 180 / Math.PI);
        // An odd angle is bumped to the next even degree, so 107 becomes 108 and half of it is a
        // whole degree.
        if (sunArcAngle % 2 != 0) {
            sunArcAngle += 1;
        }

        //月出月落坐标计算
        moonRadius = baseSize * .5f + moonWidth * moonWidth / (8 * baseSize);
        float moonAnotherRadius = moonRadius * moonRadius;
        float moonAdjacent = (moonWidth / 2);
        double moonOpposite = Math.sqrt(moonAnotherRadius - moonAdjacent * moonAdjacent);
        moonArcAngle = (int) (2 * (Math.atan2(moonAdjacent, moonOpposite)) * 180 / Math.PI);
        if (moonArcAngle % 2 != 0) {
            moonArcAngle += 1;
        }

        // These offsets use the rounded angle, so sideDx only approximately equals half the chord.
        // Setting centerY to baseline + sideDy puts both arcs' ends at viewHeight - bottomOffset,
        // which is why a single line drawn at the sun's chord height serves both arcs.
        float sunSideDx = (float) (sunRadius * Math.sin(sunArcAngle / 2.0f * Math.PI / 180));
        float sunSideDy = (float) (sunRadius * Math.cos(sunArcAngle / 2.0f * Math.PI / 180));
        // The centre sits half a chord right of viewWidth * sunCenterRatio, so that product
        // roughly marks the arc's left end.
        sunCenterX = viewWidth * sunCenterRatio + sunAdjacent;
        sunCenterY = viewHeight - bottomOffset + sunSideDy;

        float moonSideDx = (float) (moonRadius * Math.sin(moonArcAngle / 2.0f * Math.PI / 180));
        float moonSideDy = (float) (moonRadius * Math.cos(moonArcAngle / 2.0f * Math.PI / 180));
        moonCenterX = viewWidth * moonCenterRatio + moonAdjacent;
        moonCenterY = viewHeight - bottomOffset + moonSideDy;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1 * density);
        paint.setAntiAlias(true);
        paint.setColor(lineColor);
        canvas.drawLine(sideMargin, sunCenterY - sunSideDy, viewWidth - sideMargin, sunCenterY - sunSideDy, paint);

        // Dash intervals are raw pixels. The effect is cleared after the arcs so the text is drawn
        // solid.
        DashPathEffect dash = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setPathEffect(dash);
        paint.setStrokeWidth(1.5f * density);

        //画日出日落
        if (showSun) {
            paint.setColor(sunArcColor);
            RectF rectFSun = new RectF(sunCenterX - sunRadius, sunCenterY - sunRadius, sunCenterX + sunRadius, sunCenterY + sunRadius);
            // A start of (180 - angle) / 2 - 180 with a clockwise sweep keeps the arc symmetric
            // about straight up, e.g. -143 to -37 for 106°.
            canvas.drawArc(rectFSun, (180 - sunArcAngle) / 2.0f - 180.0f, sunArcAngle, false, paint);
        }

        //画月出月落
        if (showMoon) {
            paint.setColor(moonArcColor);
            RectF rectFMoon = new RectF(moonCenterX - moonRadius, moonCenterY - moonRadius, moonCenterX + moonRadius, moonCenterY + moonRadius);
            canvas.drawArc(rectFMoon, (180 - moonArcAngle) / 2.0f - 180.0f, moonArcAngle, false, paint);
        }

        paint.setPathEffect(null);

        //在圆弧上画太阳月亮
        Calendar calendar = Calendar.getInstance();
        int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        int nowMinute = calendar.get(Calendar.MINUTE);
        int currentMinuteSinceZero = nowHour * 60 + nowMinute;

        //画太阳
        if (currentMinuteSinceZero >= sunRiseMinute && currentMinuteSinceZero <= sunSetMinute && showSun) {
            int currentInterval = currentMinuteSinceZero - sunRiseMinute;
            float angle = sunArcAngle * 1.0f * currentInterval / (sunSetMinute - sunRiseMinute);
            // The direction starts at the arc's left end and moves toward the right end by angle.
            // dy is subtracted because screen y grows downward.
            float currentSunDx = (float) (sunRadius * Math.cos((180.0f - (180 - sunArcAngle) / 2.0f - angle) * Math.PI / 180));
            float currentSunDy = (float) (sunRadius * Math.sin((180.0f - (180 - sunArcAngle) / 2.0f - angle) * Math.PI / 180));
            canvas.drawBitmap(sunBitmap, sunCenterX + currentSunDx - sunBitmap.getWidth() / 2.0f, sunCenterY - currentSunDy - sunBitmap.getHeight() / 2.0f, null);
        }

        //画月亮
        if (currentMinuteSinceZero >= moonRiseMinute && currentMinuteSinceZero <= moonSetMinute && showMoon) {
            int currentInterval = currentMinuteSinceZero - moonRiseMinute;
            float angle = moonArcAngle * 1.0f * currentInterval / (moonSetMinute - moonRiseMinute);
            float currentMoonDx = (float) (moonRadius * Math.cos((180.0f - (180 - moonArcAngle) / 2.0f - angle) * Math.PI / 180));
            float currentMoonDy = (float) (moonRadius * Math.sin((180.0f - (180 - moonArcAngle) / 2.0f - angle) * Math.PI / 180));
            canvas.drawBitmap(moonBitmap, moonCenterX + currentMoonDx - moonBitmap.getWidth() / 2.0f, moonCenterY - currentMoonDy - moonBitmap.getHeight() / 2.0f, null);
        }

        //画日出日落时间
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);

        // Sun's left end minus the moon's, with a hidden body counting as 0. With only one body
        // shown, this is that body's left end, negated for the moon.
        float xSpace = (showSun ? sunCenterX - sunSideDx : 0) - (showMoon ? moonCenterX - moonSideDx : 0);

        // Moon rise lies left of sun rise and within labelThreshold of it, so the moon label stays
        // put and the sun label moves right by the smaller of the overlap and half the threshold.
        // Example: textSize 36 makes labelThreshold 111.6, and xSpace 40 gives min(71.6, 55.8) =
        // 55.8.
        if (xSpace > 0 && xSpace < labelThreshold) {  //月出在前，并且距离小
            Logger.log("月出在前，并且距离小");
            float currentThreshold = Math.min(labelThreshold - xSpace, labelThreshold / 2);
            // A label that would be centred closer than labelGap to the left edge is drawn at
            // labelGap instead: a left end at 30 with labelGap 54 puts the label at 54.
            float finalRiseSunWidth = sunCenterX - sunSideDx - labelGap > 0 ?
                    sunCenterX - sunSideDx : labelGap;
            float finalRiseMoonWidth = moonCenterX - moonSideDx - labelGap > 0 ?
                    moonCenterX - moonSideDx : labelGap;

            if (showMoon) {
                // The word sits one text height plus 10 px below the baseline, and the time sits a
                // further text height plus 6 px below that.
                canvas.drawText("月出", finalRiseMoonWidth, moonCenterY - moonSideDy + textSize + 10, paint);
                canvas.drawText(moonRiseTime, finalRiseMoonWidth, moonCenterY - moonSideDy + textSize * 2 + 16, paint);
            }
            if (showSun) {
                canvas.drawText("日出", finalRiseSunWidth + currentThreshold, sunCenterY - sunSideDy + textSize + 10, paint);
                canvas.drawText(sunRiseTime, finalRiseSunWidth + currentThreshold, sunCenterY - sunSideDy + textSize * 2 + 16, paint);
            }
        } else if (xSpace < 0 && xSpace > -labelThreshold) {  //日出在前，并且距离小
            Logger.log("日出在前，并且距离小");
            // Sun rise comes first. xSpace is negative here, so labelThreshold - xSpace exceeds
            // labelThreshold and the moon label's shift is always labelThreshold / 2.
            float currentThreshold = Math.min(labelThreshold - xSpace, labelThreshold / 2);
            float finalRiseSunWidth = sunCenterX - sunSideDx - labelGap > 0 ?
                    sunCenterX - sunSideDx : labelGap;
            float finalRiseMoonWidth = moonCenterX - moonSideDx - labelGap > 0 ?
                    moonCenterX - moonSideDx : labelGap;

            if (showSun) {
                canvas.drawText("日出", finalRiseSunWidth, sunCenterY - sunSideDy + textSize + 10, paint);
                canvas.drawText(sunRiseTime, finalRiseSunWidth, sunCenterY - sunSideDy + textSize * 2 + 16, paint);
            }
            if (showMoon) {
                canvas.drawText("月出", finalRiseMoonWidth + currentThreshold, moonCenterY - moonSideDy + textSize + 10, paint);
                canvas.drawText(moonRiseTime, finalRiseMoonWidth + currentThreshold, moonCenterY - moonSideDy + textSize * 2 + 16, paint);
            }
        } else if (xSpace != 0) {      //日出月出根本无法靠近，距离太远，无需处理
            Logger.log("日出月出距离较远");
            float finalRiseSunWidth = sunCenterX - sunSideDx - labelGap > 0 ?
                    sunCenterX - sunSideDx : labelGap;
            float finalRiseMoonWidth = moonCenterX - moonSideDx - labelGap > 0 ?
                    moonCenterX - moonSideDx : labelGap;

            if (showSun) {
                canvas.drawText("日出", finalRiseSunWidth, sunCenterY - sunSideDy + textSize + 10, paint);
                canvas.drawText(sunRiseTime, finalRiseSunWidth, sunCenterY - sunSideDy + textSize * 2 + 16, paint);
            }
            if (showMoon) {
                canvas.drawText("月出", finalRiseMoonWidth, moonCenterY - moonSideDy + textSize + 10, paint);
                canvas.drawText(moonRiseTime, finalRiseMoonWidth, moonCenterY - moonSideDy + textSize * 2 + 16, paint);
            }
        }

        // For sets the order flips: the moon's right end minus the sun's, so a positive value
        // means the moon sets further right.
        xSpace = (showMoon ? moonCenterX + moonSideDx : 0) - (showSun ? sunCenterX + sunSideDx : 0);
        if (xSpace > 0 && xSpace < labelThreshold) {  //月落在后，并且距离小
            Logger.log("月落在后，并且距离小");
            // Here the sun label moves left by the larger of the overlap and half the threshold:
            // xSpace 40 with a threshold of 111.6 gives max(71.6, 55.8) = 71.6.
            float currentThreshold = Math.max(labelThreshold - xSpace, labelThreshold / 2);
            Logger.log("distance=" + currentThreshold);
            // Mirror of the left clamp: a label that would come within labelGap of viewRightLimit
            // is drawn at viewRightLimit - labelGap.
            float finalRiseSunWidth = sunCenterX + sunSideDx + labelGap < viewRightLimit ?
                    sunCenterX + sunSideDx : viewRightLimit - labelGap;
            float finalRiseMoonWidth = moonCenterX + moonSideDx + labelGap < viewRightLimit ?
                    moonCenterX + moonSideDx : viewRightLimit - labelGap;

            if (showMoon) {
                canvas.drawText("月落", finalRiseMoonWidth, moonCenterY - moonSideDy + textSize + 10, paint);
                canvas.drawText(moonSetTime, finalRiseMoonWidth, moonCenterY - moonSideDy + textSize * 2 + 16, paint);
            }
            if (showSun) {

                canvas.drawText("日落", finalRiseSunWidth - currentThreshold, sunCenterY - sunSideDy + textSize + 10, paint);
                canvas.drawText(sunSetTime, finalRiseSunWidth - currentThreshold, sunCenterY - sunSideDy + textSize * 2 + 16, paint);
            }
        } else if (xSpace < 0 && xSpace > -labelThreshold) {  //日落在后，并且距离小
            Logger.log("日落在后，并且距离小");
            // The sun sets further right. xSpace is negative, so the max picks labelThreshold -
            // xSpace, which is more than the full threshold, and the moon label moves left by that
            // amount.
            float currentThreshold = Math.max(labelThreshold - xSpace, labelThreshold / 2);
            float finalRiseSunWidth = sunCenterX + sunSideDx + labelGap < viewRightLimit ?
                    sunCenterX + sunSideDx : viewRightLimit - labelGap;
            float finalRiseMoonWidth = moonCenterX + moonSideDx + labelGap < viewRightLimit ?
                    moonCenterX + moonSideDx : viewRightLimit - labelGap;

            if (showSun) {
                canvas.drawText("日落", finalRiseSunWidth, sunCenterY - sunSideDy + textSize + 10, paint);
                canvas.drawText(sunSetTime, finalRiseSunWidth, sunCenterY - sunSideDy + textSize * 2 + 16, paint);
            }
            if (showMoon) {
                canvas.drawText("月落", finalRiseMoonWidth - currentThreshold, moonCenterY - moonSideDy + textSize + 10, paint);
                canvas.drawText(moonSetTime, finalRiseMoonWidth - currentThreshold, moonCenterY - moonSideDy + textSize * 2 + 16, paint);
            }
        } else if (xSpace != 0) {     //日落月落根本无法靠近，距离太远，无需处理
            Logger.log("日落月落距离较远");
            float finalRiseSunWidth = sunCenterX + sunSideDx + labelGap < viewRightLimit ?
                    sunCenterX + sunSideDx : viewRightLimit - labelGap;
            float finalRiseMoonWidth = moonCenterX + moonSideDx + labelGap < viewRightLimit ?
                    moonCenterX + moonSideDx : viewRightLimit - labelGap;

            if (showSun) {
                canvas.drawText("日落", finalRiseSunWidth, sunCenterY - sunSideDy + textSize + 10, paint);
                canvas.drawText(sunSetTime, finalRiseSunWidth, sunCenterY - sunSideDy + textSize * 2 + 16, paint);
            }
            if (showMoon) {
                canvas.drawText("月落", finalRiseMoonWidth, moonCenterY - moonSideDy + textSize + 10, paint);
                canvas.drawText(moonSetTime, finalRiseMoonWidth, moonCenterY - moonSideDy + textSize * 2 + 16, paint);
            }
        }

        super.onDraw(canvas);
    }
}
