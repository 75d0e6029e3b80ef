/*
 * Chooses between a custom and a system toast, caches the choice in the static mode, and forwards
 * every call to the chosen delegate.
 */
package cn.ralvitor.ecalendar.toast;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;

import cn.ralvitor.ecalendar.common.ThemeColors;

/**
 * Toast工厂类，如果通知权限未开启，则采用自定义Toast；反之，采用系统Toast；
 * */
public class ToastFactory implements ToastBase {
	// -1：未知，1：采用CustomToast，0：采用SystemToast；
	private static int mode = -1;
	private ToastBase delegate;

	public static ToastBase create(Context ctx, String text, int duration) {
		return new ToastFactory(ctx, text, duration);
	}

	ToastFactory(Context ctx, String text, int duration) {
		// Decided only on the first construction. On KitKat and later, a custom toast is used when
		// notifications are disabled; below KitKat, always. A custom toast also needs an Activity,
		// and any other context gets a system toast.
		if (mode == -1) {
			if (ThemeColors.sdkVersion >= Build.VERSION_CODES.KITKAT) {
				mode = !NotificationManagerCompat.from(ctx).areNotificationsEnabled() ? 1 : 0;
			} else {
				mode = 1;
			}
		}
		if (mode == 1 && ctx instanceof Activity) {
			delegate = CustomToast.create((Activity) ctx, text, duration);
		} else {
			delegate = SystemToast.makeToast(ctx, text, duration);
		}
	}

	/**
	 * Each setter returns the delegate's result, so chained calls go on to the delegate rather
	 * than to this wrapper.
	 */
	@Override
	public ToastBase setGravity(int gravity, int xOffset, int yOffset) {
		return delegate.setGravity(gravity, xOffset, yOffset);
	}

	@Override
	public ToastBase setDuration(long ms) {
		return delegate.setDuration(ms);
	}

	@Override
	public ToastBase setView(View view) {
		return delegate.setView(view);
	}

	@Override
	public ToastBase setText(String msg) {
		return delegate.setText(msg);
	}

	@Override
	public void show() {
		delegate.show();
	}

	@Override
	public void cancel() {
		delegate.cancel();
	}
}
