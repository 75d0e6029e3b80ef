/*
 * Draws a 0 to 100 score as a ring: a faint full circle, and a stronger arc running clockwise from
 * the top whose sweep is score/100 of 360 degrees. setScore clamps the value and restarts an
 * animation made of handler messages with what 100. Each message advances 50 ms of an 800 ms
 * timeline through a decelerate curve and redraws, so the arc moves from the old target to the new
 * one in 16 steps.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.play.R;

public class AlmanacScoreView extends View implements ChannelManager.HandlerCallback {

	private Paint paint;
	private RectF arcBounds = new RectF();
	private int strokeWidth;
	private final int animDuration = 800;
	private int elapsed;
	private int score;
	private int previousScore;
	private float animFraction;
	private ChannelManager.ChannelHandler animHandler = new ChannelManager.ChannelHandler(this);
	private DecelerateInterpolator interpolator;
	private final int maxScore = 100;

	public AlmanacScoreView(Context context) {
		super(context);
		initPaint();
	}

	public AlmanacScoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint(){
		strokeWidth = CalendarUtils.dipToPx(getContext(), 6.0F);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(getResources().getColor(R.color.color_e04d31_10));
		paint.setStrokeCap(Paint.Cap.ROUND);
		interpolator = new DecelerateInterpolator();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(getResources().getColor(R.color.color_e04d31_10));
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - strokeWidth / 2, paint);
		paint.setColor(getResources().getColor(R.color.color_e04d31));
		arcBounds.left = strokeWidth / 2;
		arcBounds.top = strokeWidth / 2;
		arcBounds.right = getWidth() - strokeWidth / 2;
		arcBounds.bottom = getHeight() - strokeWidth / 2;
		// Blends the old and new scores: previous 40, score 80 and fraction 0.5 give 60, a sweep
		// of 216 degrees.
		float dScore = previousScore + animFraction * (score - previousScore);
		float degree = dScore * 1.0f / maxScore * 360;
        canvas.drawArc(arcBounds, -90, degree, false, paint);
	}

	public void setScore(int score){
		if(this.score != score){
			previousScore = this.score;
			this.score = score;
			if(this.score < 0)
				this.score = 0;
			if(this.score > 100)
				this.score = 100;
			elapsed = 0;
			// Dropping pending messages keeps a single animation chain running when the score
			// changes mid-animation.
			animHandler.removeMessages(100);
			animHandler.sendEmptyMessage(100);
		}

	}

	@Override
	public void handlerMessage(Message msg) {
		if(msg.what == 100){
			// Stops once elapsed reaches 800. The last step uses fraction 1, so the arc rests
			// exactly on the new score.
			if(elapsed < animDuration){
				elapsed += 50;
				float fraction = elapsed * 1.0f / animDuration;
				animFraction = interpolator.getInterpolation(fraction);
				invalidate();
				animHandler.sendEmptyMessageDelayed(100, 50);
			}
		}
	}

}
