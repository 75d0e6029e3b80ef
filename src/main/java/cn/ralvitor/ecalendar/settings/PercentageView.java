/*
 * Draws an animated donut chart of five values, one colour each, and writes each slice's
 * percentage along the middle of its ring. setSize must run first, because it fixes the measured
 * size and builds the outer and text rectangles, and setValues later allocates the off-screen
 * bitmap at that size. setValues restarts a one-second animator that sweeps from 0 to 360 degrees.
 * Each tick stores the angle and invalidates, and onDraw calls drawSegments to paint the current
 * slice into the bitmap before copying the bitmap to the screen. Finished slices stay in the
 * bitmap, so each frame repaints only the slice in progress.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.ecalendar.manager.CalendarUtils;

import com.nineoldandroids.animation.ValueAnimator;

import java.util.Arrays;

/**
 * 根据所给参数，动态显示饼图
 */
public class PercentageView extends View implements ValueAnimator.AnimatorUpdateListener {

	private RectF outerRect;
	private RectF innerRect;

	private PathMeasure pathMeasure;
	private Path path;

	private ValueAnimator animator;

	/**
	 * Output buffer reused by PathMeasure.getPosTan; it holds the x and y of the label's anchor
	 * point.
	 */
	private float[] position = new float[2];

	private Paint paint;
	private Canvas canvas;
	private Bitmap bitmap;

	private int strokeWidth;
	private int radius;
	private int textSize;

	private int viewWidth;
	private int viewHeight;

	/**
	 * Angle in degrees where the slice being drawn begins; it grows by each finished slice's
	 * sweep.
	 */
	private float startAngle;

	/**
	 * Index of the slice being drawn, from 0 to 4; once it reaches 5, drawSegments draws nothing
	 * more.
	 */
	private int currentIndex;
	private int[] values;
	private int total;
	/**
	 * Latest animator value, from 0 to 360, which is how far the chart has been revealed.
	 */
	private float sweptAngle;

	//饼图颜色
	private int[] pieColors = new int[] { Color.parseColor("#4ad453"), Color.parseColor("#00bfe6"), Color.parseColor("#c285ff"), Color.parseColor("#ff6666"), Color.parseColor("#ffaa00") };

	public PercentageView(Context context) {
		super(context);

		initialize(context);
	}

	public PercentageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initialize(context);
	}

	public PercentageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initialize(context);
	}

	private void initialize(Context context) {
		textSize = CalendarUtils.dipToPx(context, 10);
		radius = CalendarUtils.dipToPx(context, 80);
		// With these sizes the ring spans radii from 48dp to 80dp, because the white hole drawn
		// later has radius 80 - 32 = 48dp.
		strokeWidth = CalendarUtils.dipToPx(context, 32);
		pathMeasure = new PathMeasure();
		path = new Path();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(textSize);
		animator = ValueAnimator.ofFloat(0f, 360f);
		animator.addUpdateListener(this);
		animator.setDuration(1000l);
	}

	/**
	 * 设置View的宽高
	 */
	public void setSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
		int centerX = viewWidth / 2;
		int centerY = viewHeight / 2;
		outerRect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		// This rectangle is inset by half the stroke, giving a radius of 80 - 16 = 64dp, the
		// middle of the 48 to 80dp ring; the percentage text is centred on this circle.
		innerRect = new RectF(centerX - radius + strokeWidth / 2, centerY - radius + strokeWidth / 2, centerX + radius - strokeWidth / 2, centerY + radius - strokeWidth / 2);
	}

	/**
	 * 设置新数据
	 */
	public void setValues(int[] values, int total) {
		// Exactly five values are required, one per entry of pieColors; arrays of any other length
		// are ignored.
		if (values.length != 5) {
			return;
		}
		// Unchanged data keeps the current chart instead of restarting the animation. The first
		// call always goes ahead, because the stored array is still null.
		if (sameValues(this.values, values)) {
			return;
		}
		startAngle = 0;
		currentIndex = 0;
		this.total = total;
		// The array is copied, so later changes to the caller's array cannot alter the chart or
		// affect sameValues.
		this.values = Arrays.copyOf(values, values.length);
		sweptAngle = 0;
		// A new blank bitmap discards the previous chart. setSize must have run first, since
		// Bitmap.createBitmap rejects a zero width or height.
		bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		startAnimation();
	}

	private void startAnimation() {
		// Cancelling before starting makes a new data set sweep again from 0 degrees.
		if (animator.isRunning()) {
			animator.cancel();
		}
		animator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's constraints are ignored; the view always reports exactly the size given to
		// setSize.
		super.onMeasure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The slice is painted into the off-screen bitmap first, then the whole bitmap is copied
		// onto the view's canvas.
		drawSegments();
		canvas.drawBitmap(bitmap, 0, 0, paint);
	}

	/**
	 * draw sector and percentage-text on a off-screen canvas
	 */
	private void drawSegments() {
		// Drawing stops after all five slices are done, and a zero total draws nothing, which
		// avoids dividing by zero.
		if (currentIndex < 5 && total > 0) {
			// A zero value moves on to the next slot. The last slot, index 4, is never skipped, so
			// the index stays inside the arrays.
			if (values[currentIndex] == 0 && currentIndex < 4) {
				currentIndex++;
			}

			// Despite its name, this is the slice's sweep, not an end angle: with total 100 and
			// value 30 it is 360 / 100 * 30 = 108 degrees.
			float endAngle = 360f / total * values[currentIndex];
			paint.setColor(pieColors[currentIndex]);
			// The arc runs from the slice start to the animated angle, so the slice grows from
			// frame to frame.
			canvas.drawArc(outerRect, startAngle, sweptAngle - startAngle, true, paint);

			paint.setColor(Color.WHITE);
			// The white circle of radius radius - strokeWidth is painted over the centre, which
			// turns the pie into a ring.
			canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius - strokeWidth, paint);

			// calculate percentage
			int percentage = Math.round((float) values[currentIndex] / total * 100);
			// reset path
			path.reset();
			// paint is white color(background color)
			paint.setColor(Color.WHITE);
			path.addArc(innerRect, startAngle, endAngle);
			pathMeasure.setPath(path, false);
			float textWidth = paint.measureText(percentage + "%");
			// if the path is larger than the text, draw the text
			if (pathMeasure.getLength() > textWidth) {
				// The label's anchor is the midpoint of the slice's arc on the 64dp circle.
				pathMeasure.getPosTan(pathMeasure.getLength() / 2, position, null);
				// The text is shifted left by half its width and down by half the text size, so it
				// sits roughly centred on the anchor.
				canvas.drawText(percentage + "%", position[0] - textWidth / 2, position[1] + textSize / 2, paint);
			}

			// Once the sweep passes the end of this slice, the next slice starts there. invalidate
			// draws that slice even if the animator has already stopped.
			if (sweptAngle >= startAngle + endAngle) {
				currentIndex++;
				startAngle += endAngle;
				invalidate();
			}
		}

	}

	@Override
	public void onAnimationUpdate(ValueAnimator animator) {
		sweptAngle = (Float) animator.getAnimatedValue();
		invalidate();
	}

	private boolean sameValues(int[] oldValues, int[] newValues) {
		if (oldValues == null || newValues == null || oldValues.length != newValues.length) {
			return false;
		}

		for (int i = 0; i < oldValues.length; i++) {
			if (oldValues[i] != newValues[i]) {
				return false;
			}
		}
		return true;
	}
}
