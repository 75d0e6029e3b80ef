/*
 * Wraps one android Toast, created with empty text, and forwards each ToastBase call to it; each
 * setter returns this for chaining.
 */
package cn.ralvitor.ecalendar.toast;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * 系统Toast弹窗
 * */
public class SystemToast implements ToastBase {
	private Context context;
	private Toast toast;

	public static ToastBase makeToast(Context context, String text, long duration) {
		return new SystemToast(context).setText(text).setDuration(duration);
	}

	public SystemToast(Context context) {
		this.context = context;
		toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
	}

	@Override
	public ToastBase setGravity(int gravity, int xOffset, int yOffset) {
		toast.setGravity(gravity, xOffset, yOffset);
		return this;
	}

	/**
	 * The value goes straight to Toast.setDuration, which takes LENGTH_SHORT (0) or LENGTH_LONG
	 * (1), not milliseconds.
	 */
	@Override
	public ToastBase setDuration(long ms) {
		toast.setDuration((int) ms);
		return this;
	}

	@Override
	public ToastBase setView(View view) {
		toast.setView(view);
		return this;
	}

	@Override
	public ToastBase setText(String msg) {
		toast.setText(msg);
		return this;
	}

	@Override
	public void show() {
		if (toast != null) {
			toast.show();
		}
	}

	@Override
	public void cancel() {
		if (toast != null) {
			toast.cancel();
		}
	}
}
