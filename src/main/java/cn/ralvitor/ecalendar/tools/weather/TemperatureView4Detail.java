/*
 * Draws daily high and low temperatures as smooth curves, one column per item with no column
 * limit. setData fixes the view size, then layoutPoints maps temperatures to y and writes
 * coordinates into the shared TemperatureItem objects, buildCurves turns neighbouring points into
 * cubic Bezier control points per segment, and requestLayout plus invalidate make onMeasure take
 * the new size and onDraw paint it. Segments, dots and values before selectedIndex use the faded
 * _50 colours; temperatures of 1000 or more get no dot or value label.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.ecalendar.bean.TemperatureItem;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

public class TemperatureView4Detail extends View {
	private int textSize = 16;
	private ArrayList<TemperatureItem> forecasts = new ArrayList<TemperatureItem>();
	/**
	 * Set only by setData; onMeasure reports them exactly, so the view measures 0 by 0 until data
	 * arrives.
	 */
	private int viewWidth = 0;
	private int viewHeight = 0;
	/**
	 * Holds the x of the first column's centre, half a column width from the left edge.
	 */
	private float rowOffsetY = 0;

	private float topPadding = 5;
	private float columnWidth = 10;
	private float rowHeight = 20;
	private int columnCount = 6;
	private int rowCount = 7;

	/**
	 * One Path reused for every segment; onDraw resets it before each.
	 */
	private Path scratchPath = new Path();
	private Paint linePaint;
	private Paint dotPaint;
	float iconRadius = 10;
	float textGap = 20;

	private int selectedIndex = -1;

	private final float density;
	private float dotRadius;

	public TemperatureView4Detail(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (Build.VERSION.SDK_INT >= 11) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		density = getResources().getDisplayMetrics().density;
		textSize = (int) (13 * density);
		textGap = 20 * density;
		dotRadius = 3 * density;

		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setDither(true);
		linePaint.setStyle(Style.STROKE);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		linePaint.setStrokeCap(Paint.Cap.ROUND);

		dotPaint = new Paint();
		dotPaint.setAntiAlias(true);
		dotPaint.setColor(getResources().getColor(R.color.white_50));
		dotPaint.setDither(true);
		dotPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	}

	/**
	 * Ignores the parent's specs and reports exactly the size last passed to setData.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
				viewHeight, MeasureSpec.EXACTLY));
	}

	/**
	 * With no data or zero height this returns and leaves earlier coordinates in place.
	 */
	private void layoutPoints() {
		if (forecasts == null) {
			return;
		}
		if (forecasts.size() == 0) {
			return;
		}
		if (viewHeight == 0) {
			return;
		}
		rowOffsetY = 0;
		// viewWidth and the list size are both ints, so this divides as integers: 700 px over 6
		// items gives 116, not 116.67, and a half column of 58.
		rowOffsetY = viewWidth / forecasts.size();
		columnWidth = rowOffsetY;
		rowOffsetY = columnWidth / 2f;

		topPadding = 10 * density;
		rowCount = 7;
		// Six row gaps share the height left after top and bottom padding and one textGap; at
		// density 1 and 200 px that is (200 - 20 - 20) / 6, about 26.67.
		rowHeight = (viewHeight - topPadding * 2 - textGap) / (rowCount - 1);
		float maxTemp = -100;
		float minTemp = 100;
		for (int i = 0; i < forecasts.size(); i++) {
			TemperatureItem dailyForecast = forecasts.get(i);
			if (dailyForecast.highTemp < 1000 && dailyForecast.highTemp > maxTemp) {
				maxTemp = dailyForecast.highTemp;
			}
			if (dailyForecast.lowTemp < 1000 && dailyForecast.lowTemp < minTemp) {
				minTemp = dailyForecast.lowTemp;
			}
		}
		float tempStep = (maxTemp - minTemp) / (rowCount - 3);
		// 计算图形上的点
		highPathA = null;
		highPathB = null;
		lowPathA = null;
		lowPathB = null;
		for (int i = 0; i < forecasts.size(); i++) {
			float x = rowOffsetY + columnWidth * i;
			forecasts.get(i).lowX = x;
			float y;
			// An item at 1000 or more keeps whatever y it had before, while its x is updated on
			// every run.
			if (forecasts.get(i).lowTemp < 1000) {
				y = topPadding + rowHeight * (rowCount - 2) - ((forecasts.get(i).lowTemp - minTemp) / tempStep)
						* rowHeight;
				forecasts.get(i).lowY = y;
			}
			x = rowOffsetY + columnWidth * i;
			forecasts.get(i).highX = x;
			if (forecasts.get(i).highTemp < 1000) {
				y = topPadding + rowHeight * (rowCount - 2) - ((forecasts.get(i).highTemp - minTemp) / tempStep)
						* rowHeight;
				forecasts.get(i).highY = y;
			}
		}
	}

	/**
	 * 构建曲线
	 */
	private void buildCurves() {
		// Rebuilds one segment per adjacent pair, so index i in highCurves and lowCurves holds the
		// control points from point i to point i + 1, the index onDraw reads. The first segment
		// uses a made-up previous point one column left at mid-height, and the last uses a made-up
		// next point at the last x and mid-height.
		try {
			highCurves.clear();
			lowCurves.clear();
			for (int i = 0; i < forecasts.size() - 1; ++i) {
				if (i == 0) {
					// With only two items this branch also handles the last segment, and next =
					// min(2, 1) = 1 repeats the second point as the point after it.
					int next = Math.min(i + 2, forecasts.size() - 1);
					// getHeight() is the height from the latest layout pass, because setData calls
					// this before its requestLayout takes effect.
					highCurves.add(computeCurve(forecasts.get(0).highX - columnWidth, getHeight() / 2, forecasts.get(i).highX,
							forecasts.get(i).highY, forecasts.get(i + 1).highX, forecasts.get(i + 1).highY, forecasts.get(next).highX,
							forecasts.get(next).highY));
					lowCurves.add(computeCurve(forecasts.get(0).lowX - columnWidth, getHeight() / 2, forecasts.get(i).lowX,
							forecasts.get(i).lowY, forecasts.get(i + 1).lowX, forecasts.get(i + 1).lowY, forecasts.get(next).lowX,
							forecasts.get(next).lowY));
				} else if (i == forecasts.size() - 2) {
					highCurves.add(computeCurve(forecasts.get(i - 1).highX, forecasts.get(i - 1).highY, forecasts.get(i).highX,
							forecasts.get(i).highY, forecasts.get(i + 1).highX, forecasts.get(i + 1).highY, forecasts.get(i + 1).highX,
							getHeight() / 2));
					lowCurves.add(computeCurve(forecasts.get(i - 1).lowX, forecasts.get(i - 1).lowY, forecasts.get(i).lowX,
							forecasts.get(i).lowY, forecasts.get(i + 1).lowX, forecasts.get(i + 1).lowY, forecasts.get(i + 1).lowX,
							getHeight() / 2));
				} else {
					highCurves.add(computeCurve(forecasts.get(i - 1).highX, forecasts.get(i - 1).highY, forecasts.get(i).highX,
							forecasts.get(i).highY, forecasts.get(i + 1).highX, forecasts.get(i + 1).highY, forecasts.get(i + 2).highX,
							forecasts.get(i + 2).highY));

					lowCurves.add(computeCurve(forecasts.get(i - 1).lowX, forecasts.get(i - 1).lowY, forecasts.get(i).lowX,
							forecasts.get(i).lowY, forecasts.get(i + 1).lowX, forecasts.get(i + 1).lowY, forecasts.get(i + 2).lowX,
							forecasts.get(i + 2).lowY));
				}
			}
		} catch (Exception e) {
			// Any exception is printed and the lists keep the segments added before it.
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Integer fields, so computeCurve truncates each control coordinate toward zero.
	 */
	private class ControlPoint {
		int x;
		int y;
	}

	private class CurveSegment {
		ControlPoint startControl = new ControlPoint();
		ControlPoint endControl = new ControlPoint();
	}

	private ArrayList<CurveSegment> highCurves = new ArrayList<CurveSegment>();
	private ArrayList<CurveSegment> lowCurves = new ArrayList<CurveSegment>();

	/**
	 * 计算控制点
	 */
	private CurveSegment computeCurve(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3) {
		// Returns the two control points for the cubic from (x1, y1) to (x2, y2), with (x0, y0)
		// and (x3, y3) as the neighbours that set the tangent directions.
		CurveSegment segment = new CurveSegment();
		float xc1 = (x0 + x1) / 2.0f;
		float yc1 = (y0 + y1) / 2.0f;
		float xc2 = (x1 + x2) / 2.0f;
		float yc2 = (y1 + y2) / 2.0f;
		float xc3 = (x2 + x3) / 2.0f;
		float yc3 = (y2 + y3) / 2.0f;

		float len1 = (float) Math.sqrt((x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0));
		float len2 = (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
		float len3 = (float) Math.sqrt((x3 - x2) * (x3 - x2) + (y3 - y2) * (y3 - y2));

		// k1 and k2 place a point on the line between consecutive midpoints in proportion to the
		// adjoining segment lengths, so a longer segment pulls that point toward its side.
		float k1 = len1 / (len1 + len2);
		float k2 = len2 / (len2 + len3);

		float xm1 = xc1 + (xc2 - xc1) * k1;
		float ym1 = yc1 + (yc2 - yc1) * k1;

		float xm2 = xc2 + (xc3 - xc2) * k2;
		float ym2 = yc2 + (yc3 - yc2) * k2;

		// Resulting control points; smooth_value is the smoothing
		// coefficient, in range [0...1].
		float smooth_value = 0.6f;
		// Shifting xm1 onto p1 and pulling it 0.6 of the way toward the middle midpoint reduces to
		// x1 + (xc2 - xm1) * 0.6. For evenly spaced points at x 0, 10, 20, 30 on one line, the
		// midpoints are 5, 15, 25, xm1 = 10 and xm2 = 20, so the start control is 13 and the end
		// control 17.
		segment.startControl.x = (int) (xm1 + (xc2 - xm1) * smooth_value + x1 - xm1);
		segment.startControl.y = (int) (ym1 + (yc2 - ym1) * smooth_value + y1 - ym1);

		segment.endControl.x = (int) (xm2 + (xc2 - xm2) * smooth_value + x2 - xm2);
		segment.endControl.y = (int) (ym2 + (yc2 - ym2) * smooth_value + y2 - ym2);
		return segment;
	}

	private Path highPathA;
	private Path highPathB;
	private Path lowPathA;
	private Path lowPathB;

	/**
	 * Coordinates come first, then the curves that read them, then requestLayout so onMeasure
	 * picks up the new size, then invalidate to repaint.
	 */
	public void setData(ArrayList<TemperatureItem> forecasts, int selectedIndex, int width, int height) {
		this.forecasts = forecasts;
		this.selectedIndex = selectedIndex;
		viewWidth = width;
		viewHeight = height;
		layoutPoints();
		buildCurves();
		requestLayout();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (forecasts.size() <= 0)
			return;
		linePaint.setStyle(Style.STROKE);
		// grey
		linePaint.setColor(Color.argb(68, 255, 255, 255));
		linePaint.setStrokeWidth(CalendarUtils.dipToPx(getContext(), 1.0f));

		linePaint.setAntiAlias(true);
		linePaint.setTextSize(textSize);
		for (int i = 0; i < forecasts.size(); ++i) {
			linePaint.setStyle(Style.STROKE);
			// 画最低温曲线
			if (i < forecasts.size() - 1) {
				// A segment starting before the selected column uses the _50 variant, so the
				// segment ending at the selected point is faded and the one leaving it is not.
				if (i < selectedIndex) {
					linePaint.setColor(this.getResources().getColor(R.color.color_f9ca1b_50));
				} else {
					linePaint.setColor(this.getResources().getColor(R.color.color_f9ca1b));
				}
				scratchPath.reset();
				scratchPath.moveTo(forecasts.get(i).lowX, forecasts.get(i).lowY);
				// Reads lowCurves at the same index, so buildCurves must have run for the current
				// list.
				scratchPath.cubicTo(lowCurves.get(i).startControl.x, lowCurves.get(i).startControl.y,
						lowCurves.get(i).endControl.x, lowCurves.get(i).endControl.y, forecasts.get(i + 1).lowX,
						forecasts.get(i + 1).lowY);
				canvas.drawPath(scratchPath, linePaint);
			}

			// 画最高温曲线
			if (i < forecasts.size() - 1) {
				if (i < selectedIndex) {
					linePaint.setColor(this.getResources().getColor(R.color.color_fe9c32_50));
				} else {
					linePaint.setColor(this.getResources().getColor(R.color.color_fe9c32));
				}
				scratchPath.reset();
				scratchPath.moveTo(forecasts.get(i).highX, forecasts.get(i).highY);
				scratchPath.cubicTo(highCurves.get(i).startControl.x, highCurves.get(i).startControl.y,
						highCurves.get(i).endControl.x, highCurves.get(i).endControl.y, forecasts.get(i + 1).highX,
						forecasts.get(i + 1).highY);
				canvas.drawPath(scratchPath, linePaint);
			}

			linePaint.setStyle(Style.FILL);
			if (i == selectedIndex) {
				linePaint.setColor(Color.WHITE);
				// The baseline works out to viewHeight - topPadding + 8 because rowHeight already
				// excluded one textGap; at density 1 and 200 px that is 198.
				canvas.drawText(forecasts.get(i).date, (forecasts.get(i).highX) - textSize, topPadding + (rowHeight * (rowCount - 1))
						+ textGap + 8, linePaint);
			} else {
				linePaint.setColor(Color.WHITE);
				canvas.drawText(forecasts.get(i).date, (forecasts.get(i).highX) - textSize, topPadding + (rowHeight * (rowCount - 1))
						+ textGap + 8, linePaint);
			}

			if (forecasts.get(i).lowTemp < 1000) {
				// Dots use the SRC transfer mode set in the constructor, in white_50 before the
				// selected column and in the curve colour from it onward.
				if (i < selectedIndex) {
					dotPaint.setColor(this.getResources().getColor(R.color.white_50));
					canvas.drawCircle(forecasts.get(i).lowX, forecasts.get(i).lowY, dotRadius, dotPaint);
				} else {
					dotPaint.setColor(this.getResources().getColor(R.color.color_f9ca1b));
					canvas.drawCircle(forecasts.get(i).lowX, forecasts.get(i).lowY, dotRadius, dotPaint);
				}

				// value
				if (i < selectedIndex) {
					linePaint.setColor(this.getResources().getColor(R.color.white_50));
					// textSize is an int, so textSize / 3 * 2 divides first: 39 px at density 3
					// gives 26.
					canvas.drawText(forecasts.get(i).lowTemp + "°", (forecasts.get(i).lowX) - textSize / 3 * 2, forecasts.get(i).lowY
							+ textGap, linePaint);
				} else {
					linePaint.setColor(Color.WHITE);
					canvas.drawText(forecasts.get(i).lowTemp + "°", (forecasts.get(i).lowX) - textSize / 3 * 2, forecasts.get(i).lowY
							+ textGap, linePaint);
				}
			}

			if (forecasts.get(i).highTemp < 1000) {
				if (i < selectedIndex) {
					dotPaint.setColor(this.getResources().getColor(R.color.white_50));
					canvas.drawCircle(forecasts.get(i).highX, forecasts.get(i).highY, dotRadius, dotPaint);
				} else {
					dotPaint.setColor(this.getResources().getColor(R.color.color_fe9c32));
					canvas.drawCircle(forecasts.get(i).highX, forecasts.get(i).highY, dotRadius, dotPaint);
				}
				if (i < selectedIndex) {
					linePaint.setColor(this.getResources().getColor(R.color.white_50));
					// High values sit half a textGap above their dot, while low values sit a full
					// textGap below theirs.
					canvas.drawText(forecasts.get(i).highTemp + "°", (forecasts.get(i).highX) - textSize / 3 * 2,
							(forecasts.get(i).highY) - textGap / 2, linePaint);
				} else {
					linePaint.setColor(Color.WHITE);
					canvas.drawText(forecasts.get(i).highTemp + "°", (forecasts.get(i).highX) - textSize / 3 * 2,
							(forecasts.get(i).highY) - textGap / 2, linePaint);
				}
			}
		}
	}
}
