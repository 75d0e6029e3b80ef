/*
 * Animates a TextView's text counting from startValue to endValue over duration milliseconds with
 * a ValueAnimator, printing whole numbers in int mode or values formatted to two decimals
 * otherwise. state is 1 while a run is active and 0 otherwise. Each finished run bumps runCount
 * and calls the end listener, and with animOnce set, any start after the first completed run just
 * shows the end value. setRange supplies the bounds and selects int mode.
 */
package cn.ralvitor.ecalendar.tools.astro.wishing;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.MLog;

import java.text.DecimalFormat;

public class RiseNumberTextView extends TextView {

	private float startValue;
	private float endValue;
	/**
	 * Built in onFinishInflate, so the float paths expect the view to have been inflated from
	 * layout XML.
	 */
	private DecimalFormat format;

	private int state = 0;
	private long duration = 1500;
	private int animMode = 2;// 1 int , 2 float
	private OnAnimationEndListener endListener = null;
	static final int digitLimits[] = { 9, 99, 999, 9999, 99999, 999999, 9999999, 99999999, 999999999, Integer.MAX_VALUE };
	private int runCount;
	private boolean animOnce;

	public RiseNumberTextView(Context context) {
		super(context);
	}

	public RiseNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RiseNumberTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public interface OnAnimationEndListener {
		void onAnimationEnd();
	}

	public boolean isRunning() {
		return state == 1;
	}

	public void setAnimOnce(boolean flag) {
		animOnce = flag;
	}

    // 浮点数字动画
	private void animateFloat() {
		try {
			ValueAnimator valueAnimator = ValueAnimator.ofFloat(startValue, endValue);
			valueAnimator.setDuration(duration);
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// 在onAnimationUpdate
					// 方法回调中通过animration.getAnimatedValue()得到当前帧对应的属性值
					setText(format.format(Float.parseFloat(animation.getAnimatedValue().toString())));
					// Completion is detected in the update callback on the frame whose fraction
					// reaches 1. That frame resets state and counts the run before notifying the
					// listener.
					if (animation.getAnimatedFraction() >= 1) {
						state = 0;
						runCount++;
						if (endListener != null) {
							endListener.onAnimationEnd();
						}
					}
				}

			});

			valueAnimator.start();
		} catch (Exception e) {
			state = 0;
			if (endListener != null)
				endListener.onAnimationEnd();
		}
	}

	// int 型动画
	private void animateInt() {
		try {
			// Bounds are truncated to int; setRange already stores whole numbers.
			ValueAnimator valueAnimator = ValueAnimator.ofInt((int) startValue, (int) endValue);
			valueAnimator.setDuration(duration);
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					setText(animation.getAnimatedValue().toString());
					if (animation.getAnimatedFraction() >= 1) {
						state = 0;
						runCount++;
						if (endListener != null) {
							endListener.onAnimationEnd();
						}
					}
				}

			});

			valueAnimator.start();
		} catch (Exception e) {
			state = 0;
			if (endListener != null)
				endListener.onAnimationEnd();
		}
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		format = new DecimalFormat("##0.00");
	}

    // 开始运行动画
	public void start() {
		if (animOnce && runCount >= 1) {
			MLog.d("Current set anim once, times is [" + runCount + "]");
			// 如果动画只执行一次&&当前次数已达 1 次将不执行动画将直接设置值
			if (animMode == 1) {
				setText(String.valueOf((int) endValue));
			} else {
				setText(format.format(Float.parseFloat(String.valueOf(endValue))));
			}
			return;
		}
		// A run already in progress is marked idle here, so the block below always begins a fresh
		// run. It first shows the raw start value, for example "0.0" after setRange(0, 50), until
		// the first frame.
		if (isRunning()) {
			clearAnimation();
			state = 0;
		}

		if (!isRunning()) {
			state = 1;
			setText(startValue + "");
			if (animMode == 1) {
				animateInt();
			} else {
				animateFloat();
			}
		}
	}

	public void setRange(int min, int max) {
		this.endValue = max;
		this.startValue = min;
		animMode = 1;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setOnEndListener(OnAnimationEndListener listener) {
		endListener = listener;
	}
}
