/*
 * Draws a seven-day fortune chart with five level labels down the left, weekday labels along the
 * bottom, a smooth curve through one point per day, and a score bubble above the selected day.
 * setScores stores levels clamped to 1–5 and starts an animation that handlerMessage drives. Each
 * onDraw recomputes row and column sizes, rebuilds point positions in computePoints, then paints
 * the grid in drawChart and the curve in drawCurves. While animating, point heights and the
 * reference line move from oldScores to scores by animFraction. setType picks the colour scheme
 * and icons that both drawing passes use.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.play.R;

import java.util.ArrayList;

/**
 * 运势趋势曲线
 */
public class AlmanacYunShiTrendView extends View implements ChannelManager.HandlerCallback{

    /**
     * Animation step counter. setScores resets it to 0 and each handled message raises it by 50
     * until it reaches animDuration, which gives ten steps.
     */
    private int animProgress;
    /**
     * Progress from 0 to 1, derived from animProgress. At 0 the points sit at their old heights
     * and at 1 at their new ones.
     */
    private float animFraction;
    private final int animDuration = 500;
    private int type = 0;
    /**
     * Width of the two-character label "极佳", used as the width of the left label column in every x
     * position.
     */
    private int labelWidth;
    private int leftMargin;
    private int bottomMargin;
    private Paint textPaint;
    private int textHeight;//文字的高度
    /**
     * Levels from top to bottom. Label i sits in row i + 1, so score 5 lines up with 极佳 in row 1
     * and score 1 with 不佳 in row 5.
     */
    private String[] levelLabels = {"极佳", "不错", "还行","平平", "不佳"};
    private String[] weekLabels = {"周一","周二","周三","周四","周五", "周六", "周日"};
    /**
     * Recomputed in onDraw as the height minus the bottom text band and margins, split into six
     * rows, with row 0 kept for the score bubble. For a 280 px view with 30 px text and 4 px and 2
     * px margins, each row is 244 / 6 = 40 px.
     */
    private int rowHeight;
    /**
     * Recomputed in onDraw as the width left after the label column and left margin, divided among
     * the seven days.
     */
    private int columnWidth;
    private Paint linePaint;
    private Paint curvePaint;

    private Bitmap lineIcon, pointIcon;
    private int pointRadius, highlightRadius;
    private Context context;
    /**
     * One path reused for every curve segment; drawCurves resets it before each one.
     */
    Path path = new Path();
    /**
     * Day levels from Monday to Sunday. setScores writes new values into this array and clamps
     * each entry to 1–5.
     */
    private Integer[] scores = new Integer[]{0,0,0,0,0,0,0};
    /**
     * Snapshot of scores that setScores takes before writing new values. While it is set, drawing
     * interpolates from these values.
     */
    private Integer[] oldScores;
    /**
     * Number shown in the bubble above the selected day. The bubble is drawn only while this is
     * above 0.
     */
    private int score = 0;
    /**
     * Created once by computePoints; after that only their y values change between frames.
     */
    private CurvePoint[] points;
    /**
     * One pair of Bezier control points per segment between neighbouring days, so there is one
     * fewer pair than there are points.
     */
    private ControlPair[] controlPoints;
    private LinearInterpolator interpolator;

