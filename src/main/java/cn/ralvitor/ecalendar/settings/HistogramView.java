/*
 * Draws an animated bar chart of twelve values above a time axis split into four sections and
 * labelled 00:00 to 24:00. Callers must call setSize before layout, because onMeasure forces
 * exactly those dimensions. setData then keeps a copy of the values and their maximum and restarts
 * a one-second animator. Each animator update scales all bar heights by the current progress and
 * redraws the view, and onDraw paints the gridlines and labels, then the bars, then the axis
 * strip.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

import com.nineoldandroids.animation.ValueAnimator;

import java.util.Arrays;

public class HistogramView extends View implements ValueAnimator.AnimatorUpdateListener {

	private String[] TIME_STR = { "00:00", "06:00", "12:00", "18:00", "24:00" };
	/**
	 * One colour per bar, picked by index; setData accepts only twelve values, so every index has
	 * a colour.
	 */
	private String[] BAR_COLOR = { "#8695fd", "#35acf8", "#04bdea", "#00c8cc", "#11d19a", "#38d465", "#67d03d", "#a8c41a", "#e5b403", "#ffa503", "#ff5920", "#ff8150" };
	private int textSize;
	private Paint paint;
	private int width, height;
	private int bottomPadding;
	private int axisThickness;
	private float barWidth, groupWidth;
	private int horizontalPadding;
	
	private float progress;
	private ValueAnimator animator;
	
	private int[] values;
	private int maxValue, chartBottom;
	private float barX;
	
	public HistogramView(Context context) {
		super(context);
		init(context);
	}
	
	public HistogramView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public HistogramView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		textSize = CalendarUtils.dipToPx(context, 12.0F);
		paint = new Paint();
		paint.setTextSize(textSize);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.FILL);
		axisThickness = CalendarUtils.dipToPx(context, 3.0F);
		bottomPadding = CalendarUtils.dipToPx(context, 8.0F);
		horizontalPadding = CalendarUtils.dipToPx(context, 16.0F);
		
		// animates the bar height factor from 0 to 1 over one second
        animator = ValueAnimator.ofFloat(0.0F, 1f);
        animator.addUpdateListener(this);
        animator.setDuration(1000L);
	}
	
	/**
	 * 设置控件尺寸
	 * @param w
	 * @param h
	 */
	public void setSize(int w, int h) {
		width = w;
		height = h;
		// Splits the width inside the side paddings into four groups, e.g. width 360 and padding
		// 16 give (360 - 32) / 4 = 82.
		groupWidth = (width - horizontalPadding * 2) / 4f;
		// Fits three bars per group with padding gaps, e.g. (82 - 48) / 3 ≈ 11.33 pixels per bar.
		barWidth = (groupWidth - horizontalPadding * 3) / 3f;
		// Leaves room below the bars for the label text and the bottom padding.
		chartBottom = height - bottomPadding - textSize;
	}
	
	/**
	 * 设置数据
	 * @param v
	 * @param max
	 */
	public void setData(int[] v, int max, boolean force) {
		// Arrays of any other length are ignored, so the previous data and animation stay as they
		// were.
		if (v.length != 12) {
			return;
		}
		// Identical data without force keeps the current bars and does not replay the animation.
		if (force || !isSameData(values, v)) {
			progress = 0;
			maxValue = max;
			// Works on a copy, so later changes to the caller's array affect neither the drawing
			// nor the next comparison.
			values = Arrays.copyOf(v, v.length);
			startAnimation();
		}
	}
	
	private void startAnimation() {
		// Cancelling first makes the animation start again from 0 rather than continue.
		if (animator.isRunning()) {
			animator.cancel();
		}
		animator.start();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's constraints, so the view measures 0 by 0 until setSize has run.
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.clipRect(0, 0, width, height);
		float tX;
		String tStr;
		for (int i = 0; i < TIME_STR.length; i++) {
			paint.setColor(getResources().getColor(R.color.black_10));
			canvas.drawLine(horizontalPadding + groupWidth * i, 0, horizontalPadding + groupWidth * i, chartBottom + bottomPadding, paint);
			tX = paint.measureText(TIME_STR[i]);
			paint.setColor(getResources().getColor(R.color.black_70));
			// The first label is left-aligned to its gridline, the last is right-aligned and the
			// others are centred, which keeps the edge labels inside the view.
			if (i == 0) {
				canvas.drawText(TIME_STR[i], horizontalPadding, height, paint);
			} else if (i == TIME_STR.length - 1) {
				canvas.drawText(TIME_STR[i], horizontalPadding + i * groupWidth - tX, height, paint);
			} else {
				canvas.drawText(TIME_STR[i], horizontalPadding + i * groupWidth - tX / 2, height, paint);
			}
		}
		for (int i = 0; values != null && i < values.length; i++) {
			// bars are separated by horizontalPadding, the first one starts at 1.5 paddings
			if (i == 0) {
				// Integer division, e.g. padding 16 puts the first bar at 16 + 8 = 24.
				barX = horizontalPadding + horizontalPadding/2;
			} else {
				barX += horizontalPadding;
			}
			paint.setColor(Color.parseColor(BAR_COLOR[i]));
			// A value equal to maxValue reaches 90% of chartBottom at full progress, e.g.
			// chartBottom 200, max 10, value 5, progress 1 gives a top at 200 - 90 = 110.
			canvas.drawRect(barX, chartBottom - chartBottom * .9f / maxValue * values[i] * progress, barX + barWidth, chartBottom, paint);
			barX += barWidth;
		}
		paint.setColor(getResources().getColor(R.color.black_10));
		// Drawn after the bars so that the axis strip covers their bottom edges.
		canvas.drawRect(horizontalPadding, chartBottom - axisThickness, width - horizontalPadding, chartBottom, paint);
	}

	private boolean isSameData(int[] pre, int[] next) {
		if (pre == null || next == null || pre.length != next.length) {
			return false;
		}
		for (int i = 0; i < pre.length; i++) {
			if (pre[i] != next[i]) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animator) {
		// onDraw reads this factor on the redraw requested next.
		progress = (Float) animator.getAnimatedValue();
		invalidate();
	}
}
