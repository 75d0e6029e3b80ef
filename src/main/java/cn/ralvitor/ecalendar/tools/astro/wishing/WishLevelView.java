/*
 * Draws a capsule-shaped level bar sized to the view: a filled half-disc at each end, a straight
 * track between them with thin halfColor edges and a dimColor interior, and a fullColor fill over
 * the track in proportion to level / maxLevel. The left cap turns fullColor once level reaches 1,
 * and the right cap once level reaches maxLevel. Nothing is drawn while maxLevel is 0 or less.
 */
package cn.ralvitor.ecalendar.tools.astro.wishing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.ecalendar.play.R;

public class WishLevelView extends View {

	private Context context;
	private Paint paint;

	private float maxLevel;
	private float level;

	private int fullColor;
	private int halfColor;
	private int dimColor;

	public WishLevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaint();
	}

	private void initPaint() {
		fullColor = context.getResources().getColor(R.color.white);
		halfColor = context.getResources().getColor(R.color.white_50);
		dimColor = context.getResources().getColor(R.color.white_35);

		paint = new Paint();
		// 设置画笔风格
		paint.setStyle(Paint.Style.FILL);
		// 设置抗锯齿
		paint.setAntiAlias(true);
		// 设置画笔宽度
		paint.setStrokeWidth(0);
	}

	public void setLevels(int maxLevel, int levels) {
		this.maxLevel = maxLevel;
		// Stored as floats, so the fill ratio divides without integer truncation. postInvalidate
		// allows calls from off the UI thread.
		this.level = levels;
		postInvalidate();
	}

	public void setColors(int fullColor, int halfColor, int dimColor) {
		this.fullColor = fullColor;
		this.halfColor = halfColor;
		this.dimColor = dimColor;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (maxLevel <= 0) {
			return;
		}

		float width = getWidth();
		float height = getHeight();

		// 左边半弧的外层
		if (level >= 1) {
			paint.setColor(fullColor);
		} else {
			paint.setColor(dimColor);
		}
		RectF oval = new RectF(1, 1, height - 1, height - 1);
		// With a fill paint and no center point, sweeping -180 degrees from the top fills the left
		// half of the height-sized square.
		canvas.drawArc(oval, -90, -180, false, paint);

		// 中间层
		paint.setColor(halfColor);
		oval = new RectF(height / 2, 1, width - height / 2 + 1, 2);
		canvas.drawRect(oval, paint);

		paint.setColor(dimColor);
		oval = new RectF(height / 2, 2, width - height / 2 + 1, height - 2);
		canvas.drawRect(oval, paint);

		paint.setColor(halfColor);
		oval = new RectF(height / 2, height - 2, width - height / 2 + 1, height - 1);
		canvas.drawRect(oval, paint);

		// 右边半弧的外层
		if (level >= maxLevel) {
			paint.setColor(fullColor);
		} else {
			paint.setColor(dimColor);
		}
		oval = new RectF(width - height + 1, 1, width - 1, height - 1);
		canvas.drawArc(oval, 90, -180, false, paint);

		// center data
		paint.setColor(fullColor);
		if (level >= 1 && level < maxLevel) {
			// Example: width 200, height 20 and level 2 of 5 give a fill from x 10 to 10 + 180 ×
			// 0.4 = 82.
			oval = new RectF(height / 2, 1, height / 2 + (width - height) * (level / maxLevel), height - 1);
			canvas.drawRect(oval, paint);
		} else if (level >= maxLevel) {
			oval = new RectF(height / 2, 1, width - height / 2 + 1, height - 1);
			canvas.drawRect(oval, paint);
		}
	}

}