    public AlmanacYunShiTrendView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public AlmanacYunShiTrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    /**
     * @param type 0|红 1|蓝 2|黄
     */
    public void setType(int type){
        // Each branch sets the curve colour, the icon for the selected point, the icon for the
        // other points, and a tint for scoreBackground. Any type other than 0 or 1 gets the yellow
        // set. The tint is applied to the current scoreBackground, which initPaints has already
        // loaded.
        this.type = type;
        if (type == 0){
            curvePaint.setColor(getResources().getColor(R.color.color_ffe5e5));
            lineIcon = BitmapFactory.decodeResource(getResources(),R.drawable.icon_luck_heart_line);
            pointIcon = BitmapFactory.decodeResource(getResources(),R.drawable.icon_luck_point_red);
            scoreBackground = CalendarUtils.tintBitmap(scoreBackground, context.getResources().getColor(R.color.color_e04d31));
        } else if (type == 1){
            curvePaint.setColor(getResources().getColor(R.color.color_e5f0ff));
            lineIcon = BitmapFactory.decodeResource(getResources(),R.drawable.icon_luck_star_line);
            pointIcon = BitmapFactory.decodeResource(getResources(),R.drawable.icon_luck_point_blue);
            scoreBackground = CalendarUtils.tintBitmap(scoreBackground, context.getResources().getColor(R.color.color_5590ff));
        } else {
            curvePaint.setColor(getResources().getColor(R.color.color_fcf1d5));
            lineIcon = BitmapFactory.decodeResource(getResources(),R.drawable.icon_luck_money_line);
            pointIcon = BitmapFactory.decodeResource(getResources(),R.drawable.icon_luck_point_yellow);
            scoreBackground = CalendarUtils.tintBitmap(scoreBackground, context.getResources().getColor(R.color.color_e7a765));
        }
    }

    private void initPaints() {
        textPaint = new Paint();
        textPaint.setTextSize(CalendarUtils.dipToPx(getContext(), 11));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        labelWidth = CalendarUtils.measureTextWidth(textPaint, "极佳");
        // The text size in px serves as the text height in the row layout and in the baseline
        // offsets.
        textHeight = (int) textPaint.getTextSize();
        leftMargin = CalendarUtils.dipToPx(getContext(), 4);
        bottomMargin = CalendarUtils.dipToPx(getContext(), 2);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(getResources().getColor(R.color.color_eeeeee));
        linePaint.setStrokeWidth(CalendarUtils.dipToPx(getContext(), 1));

        curvePaint = new Paint();
        curvePaint.setAntiAlias(true);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeWidth(CalendarUtils.dipToPx(getContext(), 3));

        pointRadius = CalendarUtils.dipToPx(getContext(), 3);
        highlightRadius = CalendarUtils.dipToPx(getContext(), 9);

        interpolator = new LinearInterpolator();

        // Loaded here so that setType has a bitmap to tint and drawChart has one to draw, even if
        // setType is never called.
        scoreBackground = BitmapFactory.decodeResource(getResources(),R.drawable.icon_yunshi_trend_score_bg);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        rowHeight = (getHeight() - textHeight - leftMargin - bottomMargin) / (levelLabels.length + 1);
        columnWidth = (getWidth() - labelWidth - leftMargin) / weekLabels.length;
        // Points depend on the rowHeight and columnWidth just computed, and both drawing passes
        // read the points, so these steps must run in this order.
        computePoints();
        drawChart(canvas);
        drawCurves(canvas);
    }

