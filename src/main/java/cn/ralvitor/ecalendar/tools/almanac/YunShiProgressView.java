package cn.ralvitor.ecalendar.tools.almanac;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal score bar of the personal fortune: type 0 love, 1 career, 2 wealth picks the colour;
 * the bar fills progress out of 100, and a highlighted bar is drawn darker.
 */
public class YunShiProgressView extends View {

	private static final int[] COLORS = {0xFFEC407A, 0xFF5590FF, 0xFFE7A765};
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int type;
	private int progress;
	private boolean highlight;

	public YunShiProgressView(Context context) {
		super(context);
	}

	public YunShiProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setType(int type) {
		this.type = type;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public void setHighlight(boolean highlight) {
		this.highlight = highlight;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float r = h / 2f;
		paint.setColor(0xFFEEEEEE);
		canvas.drawRoundRect(0, 0, getWidth(), h, r, r, paint);
		paint.setColor(COLORS[Math.max(0, Math.min(COLORS.length - 1, type))]);
		paint.setAlpha(highlight ? 255 : 170);
		canvas.drawRoundRect(0, 0, getWidth() * progress / 100f, h, r, r, paint);
	}
}
