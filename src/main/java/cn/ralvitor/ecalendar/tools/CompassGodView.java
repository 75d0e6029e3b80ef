/*
 * Draws a disc in the ring colour that fills the smaller half of the view. It covers that disc
 * with a disc in the content colour one tenth smaller, then lets TextView draw the centred text on
 * top.
 */
package cn.ralvitor.ecalendar.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Round button of the compass page: a ring around a filled circle with the god's name inside.
 */
public class CompassGodView extends TextView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int ringColor = 0xFFEC9E48;
	private int circleContentColor = 0xFFFEF6ED;

	public CompassGodView(Context context) {
		this(context, null);
	}

	public CompassGodView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public void setRingColor(int color) {
		ringColor = color;
	}

	public void setCircleContentColor(int color) {
		circleContentColor = color;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Example: a 200x100 view gives cx 100, cy 50, radius 50 and ring 5. The inner disc then
		// has radius 45, leaving a ring 5 pixels wide.
		float radius = Math.min(cx, cy);
		float ring = radius / 10f;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(ringColor);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(circleContentColor);
		canvas.drawCircle(cx, cy, radius - ring, paint);
		// The text is drawn last so the discs do not cover it.
		super.onDraw(canvas);
	}
}