    /**
     * 画表格
     */
    private void drawChart(Canvas canvas) {
        textPaint.setColor(getResources().getColor(R.color.color_8f8f8f));
        for (int i = 0; i< levelLabels.length; i++){
            // The baseline is the row centre plus half the text height, which centres each label
            // roughly within its row.
            canvas.drawText(levelLabels[i],0, rowHeight * (i + 1 ) + rowHeight / 2 + textHeight / 2, textPaint);
        }
        // Horizontal reference line at the selected day's level. It uses the same y formula as
        // computePoints, so it moves with the selected point during animation.
        if (oldScores == null || oldScores.length == 0) {
            canvas.drawLine(labelWidth / 2  + leftMargin + columnWidth / 2, rowHeight * (6 - scores[selectedIndex]) + rowHeight / 2,
                    getWidth() - columnWidth / 2 + labelWidth / 2, rowHeight * (6 - scores[selectedIndex]) + rowHeight / 2, linePaint);
        } else {
            // Distance in px from the old height to the new one. With old level 2, new level 4 and
            // 40 px rows this is -80, so the line rises from 180 to 100 as animFraction goes from
            // 0 to 1.
            int next = (-scores[selectedIndex] + oldScores[selectedIndex]) * rowHeight;
            canvas.drawLine(labelWidth / 2  + leftMargin + columnWidth / 2, rowHeight * (6 - oldScores[selectedIndex]) + rowHeight / 2  + animFraction * next,
                    getWidth() - columnWidth / 2 + labelWidth / 2, rowHeight * (6 - oldScores[selectedIndex]) + rowHeight / 2 + animFraction * next, linePaint);
        }
        for (int i=0; i< weekLabels.length; i++){
            // The selected column shows 今天 in the type colour instead of its weekday, with the
            // score bubble above it.
            if (selectedIndex == i){
                // The text size is reset in both branches because drawing the score leaves the
                // paint at 14 dp.
                textPaint.setTextSize(CalendarUtils.dipToPx(getContext(), 11));
                applyTypeColor();
                textPaint.setFakeBoldText(true);
                canvas.drawText("今天",labelWidth / 2 + leftMargin + columnWidth * i + columnWidth / 2,
                        getHeight() - bottomMargin, textPaint);
                textPaint.setFakeBoldText(false);
                if (score > 0) {
                    canvas.drawBitmap(scoreBackground, labelWidth + leftMargin + selectedIndex * columnWidth + columnWidth / 2 - scoreBackground.getWidth() / 2, 0, null);
                    textPaint.setColor(getResources().getColor(R.color.white));
                    textPaint.setTextSize(CalendarUtils.dipToPx(getContext(), 14));
                    // Measuring the fixed string 99分 instead of the real text gives a constant
                    // offset, so the score's left edge does not shift with its digits.
                    int fixedX = CalendarUtils.measureTextWidth(textPaint, "99分");
                    canvas.drawText(score + "分", labelWidth + leftMargin + selectedIndex * columnWidth + columnWidth / 2 - fixedX / 2,
                            rowHeight * 3 / 4, textPaint);
                }
            }else{
                // The colour is reset because the selected branch leaves the paint white or in the
                // type colour.
                textPaint.setColor(getResources().getColor(R.color.color_8f8f8f));
                textPaint.setTextSize(CalendarUtils.dipToPx(getContext(), 11));
                canvas.drawText(weekLabels[i],labelWidth / 2 + leftMargin + columnWidth * i + columnWidth / 2,
                        getHeight() - bottomMargin, textPaint);
            }
        }

        // Vertical marker at the selected column, running from 7 dp below the bubble row down to
        // the bottom of the chart area.
        canvas.drawLine(labelWidth + leftMargin + selectedIndex * columnWidth + columnWidth / 2,
                rowHeight + CalendarUtils.dipToPx(context, 7),
                labelWidth + leftMargin + selectedIndex * columnWidth + columnWidth / 2,
                getHeight() - textHeight - leftMargin - bottomMargin, linePaint);
    }

    /**
     * Here only type 2 maps to yellow, and any value other than 0, 1 or 2 falls back to the grey
     * label colour, unlike setType.
     */
    private void applyTypeColor(){
        if (type == 0) {
            textPaint.setColor(getResources().getColor(R.color.color_e04d31));
        } else if (type == 1) {
            textPaint.setColor(getResources().getColor(R.color.color_5590ff));
        } else if (type == 2) {
            textPaint.setColor(getResources().getColor(R.color.color_e7a765));
        } else {
            textPaint.setColor(getResources().getColor(R.color.color_8f8f8f));
        }
    }

