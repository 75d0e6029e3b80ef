/*
 * Imitates a system toast by adding a view to the activity's content FrameLayout, using enter and
 * exit animations. setText borrows a real Toast's layout so size and style match. show() posts
 * showTask at once and hideTask after the duration, both on one static Handler. If the activity is
 * null or finishing, or has no window, the constructor stops early, and setGravity and showView
 * then do nothing.
 */
package cn.ralvitor.ecalendar.toast;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

/**
 * 仿系统toast，通过层叠覆盖的方式显示消息。
 * */
public class CustomToast implements ToastBase {
	private Activity activity;
	private View view;
	private long duration;
	private FrameLayout container;
	private View currentView;
	private FrameLayout.LayoutParams layoutParams;
	private Animation enterAnim;
	private Animation exitAnim;

	/**
	 * new Handler() binds to the looper of the thread that first loads this class, so that thread
	 * needs a looper.
	 */
	private static Handler handler = new Handler();

	public static ToastBase create(Activity activity, String text, long duration) {
		// Defaults to bottom centre, 64dp above the bottom edge.
		return new CustomToast(activity).setText(text).setDuration(duration).setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, CalendarUtils.dipToPx(activity, 64.0F));
	}

	public CustomToast(Activity activity) {
		if (null == activity || activity.isFinishing())
			return;
		this.activity = activity;
		Window window = this.activity.getWindow();
		if (window == null)
			return;

		View decorView = window.getDecorView();
		if (decorView == null)
			return;
		container = (FrameLayout) decorView.findViewById(android.R.id.content);
		layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
		layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.CENTER;

		enterAnim = AnimationUtils.loadAnimation(this.activity, R.anim.custom_toast_enter);
		exitAnim = AnimationUtils.loadAnimation(this.activity, R.anim.custom_toast_exit);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	public ToastBase setGravity(int gravity, int xOffset, int bottomMargin) {
		if (layoutParams == null)
			return this;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			gravity = Gravity.getAbsoluteGravity(gravity, activity.getResources().getConfiguration().getLayoutDirection());
		}
		layoutParams.gravity = gravity;
		layoutParams.bottomMargin = bottomMargin;
		layoutParams.topMargin = bottomMargin;
		return this;
	}

	@Override
	public ToastBase setDuration(long duration) {
		if (duration < 0) {
			this.duration = 0;
		}
		if (duration == 0) {
			this.duration = 2000;
		} else if (duration == 1) {
			this.duration = 3500;
		} else {
			this.duration = duration;
		}
		return this;
	}

	@Override
	public ToastBase setView(View view) {
		this.view = view;
		return this;
	}

	@Override
	public ToastBase setText(String text) {
		// 先用系统的获取布局，然后再单独拿出消息设置进去，这样能够得到与系统默认大小保持一致的布局。
		Toast systemToast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
		View view = systemToast.getView();
		if (view != null) {
			TextView textView = (TextView) view.findViewById(android.R.id.message);
			if (textView != null) {
				textView.setText(text);
				setView(view);
			}
		}
		return this;
	}

	@Override
	public void show() {
		handler.post(showTask);
		handler.postDelayed(hideTask, duration);
	}

	@Override
	public void cancel() {
		// After view is cleared, a pending showTask finds nothing new to add and a pending
		// hideTask finds no current view.
		hideView();
		view = null;
	}

	private final Runnable hideTask = new Runnable() {
		@Override
		public void run() {
			hideView();
		}
	};

	private final Runnable showTask = new Runnable() {
		@Override
		public void run() {
			try {
				showView();
			} catch (Exception e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
		}
	};

	private void showView() {
		// Nothing happens if the same view is already shown; otherwise the previous view is hidden
		// first.
		if (currentView != view) {
			hideView();
			currentView = view;
			if (container == null) {
				return;
			}
			// addView rejects a child that already has a parent, so the view is detached first.
			if (currentView.getParent() != null)
				container.removeView(currentView);
			container.addView(currentView, layoutParams);
			currentView.startAnimation(enterAnim);
		}
	}

	private void hideView() {
		if (currentView == null || container == null)
			return;
		if (currentView.getParent() != null) {
			currentView.startAnimation(exitAnim);
			container.removeView(currentView);
		}
		// Cleared so the next showView adds the view again.
		currentView = null;
	}
}