    private void drawCurves(Canvas canvas) {
        for (int i = 0; i< points.length; i++){
            CurvePoint point = points[i];
            //画曲线
            if (i < points.length - 1) {
                CurvePoint nextPoint = points[i + 1];
                path.reset();
                path.moveTo(point.posX, point.posY);
                path.cubicTo(controlPoints[i].first.posX, controlPoints[i].first.posY, controlPoints[i].second.posX,
                        controlPoints[i].second.posY, nextPoint.posX, nextPoint.posY);
                canvas.drawPath(path, curvePaint);
            }
            //画选中点
            if (i == selectedIndex) {
                if (lineIcon != null){
                    canvas.drawBitmap(lineIcon, point.posX - highlightRadius, point.posY - highlightRadius, null);
                }
            } else {
                if (pointIcon != null){
                    canvas.drawBitmap(pointIcon, point.posX - pointRadius, point.posY - pointRadius, null);
                }
            }
        }
    }

    /**
     * Fills points from the current scores and animFraction, then derives one control pair per
     * segment from the four points around it.
     */
    private void computePoints() {
        if (points == null) {
            points = new CurvePoint[scores.length];
        }
        if (controlPoints == null) {
            controlPoints = new ControlPair[scores.length - 1];
        }
        for (int i = 0; i< points.length; i++){
            CurvePoint tPoint;
            if (points[i] == null) {
                tPoint = new CurvePoint();
                // x is set only when the point is first created, at the centre of column i. For i
                // = 2 with a 28 px label column, a 4 px margin and 40 px columns, this is 28 + 4 +
                // 80 + 20 = 132.
                tPoint.posX = labelWidth + leftMargin + columnWidth * i + columnWidth / 2;
            } else {
                tPoint = points[i];
            }
            if (oldScores == null || oldScores.length == 0) {
                // Level s maps to the centre of row 6 - s. With 40 px rows, level 5 gives 60 and
                // level 1 gives 220.
                tPoint.posY = rowHeight * (6 - scores[i]) + rowHeight / 2;
            } else {
                int next = (-scores[i] + oldScores[i]) * rowHeight;
                tPoint.posY = (int) (rowHeight * (6 - oldScores[i]) + rowHeight / 2 + animFraction * next);
            }
            points[i] = tPoint;
        }
        for (int i = 0; i < controlPoints.length; i++){
            // The first segment has no left neighbour, so it uses a point one column left of the
            // first point, at half the view height.
            if (i == 0){
                controlPoints[i] = buildControl(points[0].posX - columnWidth, getHeight() / 2,
                        points[i].posX, points[i].posY, points[i+1].posX, points[i+1].posY, points[i+2].posX, points[i+2].posY);
            } else if (i == controlPoints.length - 1){
                controlPoints[i] = buildControl(points[i-1].posX, points[i-1].posY, points[i].posX, points[i].posY,
                        points[i+1].posX, points[i+1].posY,
                        points[i+1].posX + columnWidth, getHeight() / 2);
            } else {
                controlPoints[i] = buildControl(points[i-1].posX, points[i-1].posY, points[i].posX, points[i].posY,
                        points[i+1].posX, points[i+1].posY, points[i+2].posX, points[i+2].posY);
            }
        }
    }

    /**
     * Computes the two control points for the segment from (x1, y1) to (x2, y2). The midpoints of
     * the three edges are joined, each joining line is split in proportion to edge lengths, and
     * the split point is moved onto each endpoint and pulled 60% toward the middle midpoint.
     */
    private ControlPair buildControl(int x0, int y0, int x1, int y1,
                                     int x2, int y2, int x3, int y3) {
        ControlPair pair = new ControlPair();
        float xc1 = (x0 + x1) / 2.0f;
        float yc1 = (y0 + y1) / 2.0f;
        float xc2 = (x1 + x2) / 2.0f;
        float yc2 = (y1 + y2) / 2.0f;
        float xc3 = (x2 + x3) / 2.0f;
        float yc3 = (y2 + y3) / 2.0f;

        int dx0 = x1 - x0;
        int dy0 = y1 - y0;
        float len0 = (float) Math.sqrt(dx0 * dx0 + dy0 * dy0);

        int dx1 = x2 - x1;
        int dy1 = y2 - y1;
        float len1 = (float) Math.sqrt(dx1 * dx1 + dy1 * dy1);

        int dx2 = x3 - x2;
        int dy2 = y3 - y2;
        float len2 = (float) Math.sqrt(dx2 * dx2 + dy2 * dy2);

        // k1 and k2 split the midpoint lines by relative edge length, so a longer neighbouring
        // edge moves the split point toward its side.
        float k1 = len0 / (len0 + len1);
        float k2 = len1 / (len2 + len1);

        float xm1 = xc1 + (xc2 - xc1) * k1;
        float ym1 = yc1 + (yc2 - yc1) * k1;

        float xm2 = xc2 + (xc3 - xc2) * k2;
        float ym2 = yc2 + (yc3 - yc2) * k2;

        float smoothValue = 0.6f;
        // This reduces to x1 + (xc2 - xm1) * 0.6. For evenly spaced points at x 0, 10, 20 and 30
        // on one line, xc2 is 15, xm1 is 10 and xm2 is 20, which puts the controls at 13 and 17.
        pair.first.posX = (int) (xm1 + (xc2 - xm1) * smoothValue + x1 - xm1);
        pair.first.posY = (int) (ym1 + (yc2 - ym1) * smoothValue + y1 - ym1);

        pair.second.posX = (int) (xm2 + (xc2 - xm2) * smoothValue + x2 - xm2);
        pair.second.posY = (int) (ym2 + (yc2 - ym2) * smoothValue + y2 - ym2);

        return pair;
    }

    /**
     * @param data 每天的星级
     * @param mainIndex 分数，小于0时不更新
     */
    public void setScores(ArrayList<Integer> data, int mainIndex) {
        // Null or empty data leaves the chart unchanged.
        if (data == null || data.size() == 0) {
            return;
        }
        // A negative mainIndex keeps the previous bubble score.
        if (mainIndex >= 0) {
            score = mainIndex;
        }
        // The snapshot is taken before data overwrites scores, so the animation starts from the
        // previous values.
        oldScores = scores.clone();
        data.toArray(scores);

        clampScores();

        if (oldScores != null) {
            animProgress = 0;
            // Pending animation messages are removed before restarting at step 0, so two loops
            // never advance the same counter.
            animHandler.removeMessages(animMsg);
            animHandler.sendEmptyMessage(animMsg);
        } else {
            postInvalidate();
        }
    }

    /**
     * Keeps every level within 1–5 so that 6 - level always lands on a labelled row; 0 becomes 1
     * and 7 becomes 5.
     */
    private void clampScores() {
        for (int i = 0; i < scores.length; i++) {
            if (scores[i] < 1) {
                scores[i] = 1;
            }
            if (scores[i] > 5) {
                scores[i] = 5;
            }
        }
    }

    /**
     * Index of the day shown as 今天. It indexes scores and oldScores, so it must be 0–6. The view
     * is not invalidated here.
     */
    public void setSelectItem(int position){
        this.selectedIndex = position;
    }

    private int selectedIndex = 0;
    private Bitmap scoreBackground;
    private ChannelManager.ChannelHandler animHandler = new ChannelManager.ChannelHandler(this);
    private final int animMsg = 100;

    @Override
    public void handlerMessage(Message msg) {
        // Each message advances progress by 50 of 500, redraws, and queues the next message with
        // no delay until progress reaches animDuration. The linear interpolator makes animFraction
        // equal to progress / 500.
        if (msg.what == animMsg && animProgress < animDuration) {
            animProgress += 50;
            animFraction = interpolator.getInterpolation(1.0f * animProgress / animDuration);
            invalidate();
            animHandler.sendEmptyMessage(animMsg);
        }
    }

    /**
     * Integer pixel position, used for both curve points and control points.
     */
    private class CurvePoint {
        int posX;
        int posY;
    }

    private class ControlPair {
        CurvePoint first;
        CurvePoint second;

        ControlPair() {
            first = new CurvePoint();
            second = new CurvePoint();
        }
    }
}
